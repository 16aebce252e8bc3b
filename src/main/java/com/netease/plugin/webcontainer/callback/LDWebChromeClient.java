/*
 * Adapts WebView browser-side callbacks to a BaseWebViewActivity. JavaScript alert and confirm
 * become app dialogs, geolocation requests ask the user, and page titles and load progress drive
 * the activity's title view and progress bar. File inputs open a chooser that also offers camera
 * capture, with results delivered by the activity, which receives the callback and the planned
 * photo path before startActivityForResult is called. The JsResult of the open dialog is kept in
 * one shared field, so the button handlers can resolve it and onDestroy can cancel it if the page
 * goes away first. Full-screen video is managed here only below API 14.
 */
package com.netease.plugin.webcontainer.callback;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.netease.plugin.webcontainer.WebContainerActivator;
import com.netease.plugin.webcontainer.activities.BaseWebViewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import plugin.webcontainer.AlertDialog;
import plugin.webcontainer.AlertDialogBuilder;
import plugin.webcontainer.WebLogger;

public class LDWebChromeClient extends WebChromeClient {

  /**
   * Non-null only while a full-screen view is attached by the pre-API-14 path; onShowCustomView
   * uses it to refuse a second view.
   */
  public View customView;
  BaseWebViewActivity activity;
  /**
   * Result of the JS dialog currently open; each handler resolves it and then sets it to null.
   */
  JsResult pendingJsResult;
  private CustomViewCallback customViewCallback;
  /**
   * Output location handed to camera apps; replaced on every chooser request.
   */
  private Uri imageUri;

  public LDWebChromeClient(BaseWebViewActivity activity) {
    this.activity = activity;
  }

  /**
   * Must be called when the activity goes away: cancelling the open dialog's result releases the
   * page script waiting on it, and reporting the custom view hidden ends the WebView's full-screen
   * state.
   */
  public void onDestroy() {
    if (this.pendingJsResult != null) {
      this.pendingJsResult.cancel();
    }
    this.pendingJsResult = null;
    if (this.customView != null && customViewCallback != null) {
      customViewCallback.onCustomViewHidden();
    }
    customView = null;
    customViewCallback = null;
  }

