/*
 * Channel plug-in for Huawei devices. Initialisation connects to HMS, login records the game's
 * login type and starts the HuaweiUser sign-in, and pay hands the whole order to HuaweiPay.
 * channelHWLogin posts login parameters to the SDK server, stores the returned ids in SessionStore
 * and reports to the listener through a PluginLoginHandler.
 */
package com.dorribex.huawei;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.huawei.android.hms.agent.HMSAgent;
import com.idsky.single.pack.entity.UserInfo;
import com.idsky.single.pack.notifier.LoginListener;
import com.idsky.single.pack.notifier.PayResultListener;
import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginResult;
import com.sdk.lib.internal.ServerApi;
import com.sdk.lib.internal.ServerCallback;
import com.sdk.lib.internal.ServerError;
import com.sdk.lib.internal.SessionStore;

import java.util.HashMap;
import java.util.Map;

/**
 * The Huawei channel plug-in: connects to HMS when initialised, logs in through HMS and the SDK
 * server, and pays through an SDK order, the server's sign and HMS pay.
 */
public final class Huawei extends Plugin {

    /** The plug-in's settings, handed over by the host. */
    static final class Config {
        /** The login type the game set, from the last login: 204 logs in before a pay. */
        int loginType;
    }

    /**
     * Static, so the login type is shared by every instance and kept between calls.
     */
    static final Config config = new Config();

    /** Parameters of the channel login, filled by HuaweiLoginAdapter. */
    final Map<String, Object> loginParams = new HashMap<String, Object>();

    /**
     * One HuaweiPay per plug-in, reused by every pay call.
     */
    final HuaweiPay huaweiPay = new HuaweiPay();

    @Override
    protected void onInitialize(Context context) {
        HMSAgent.connect(new HuaweiConnectHandler(this));
    }

    public void login(Activity activity, int loginType, LoginListener listener) {
        config.loginType = loginType;
        HuaweiUser.getInstance().login(activity, 1, new HuaweiLoginAdapter(this, listener));
    }

    public void pay(Activity activity, String orderId, String identifier, PayResultListener listener) {
        huaweiPay.createOrder(activity, orderId, identifier, listener);
    }

    /**
     * Posts the HMS login to the SDK server; its user goes to the listener and its ids into the
     * session.
     */
    void channelHWLogin(Map<String, Object> params, LoginListener listener) {
        // Made once before the request, so both server callbacks report through the same handler.
        final PluginLoginHandler handler = new PluginLoginHandler(this, listener);
        ServerApi.request("POST", "v3/huawei_login", params, 0, null, new ServerCallback() {
            @Override
            public void onSuccess(Object result) {
                // The server result must be a Gson JsonElement for this cast to hold; Gson maps it
                // onto UserInfo by field name.
                UserInfo user = new Gson().fromJson((JsonElement) result, UserInfo.class);
                // Both ids are stored before the listener hears OK, so code reacting to the login
                // can already read them from SessionStore.
                SessionStore.getInstance().setValue(SessionStore.KEY_PLAYER_ID, user.channelUserId);
                SessionStore.getInstance().setValue("Userid", user.username);
                handler.onHandlePluginResult(new PluginResult(PluginResult.Status.OK, user));
            }

            @Override
            public void onFail(ServerError error) {
                // On failure only the error's detail text reaches the listener, and SessionStore
                // is left untouched.
                handler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, error.err_detail));
            }
        });
    }
}
