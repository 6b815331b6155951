package com.calmenia.talvetro.huawei.wxapi;

import static org.junit.Assert.*;

import android.content.Intent;

import com.s1.lib.plugin.PluginResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private final List<PluginResult> results = new ArrayList<>();

    private PluginResult open(Intent result) {
        WXEntryActivity.resultHandler = results::add;
        WXEntryActivity a = Robolectric.buildActivity(WXEntryActivity.class, result).create().get();
        assertTrue(a.isFinishing());
        return results.remove(0);
    }

    @Test
    public void resultReportedAndActivityFinished() {
        PluginResult ok = open(new Intent().putExtra("errCode", 0).putExtra("code", "auth-42"));
        assertEquals(PluginResult.Status.OK, ok.getStatus());
        assertEquals("auth-42", ok.getMessage());
        assertEquals(PluginResult.Status.CANCEL, open(new Intent().putExtra("errCode", -2)).getStatus());
        PluginResult failed = open(new Intent().putExtra("errStr", "denied"));
        assertEquals(PluginResult.Status.ERROR, failed.getStatus());
        assertEquals("denied", failed.getMessage());
    }
}