  @Override
  public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
    super.onGeolocationPermissionsShowPrompt(origin, callback);
    OnClickListener answer = new OnClickListener() {

      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The positive button grants and any other button denies; the last argument false means
        // the decision is not remembered, so the origin asks again next time.
        callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
      }
    };
    AlertDialog alertDialog = new AlertDialogBuilder(activity).setTitle("系统提示").setMessage(origin + " 请求获取您的位置").setNegativeButton("拒绝", answer).setPositiveButton("允许", answer).create();
    // Dismissing with back denies, rather than leaving the callback unanswered.
    alertDialog.setOnCancelListener(new OnCancelListener() {

      public void onCancel(DialogInterface dialog) {
        callback.invoke(origin, false, false);
      }
    });
    alertDialog.show();
  }

  @Override
  public boolean onJsPrompt(WebView view, String url, String message,
                            String defaultValue, JsPromptResult result) {
    WebLogger.debug("test", "onJsPrompt:url=%s,msg=%s,jsResult=%s",
            url, message, result);
    // Stored only so onDestroy can cancel it; the prompt itself is left to the base class.
    pendingJsResult = result;
    return super.onJsPrompt(view, url, message, defaultValue, result);
  }

  @Override
  public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
    WebLogger.debug("test", "onJsConfirm:url=%s,msg=%s,jsResult=%s", url, message, result);
    pendingJsResult = result;

    // The negative button cancels and the positive button confirms; each handler reads the shared
    // field, resolves it and clears it.
    AlertDialog alertDialog = new AlertDialogBuilder(activity).setTitle("系统提示").setMessage(message).setNegativeButton("取消", new OnClickListener() {

      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        pendingJsResult.cancel();
        pendingJsResult = null;
      }
    }).setPositiveButton("确定", new OnClickListener() {

      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        pendingJsResult.confirm();
        pendingJsResult = null;
      }
    }).create();
    alertDialog.setOnCancelListener(new OnCancelListener() {

      public void onCancel(DialogInterface dialog) {
        pendingJsResult.cancel();
        pendingJsResult = null;
      }
    });
    alertDialog.show();
    // True tells WebView that the dialog is handled here, so the result must be resolved by one of
    // the listeners above.
    return true;
  }

  @Override
  public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
    pendingJsResult = result;
    AlertDialog alertDialog = new AlertDialogBuilder(activity).setTitle("系统提示").setMessage(message).setNegativeButton("确定", new OnClickListener() {

      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        pendingJsResult.confirm();
        pendingJsResult = null;

      }
    }).create();
    // An alert has only one outcome, so backing out also confirms.
    alertDialog.setOnCancelListener(new OnCancelListener() {

      public void onCancel(DialogInterface dialog) {
        pendingJsResult.confirm();
        pendingJsResult = null;
      }
    });
    alertDialog.show();
    return true;
  }

  @Override
  public void onReceivedTitle(WebView view, String title) {
    super.onReceivedTitle(view, title);
    // Titles are skipped entirely when the activity has a fixed title.
    if (!activity.hasFixedTitle()) {
      if (WebContainerActivator.getInstance().isCaipiaoApp() || WebContainerActivator.getInstance().isHygApp()) {
        // For these two app kinds, a 6-character title is shown, while a 12-character, null or
        // empty title is replaced by the fixed name for the app kind; other apps show the title
        // unchanged.
        if (!TextUtils.isEmpty(title) && title.length() <= 10) {
          activity.getTitleView().setText(title);
        } else {
          if (WebContainerActivator.getInstance().isCaipiaoApp()) {
            activity.getTitleView().setText("示例应用");
          } else if (WebContainerActivator.getInstance().isHygApp()) {
            activity.getTitleView().setText("示例商城");
          }
        }
      } else {
        activity.getTitleView().setText(title);
      }
    }


  }

  @Override
  public void onProgressChanged(WebView view, int newProgress) {
    super.onProgressChanged(view, newProgress);
    // Shows the bar only for an unfinished load, so a callback arriving at 100 while the bar is
    // hidden does not flash it.
    if (activity.getProgressBar().getVisibility() != View.VISIBLE && newProgress != 100) {
      activity.getProgressBar().setVisibility(View.VISIBLE);
    }
    activity.getProgressBar().setProgress(newProgress);
    if (newProgress == 100) {
      // Hidden half a second after completion, so the full bar is briefly visible: progress 30
      // then 100 shows 30, fills to 100, then hides.
      activity.getProgressBar().postDelayed(new Runnable() {
        public void run() {
          activity.getProgressBar().setVisibility(View.GONE);
        }
      }, 500);
    }
  }


  @Override
  public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
    super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    // False means no new window is created, whatever the base class did.
    return false;
  }


  @Override
  public void onShowCustomView(View view, CustomViewCallback callback) {
    // Below API 14 the view is placed in the activity's full-screen container by hand, and
    // exceptions there are ignored; from API 14 the base class handles it.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      try {
        if (customView != null) {
          // A view is already showing, so the new one is rejected at once by reporting it hidden.
          callback.onCustomViewHidden();
        } else {
          activity.getFullscreenContainer().addView(view);
          customView = view;
          customViewCallback = callback;
        }
      } catch (Exception e) {
      }
    } else {
      super.onShowCustomView(view, callback);
    }
  }

  @Override
  public void onHideCustomView() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      try {
        if (customView != null) {

          activity.getFullscreenContainer().removeView(customView);
          customView = null;
          customViewCallback.onCustomViewHidden();
          customViewCallback = null;
        }
      } catch (Exception e) {
      }
    } else {
      super.onHideCustomView();
    }
  }

  /**
   * These openFileChooser overloads are not overrides; each narrower form fills in defaults and
   * forwards, ending in the three-argument form, which ignores capture.
   */
  public void openFileChooser(ValueCallback<Uri> uploadMsg) {
    openFileChooser(uploadMsg, "*/*");
  }

  public void openFileChooser(ValueCallback uploadMsg,
                              String acceptType) {
    openFileChooser(uploadMsg, acceptType, null);
  }

  public void openFileChooser(ValueCallback<Uri> uploadMsg,
                              String acceptType, String capture) {
    // Built first because it also records the new photo path on the activity.
    List<Intent> cameraIntents = buildCameraIntents();
    activity.setFileChooserCallback(uploadMsg);
    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
    i.addCategory(Intent.CATEGORY_OPENABLE);
    // A null or empty type falls back to any type.
    if (TextUtils.isEmpty(acceptType)) {
      i.setType("*/*");
    } else {
      i.setType(acceptType);
    }
    Intent chooserIntent = Intent.createChooser(i, "File Chooser");
    // Camera apps are added as extra chooser entries beside the content pickers; with no camera
    // app the array is empty and only pickers appear.
    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
    // The activity handles REQUEST_CODE_FILE_CHOOSER and answers the callback stored above.
    activity.startActivityForResult(chooserIntent, BaseWebViewActivity.REQUEST_CODE_FILE_CHOOSER);
  }

  @Override
  public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
    List<Intent> cameraIntents = buildCameraIntents();

    activity.setFileChooserCallback(filePathCallback);
    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
    i.addCategory(Intent.CATEGORY_OPENABLE);
    // Only the first accept type is used, so a page listing two types filters by the first one
    // alone.
    if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0) {
      i.setType(fileChooserParams.getAcceptTypes()[0]);
    } else {
      i.setType("*/*");
    }
    Intent chooserIntent = Intent.createChooser(i, "File Chooser");
    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
    activity.startActivityForResult(chooserIntent, BaseWebViewActivity.REQUEST_CODE_FILE_CHOOSER);
    // True commits this client to delivering a value to filePathCallback, which the activity does
    // when the chooser returns.
    return true;
  }

  /**
   * Creates the public pictures subfolder if needed, picks a new JPEG name, stores it on the
   * activity and returns one explicit capture intent per installed camera activity, all writing to
   * that same file.
   */
  private List<Intent> buildCameraIntents() {

    File imageStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ExampleApp");
    if (!imageStorageDir.exists()) {
      imageStorageDir.mkdirs();
    }
    // The name includes the current millisecond, so repeated requests get distinct files.
    String file = imageStorageDir + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg";
    activity.setCameraPhotoPath(file);
    imageUri = Uri.fromFile(new File(file));
    List<Intent> cameraIntents = new ArrayList<Intent>();
    Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    PackageManager packageManager = activity.getPackageManager();
    List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
    for (ResolveInfo res : listCam) {
      String packageName = res.activityInfo.packageName;
      Intent intent = new Intent(captureIntent);
      // The explicit component makes each entry open that exact camera; EXTRA_OUTPUT asks it to
      // save the full image to imageUri.
      intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
      intent.setPackage(packageName);
      intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
      cameraIntents.add(intent);
    }

    return cameraIntents;
  }
}
