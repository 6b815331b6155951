package com.dorribex.huawei.model;

/**
 * Plain mutable holder with no logic. Unset fields stay null and count stays 0.
 */
public final class HuaweiData {
    public String firstText;

    public String secondText;

    public String thirdText;

    public String fourthText;

    public int count;
}
