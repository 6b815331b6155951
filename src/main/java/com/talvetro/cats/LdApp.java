/*
 * Application subclass that hands itself to the Whale SDK at both lifecycle steps and starts Bugly
 * crash reporting once the app is created.
 */
package com.talvetro.cats;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.idsky.single.pack.Whale;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * Class: LdApp
 * Description: 游戏的Application
 * Usage: 在application中调用玩友sdk的初始化
 */
public class LdApp extends MultiDexApplication
{

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // Called after super so the base context is attached before the SDK receives this
        // application.
        Whale.onAppAttachBaseContext(this);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        Whale.onAppCreate(this);   // 玩友初始化
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

    }

}
