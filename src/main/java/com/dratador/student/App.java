/*
 * Application subclass that sets up process-wide services before any screen runs.
 * attachBaseContext installs MultiDex first. onCreate then registers the deep-link scene listener,
 * logs the build's channel, and initialises the shared data holder, the HTTP client, the web view
 * stack, the folders and the resource manager in a fixed order.
 */
package com.dratador.student;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.mob.moblink.MobLink;
import com.syvinix.http.common.HttpProxy;
import com.syvinix.http.okgoclient.OkGoWrapper;
import com.syvinix.webplugins.EkwWebBaseAct;
import com.syvinix.webplugins.WebInitManager;
import com.web.old.fly.CommonWebViewAct;
import com.web.old.fly.InitHolder;
import com.web.old.fly.manager.ResourceManager;
import com.web.old.fly.utils.GlobalPath;

import scene.AppSceneRestoreListener;

import io.flutter.app.FlutterApplication;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class App extends FlutterApplication {

    @NotNull
    public final String tag = "application";

    public final void initMobLink() {
        MobLink.setRestoreSceneListener(new AppSceneRestoreListener());
    }

    @Override
    public void attachBaseContext(@Nullable Context base) {
        super.attachBaseContext(base);
        // Runs right after the base context is attached, so classes in secondary dex files can be
        // loaded by the time onCreate runs.
        MultiDex.install(this);
    }

    public final void initUmeng() {
        try {
            // umeng: channel meta data
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // The channel comes from the manifest's application meta data. If no meta data block
            // exists, metaData is null and the resulting exception lands in the catch below, so
            // startup continues.
            String channel = appInfo.metaData.getString("channel");
            if (channel == null) {
                channel = "changchuan";
            }
            Log.i(tag, "initUmeng:" + channel);
            // Every branch, including default, writes the same log line, so here the channel only
            // affects logging.
            switch (channel) {
                case "efly":
                    Log.i(tag, "进入" + channel + "渠道");
                    break;
                case "phoenix":
                    Log.i(tag, "进入" + channel + "渠道");
                    break;
                case "jmespeak":
                    Log.i(tag, "进入" + channel + "渠道");
                    break;
                case "ebook":
                    Log.i(tag, "进入" + channel + "渠道");
                    break;
                case "changchun":
                    Log.i(tag, "进入" + channel + "渠道");
                    break;
                default:
                    Log.i(tag, "进入" + channel + "渠道");
                    break;
            }
        } catch (Exception e) {
            Log.i(tag, "initUmeng: e: " + e);
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initMobLink();
        // umeng
        initUmeng();
        // the app's common data and HTTP client, which the web screens read
        InitHolder.getInstance().init(this);
        HttpProxy.getInstance().initClient(new OkGoWrapper(this));
        // web screens: X5 (the system WebView while no X5 core is installed) and the plugin's context;
        // a page's openView opens the app's web screen
        WebInitManager.initX5Web(this, false);
        // This is a static field, so it must be set before a web page opens a screen through the
        // plugin.
        EkwWebBaseAct.mBaseClassName = CommonWebViewAct.class.getName();
        // the app's folders and the HTML resource manager, which the launcher ResourceActivity uses
        GlobalPath.getInstance().initFolders();
        ResourceManager.getInstance().init(this);
    }

}
