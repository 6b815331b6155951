/*
 * Immutable pair of id and display name for one friend passed to the engine.
 */
package com.zf.socialgamingnetwork;

/**
 * One entry of the friends list handed to the engine.
 */
public class ZFacebookFriend {
    public final String id;
    public final String name;
    
    public ZFacebookFriend(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
