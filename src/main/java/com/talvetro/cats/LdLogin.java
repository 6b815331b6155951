/*
 * Connects the game's native login layer to the Whale SDK's login. initLogin registers the SDK
 * listener; the static login, guestLogin and logout methods start SDK actions on the UI thread
 * using the activity from LdSdk. Each listener callback moves to the GL thread and calls the
 * matching native method: success with a JSON string of user fields, cancel and logout with an
 * empty string, failure with the error code as text.
 */
package com.talvetro.cats;

import android.app.Activity;
import android.util.Log;

import com.idsky.single.pack.Whale;
import com.idsky.single.pack.entity.LoginInfo;
import com.zf3.core.ServiceLocator;
import com.zf3.threads.IThreadManager;

import org.json.JSONObject;

/**
 * The native callbacks are instance methods, so the instance that called initLogin is the one that
 * receives login events.
 */
public class LdLogin {

    private native void onLoginSucess(final String param);

    private native void onLogout(final String param);

    private native void onLoginFailed(final String param);

    private native void onLoginCancel(final String param);

    public void initLogin(Activity activity){
        // 设置白鲸登录回调
        Whale.setWhaleLoginListener(
                new Whale.WhaleLoginListener() {
                    public void onLoginSuccess(final Whale.UserInfo userInfo) { //登录成功
                        ServiceLocator.instance().get(IThreadManager.class  ).runOnGLThread( new Runnable() {
                            public void run() {
                                // Any exception in this block, whether from building the JSON or
                                // from the native call, is reported through onLoginFailed with a
                                // fixed message instead.
                                try {
                                    JSONObject infoJson = new JSONObject();
                                    infoJson.put("username", userInfo.username); // 登录用户名
                                    infoJson.put("nickname", userInfo.nickname); // 用户昵称
                                    infoJson.put("openId", userInfo.openId);// openId
                                    infoJson.put("token", userInfo.token); // Token
                                    infoJson.put("channelUserId", userInfo.channelUserId); // 渠道用户id
                                    infoJson.put("channelUserName", userInfo.channelUserName); // 渠道用户名
                                    infoJson.put("head", userInfo.head); // 头像url
                                    infoJson.put("sessionId", userInfo.sessionId);// sessionId
                                    infoJson.put("gameId", userInfo.gameId); // 白鲸id
                                    infoJson.put("loginStatus", userInfo.loginStatus);
                                    // channelId comes from LdSdk rather than from the SDK's user
                                    // info.
                                    infoJson.put("channelId", LdSdk.getChannelId());
                                    Log.e("login", "onLoginSuccess");
                                    LdLogin.this.onLoginSucess(infoJson.toString());
                                } catch (Exception e) {
                                    Log.e("xyz", e.toString());
                                    // The LdLogin.this qualifier is needed: unqualified, the name
                                    // would resolve to the listener's own two-argument
                                    // onLoginFailed and not compile.
                                    LdLogin.this.onLoginFailed("onLoginSuccess change json error");
                                }
                            }
                        });
                    }

                    public void onCancel() {        //放弃登录
                        ServiceLocator.instance().get(IThreadManager.class  ).runOnGLThread( new Runnable() {
                            public void run() {
                                LdLogin.this.onLoginCancel("");   ///将数据回送给游戏
                            }
                        });
                    }

                    public void onLoginFailed(final int errorCode, final String errorMsg) { //登录失败
                        ServiceLocator.instance().get(IThreadManager.class  ).runOnGLThread( new Runnable() {
                            public void run() {
                                if (-3 == errorCode) {}
                                // Only the error code is forwarded, as decimal text, e.g. -3
                                // becomes "-3"; errorMsg is dropped.
                                LdLogin.this.onLoginFailed(""+errorCode);//将数据回送给游戏
                            }
                        });

                    }

                    public void onLoginOut() { //登出
                        ServiceLocator.instance().get(IThreadManager.class  ).runOnGLThread( new Runnable() {
                            public void run() {
                                LdLogin.this.onLogout("");  //将数据回送给游戏
                            }
                        });
                    }
                });
    }

    public static void login(final String type) {
        Log.e("login", "public static void login() type="+type);

        ServiceLocator.instance().get(IThreadManager.class ).runOnUIThread(new Runnable() {
            public void run() {
                // The activity is looked up when the task runs on the UI thread, not when login is
                // called.
                Activity context = LdSdk.ins().getContext();
                LoginInfo loginInfo = new LoginInfo();
                // Maps "qq" to 201, "weixin" to 202 and any other value to 205; type must be
                // non-null because equals is called on it.
                if(type.equals("qq"))
                    loginInfo.loginType = 201;
                else if (type.equals("weixin"))
                    loginInfo.loginType = 202;
                else
                    loginInfo.loginType = 205;
                Whale.setLoginInfo(context, loginInfo);
                Whale.login(context);
            }
        });
    }

    public static void guestLogin(final String type) {
        Log.e("login", "public static void guestLogin()");
        Log.e("login", type);
        ServiceLocator.instance().get(IThreadManager.class ).runOnUIThread(new Runnable() {
            public void run() {
                Activity context = LdSdk.ins().getContext();
                // Only the exact string "login" takes regular login with type 204; any other
                // value, including an empty string, takes the SDK's guest login.
                if (type.equals("login")) {
                    LoginInfo loginInfo = new LoginInfo();
                    loginInfo.loginType = 204;
                    Whale.setLoginInfo(context, loginInfo);
                    Whale.login(context);
                } else {
                    Whale.guestLogin(context);// 游客登录
                }
            }
        });
    }

    public static void logout() {
        ServiceLocator.instance().get(IThreadManager.class ).runOnUIThread(new Runnable() {
            public void run() {
                Activity context = LdSdk.ins().getContext();
                // Runs on the UI thread like the other SDK calls; the result comes back through
                // the listener's onLoginOut.
                Whale.logout(context);
            }
        });
    }

}
