package com.dorribex.huawei.model;

/**
 * Plain mutable holder with no logic. Unset fields stay null and playerLevel stays 0.
 */
public final class HuaweiData {
    public String playerId;

    public String displayName;

    public String gameAuthSign;

    public String ts;

    public int playerLevel;
}
