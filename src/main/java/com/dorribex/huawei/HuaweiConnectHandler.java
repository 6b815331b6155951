/*
 * Receives the HMS connect result code and logs it only in debug builds; onConnect does not use
 * the held Huawei reference.
 */
package com.dorribex.huawei;

import android.util.Log;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.s1.lib.config.LibConfig;

final class HuaweiConnectHandler implements ConnectHandler {

    final Huawei huawei;

    HuaweiConnectHandler(Huawei huawei) {
        this.huawei = huawei;
    }

    @Override
    public void onConnect(int rst) {
        if (LibConfig.DEBUG) {
            Log.d("Huawei", "HMS connect end:" + rst);
        }
    }

}
