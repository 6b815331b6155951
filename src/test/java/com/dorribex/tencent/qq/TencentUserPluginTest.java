package com.dorribex.tencent.qq;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.s1.lib.plugin.PluginResult;
import com.sdk.lib.internal.SessionStore;
import com.tencent.tauth.UiError;
import com.zf3.core.ServiceLocator;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TencentUserPluginTest {
    private final List<PluginResult> results = new ArrayList<>();
    private Activity activity;
    private TencentUserPlugin qq;

    @Before
    public void setUp() {
        ServiceLocator.instance().cleanup();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ServiceLocator.instance().setActivity(activity);
        TencentUserPlugin.tencentSession = null;
        TencentUserPlugin.shareResultHandler = null;
        qq = new TencentUserPlugin();
        qq.onInitialize(activity.getApplicationContext());
    }

    @Test
    public void loginShareAndApiCalls() throws Exception {
        qq.request("user/get_simple_userinfo", null, "GET", results::add); // not signed in yet
        assertEquals(PluginResult.Status.ERROR, results.remove(0).getStatus());

        qq.login(activity, "from-test", results::add);
        PluginResult login = results.remove(0);
        assertEquals(PluginResult.Status.OK, login.getStatus());
        Map<?, ?> data = (Map<?, ?>) login.getData();
        assertEquals("from-test", data.get("extra_info"));
        JSONObject session = new JSONObject((String) data.get("TencentSession"));
        assertEquals("1100000001", session.getString("app_id"));
        assertEquals(data.get("access_token"), session.getString("access_token"));
        assertEquals(data.get("TencentSession"), activity.getSharedPreferences("s1_local_store", Context.MODE_PRIVATE)
                .getString("KEY_TENCENT_CACHE", null));
        assertEquals("false", SessionStore.getInstance().getValue("tencentNeedLogin"));

        Bundle params = new Bundle();
        params.putString("format", "json");
        qq.request("user/get_simple_userinfo", params, "GET", results::add);
        qq.getUserInfo(results::add);
        JSONObject reply = new JSONObject(results.remove(0).getMessage());
        assertEquals("json", reply.getString("format"));
        assertFalse(reply.getString("openid").isEmpty());
        assertEquals("user/get_user_info", new JSONObject(results.remove(0).getMessage()).getString("path"));

        qq.share(activity, "Level 3", "summary", new byte[] {1, 2, 3}, results::add);
        PluginResult share = results.remove(0);
        assertEquals(PluginResult.Status.OK, share.getStatus());
        assertEquals("Level 3", new JSONObject(share.getMessage()).getString("title"));
        assertFalse(new File(TencentUserPlugin.shareImagePath).exists());
    }

    @Test
    public void failuresReportedOrToasted() throws Exception {
        QQShareListener share = new QQShareListener(qq);
        TencentUserPlugin.shareImagePath = "";
        share.onError(new UiError(-6, "no image", null));
        assertEquals("分享失败no image", ShadowToast.getTextOfLatestToast());
        TencentUserPlugin.shareResultHandler = results::add;
        share.onCancel();
        assertEquals(PluginResult.Status.CANCEL, results.get(0).getStatus());
        assertEquals("用户取消", results.get(0).getMessage());

        qq.login(activity, null, r -> { });
        new QQLoginListener(qq, results::add, null).onComplete(new JSONObject("{\"access_token\":{}}"));
        assertEquals(PluginResult.Status.ERROR, results.get(1).getStatus());
        assertNull(TencentUserPlugin.tencentSession);
    }
}
