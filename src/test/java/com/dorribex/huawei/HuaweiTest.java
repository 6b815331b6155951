package com.dorribex.huawei;

import static org.junit.Assert.*;

import android.app.Activity;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.pay.PaySignUtil;
import com.huawei.hms.support.api.pay.PayResultInfo;
import com.idsky.single.pack.entity.PayResult;
import com.idsky.single.pack.entity.UserInfo;
import com.idsky.single.pack.notifier.LoginListener;
import com.idsky.single.pack.notifier.PayResultListener;
import com.sdk.lib.internal.SessionStore;
import com.zf3.core.ServiceLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.SdkServer;
import standin.Servers;

@RunWith(RobolectricTestRunner.class)
public class HuaweiTest {
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
    private final PayResultListener payListener = results::add;
    private Activity activity;
    private Huawei huawei;

    @Before
    public void setUp() throws Exception {
        Servers.start();
        HuaweiUser.isLogined = false;
        HuaweiUser.userData = null;
        HMSAgent.Pay.setNextResult(null);
        ServiceLocator.instance().cleanup();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ServiceLocator.instance().setActivity(activity);
        huawei = new Huawei();
        huawei.onInitialize(activity.getApplicationContext());
    }

    @Test
    public void loginThroughHmsAndServerThenPayUnpaidUnlessSigned() throws Exception {
        huawei.login(activity, new LoginListener() {
            public void onSuccess(UserInfo u) { results.add(u); }
            public void onFailed(int code, String message) { results.add("failed " + message); }
            public void onCancel() { results.add("cancel"); }
        });
        UserInfo user = (UserInfo) results.poll(10, TimeUnit.SECONDS);
        assertEquals(HMSAgent.Game.PLAYER_ID, user.channelUserId);
        assertEquals("hw_" + HMSAgent.Game.PLAYER_ID, user.username);
        assertEquals("100000001", user.gameId);
        assertEquals(1, user.loginStatus);
        assertEquals(HMSAgent.Game.PLAYER_ID, SessionStore.getInstance().getPlayerId());

        String order = "T" + System.nanoTime();
        huawei.pay(activity, order, "gems_60", payListener);
        PayResult r = next();
        assertEquals(-1, r.code);
        assertEquals("gems_60", r.productId);
        assertEquals(order, r.orderId);
        assertNull(results.poll(300, TimeUnit.MILLISECONDS));

        HMSAgent.Pay.setNextResult(signed(order + "s"));
        huawei.pay(activity, order + "s", "gems_300", payListener);
        r = next();
        assertEquals(0, r.code);
        assertEquals("gems_300", r.productId);
    }

    @Test
    public void payNeedsLoginAndKnownProduct() throws Exception {
        huawei.pay(activity, "N" + System.nanoTime(), "gems_60", payListener);
        assertEquals(2000, next().code);
        HuaweiUser.isLogined = true;
        huawei.pay(activity, "N" + System.nanoTime(), "gems_1", payListener);
        PayResult r = next();
        assertEquals(-1, r.code);
        assertEquals("unknown product: gems_1", r.message);
    }

    @Test
    public void formatAmountTruncatesOrPads() {
        assertEquals("6.00", HuaweiPay.formatAmount("6", 2));
        assertEquals("6.50", HuaweiPay.formatAmount("6.5", 2));
        assertEquals("1.99", HuaweiPay.formatAmount("1.999", 2));
        assertEquals("29.40", HuaweiPay.formatAmount("29.40", 2));
    }

    @Test
    public void badSignRepliesReportFailure() throws Exception {
        for (String reply : new String[] {"{\"result\":1,\"sign\":\"s\"}", "{\"result\":0,\"sign\":\"\"}",
                "{\"result\":0}", "<html>"}) {
            new PayParamsCallback(huawei.huaweiPay, activity, new HashMap<>(), payListener, "gems_60").onSuccess(reply);
            PayResult r = next();
            assertEquals(reply, -1, r.code);
            assertEquals("get sign of pay params failed", r.message);
        }
    }

    @Test
    public void payResultVerifiedElseOrderChecked() throws Exception {
        String order = "V" + System.nanoTime();
        handler(order).onResult(0, signed(order));
        assertEquals("pay succeed", next().message);

        PayResultInfo forged = signed(order);
        forged.amount = "0.01";
        handler(order).onResult(0, forged);
        PayResult r = next();
        assertEquals(-1, r.code);
        assertEquals("支付成功，但验签失败", r.message);

        SdkServer.markPaid(order);
        handler(order).onResult(0, forged);
        r = next();
        assertEquals(0, r.code);
        assertTrue(r.message, r.message.contains("\"paid\""));
    }

    private PayResultHandler handler(String order) {
        return new PayResultHandler(huawei.huaweiPay, "gems_60", payListener, activity, order);
    }

    private PayResult next() throws InterruptedException {
        return (PayResult) results.poll(10, TimeUnit.SECONDS);
    }

    /** A pay result signed with the test's private key, as the pay server signs it. */
    private static PayResultInfo signed(String order) throws Exception {
        PayResultInfo info = new PayResultInfo();
        info.requestId = order;
        info.orderID = "HW" + order;
        info.amount = "6.00";
        byte[] key = Base64.getMimeDecoder().decode(new String(
                HuaweiTest.class.getResourceAsStream("/pay_test_private_key.b64").readAllBytes()).trim());
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key)));
        s.update(PaySignUtil.getSignData(info).getBytes("UTF-8"));
        info.sign = Base64.getEncoder().encodeToString(s.sign());
        return info;
    }
}
