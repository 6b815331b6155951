/*
 * Base of the activity that receives a WeChat result. It turns the intent's extras into one
 * PluginResult, passes it to the static handler, and finishes without showing anything.
 */
package com.dorribex.weixin;

import android.app.Activity;
import android.os.Bundle;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

/**
 * The activity WeChat opens with the result of a share or login: errCode (0 done, -2 cancelled by
 * the user, anything else failed), errStr, and for a login the auth code. The result goes to the
 * handler the request set, then the activity finishes.
 */
public abstract class WeixinShareAbstract extends Activity {

    public static final String EXTRA_ERR_CODE = "errCode";
    public static final String EXTRA_ERR_STR = "errStr";
    public static final String EXTRA_CODE = "code";

    public static final int ERR_OK = 0;
    public static final int ERR_USER_CANCEL = -2;

    /**
     * Set by the WeChat request (login or share) that waits for this result.
     */
    public static PluginResultHandler resultHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing errCode reads as -1, which falls to the ERROR branch, with a null message
        // unless errStr is present.
        int errCode = getIntent().getIntExtra(EXTRA_ERR_CODE, -1);
        PluginResult result;
        if (errCode == ERR_OK) {
            // getStringExtra returns a String, so the String constructor is chosen and the code
            // ends up in getMessage, not getData.
            result = new PluginResult(PluginResult.Status.OK, getIntent().getStringExtra(EXTRA_CODE));
        } else if (errCode == ERR_USER_CANCEL) {
            result = new PluginResult(PluginResult.Status.CANCEL);
        } else {
            result = new PluginResult(PluginResult.Status.ERROR, getIntent().getStringExtra(EXTRA_ERR_STR));
        }
        // Without a handler the result is dropped; the handler is never cleared, so it also
        // receives the next result.
        if (resultHandler != null) {
            resultHandler.onHandlePluginResult(result);
        }
        finish();
    }
}
