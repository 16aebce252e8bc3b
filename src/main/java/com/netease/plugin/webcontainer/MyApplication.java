/*
 * Application subclass that runs plugin initialization once the base onCreate has finished,
 * passing itself as context.
 */
package com.netease.plugin.webcontainer;

import android.app.Application;

import plugin.webcontainer.PluginInitializer;

public class MyApplication extends Application {

    public MyApplication() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PluginInitializer.init(this);
    }

}
