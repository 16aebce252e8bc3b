/*
 * Turns broadcasts for login, login cancel, share success and share failure into javascript: URLs
 * loaded into the held WebView, so page script learns each outcome. Delivery starts with register
 * and stops with unregister, both on the constructor's context. The account field is shared by
 * onReceive and notifyShareResult and is refreshed from CaipiaoSession only when the session has
 * one, so an account seen earlier stays in use if the session later returns null. Account and
 * intent strings pass through escapeJs before being placed inside single-quoted script literals.
 */
package com.netease.plugin.webcontainer.caipiao.jsplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;

import com.netease.plugin.webcontainer.CaipiaoSession;
import com.netease.plugin.webcontainer.callback.ShareCallback;
import com.netease.tech.baseservice.AccountInfo;

import plugin.webcontainer.CookieJsBuilder;
import plugin.webcontainer.StringUtil;

public class CaipiaoEventBroadcastReceiver extends BroadcastReceiver {
	Context context;
	WebView webView;
	AccountInfo account = null;

	/**
	 * Its methodName is the function under window.Methods that receives share results; share
	 * broadcasts are ignored while it is null or empty.
	 */
	ShareCallback callback;

	public CaipiaoEventBroadcastReceiver(Context context, WebView webView,
			ShareCallback callback) {
		super();
		this.context = context;
		this.webView = webView;
		this.callback = callback;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (CaipiaoActions.ACTION_LOGIN.equals(intent.getAction())) {
			boolean result = intent.getExtras().getBoolean("isLoginSuccess");
			if (result) {
				if (CaipiaoSession.getInstance().getAccountInfo() != null) {
					account = CaipiaoSession.getInstance().getAccountInfo();
				}
				// Cookie script is built only when the account state equals 1; any other state
				// leaves the page without a login callback.
				if (webView != null && account != null
						&& account.getState() == 1) {
					webView.loadUrl(CookieJsBuilder.build(account.getId(),
							account.getToken(),
							"CPJsApi.account.onCookieFinished("
									+ "{'result':'success','userName':'"
									+ escapeJs(account.getUserName()) + "'})"));
				}
			}
		} else if (CaipiaoActions.ACTION_LOGIN_CANCEL.equals(intent.getAction())) {
			if (webView != null) {
				webView.loadUrl("javascript:CPJsApi.account.onCookieFinished("
						+ "{'result':'cancel'})");
			}
		} else if (CaipiaoActions.ACTION_SHARE_SUCCESS.equals(intent.getAction())) {
			if (callback != null && !StringUtil.isEmpty(callback.methodName)) {
				String resultShareType = intent.getStringExtra("errStr");
				notifyShareResult(resultShareType);
			}
		} else if (CaipiaoActions.ACTION_SHARE_FAIL.equals(intent.getAction())) {
			if (callback != null && !StringUtil.isEmpty(callback.methodName)) {
				String resultShareType = intent.getStringExtra("errStr");
				notifyShareResult(resultShareType);
			}
		}
	}
	
	private void notifyShareResult(String shareType) {
		String username = null;

		if (CaipiaoSession.getInstance().getAccountInfo() != null) {
			account = CaipiaoSession.getInstance().getAccountInfo();
		}
		if (null != account) {
			username = account.getUserName();
		}

		StringBuilder jsSb = new StringBuilder();
		// For methodName "onShare", shareType "wx" and username "a'b", the URL becomes
		// javascript:window.Methods.onShare('shareType=wx&username=a\'b').
		jsSb.append("javascript:").append("window.").append("Methods").append(".").append(callback.methodName).append("('");
		jsSb.append("shareType=");
		
		jsSb.append(escapeJs(shareType));
		if (!StringUtil.isEmpty(username)) {
			jsSb.append("&username=");
			jsSb.append(escapeJs(username));
		}
		jsSb.append("')");
		webView.loadUrl(jsSb.toString());
	}

	// 转义后可安全放入javascript: URL中单引号包围的JS字符串
	private static String escapeJs(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("%", "%25");
	}

	public void register() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(CaipiaoActions.ACTION_LOGIN);
		intentFilter.addAction(CaipiaoActions.ACTION_SHARE_SUCCESS);
		intentFilter.addAction(CaipiaoActions.ACTION_SHARE_FAIL);
		intentFilter.addAction(CaipiaoActions.ACTION_LOGIN_CANCEL);
		context.registerReceiver(this, intentFilter);
	}

	public void unregister() {
		try {
			// Exceptions, such as unregistering a receiver that is not registered, are printed and
			// ignored.
			context.unregisterReceiver(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
