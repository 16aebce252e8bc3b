/*
 * Finishes an activity when a "verify_end_broadcast" action arrives through the app-local
 * LocalBroadcastManager. The activity is held only weakly; once it has been collected, the
 * broadcast is ignored. register and unregister act on the same manager instance taken from the
 * application context.
 */
package com.netease.plugin.webcontainer.caipiao.jsplugin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;

public class LocalCaipiaoEventBroadcastReceiver extends BroadcastReceiver {
    LocalBroadcastManager broadcastManager;
    WeakReference<Activity> activityRef;

    public LocalCaipiaoEventBroadcastReceiver(Activity activity) {
        this.broadcastManager = LocalBroadcastManager.getInstance(activity.getApplicationContext());
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("verify_end_broadcast".equals(intent.getAction())) {
            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().finish();
            }
        }
    }

    public void register() {
        IntentFilter intentFilter = new IntentFilter();
        // Senders must use this exact action string, which onReceive matches again before
        // finishing the activity.
        intentFilter.addAction("verify_end_broadcast");
        broadcastManager.registerReceiver(this, intentFilter);
    }

    public void unregister() {
        broadcastManager.unregisterReceiver(this);
    }
}
