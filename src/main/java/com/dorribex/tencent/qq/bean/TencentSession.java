/*
 * QQ session data whose toString gives its JSON form through Gson, keyed by field name.
 */
package com.dorribex.tencent.qq.bean;

import com.google.gson.Gson;

/**
 * The QQ session kept after a login; app_id and gotTime (epoch ms) are filled in locally.
 */
public class TencentSession {

    public String access_token;
    public String app_id;
    public long gotTime;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
