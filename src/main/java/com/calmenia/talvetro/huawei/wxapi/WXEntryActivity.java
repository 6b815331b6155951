/*
 * Declares an activity that takes all of its behavior from WeixinShareAbstract.
 */
package com.calmenia.talvetro.huawei.wxapi;

import com.dorribex.weixin.WeixinShareAbstract;

public class WXEntryActivity extends WeixinShareAbstract {
    /**
     * Public tag constant; the activity adds nothing else.
     */
    public static final String TAG = "WXEntryActivity";
}
