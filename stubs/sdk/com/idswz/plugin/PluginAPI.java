// Stand-in for the Idswz plug-in SDK's entry point (com.idswz.plugin.PluginAPI): records the binding it is given.
package com.idswz.plugin;

public class PluginAPI {

    public static String playerId;
    public static String udid;

    public static void bindPlayerIdAndUdid(String playerId, String udid) {
        PluginAPI.playerId = playerId;
        PluginAPI.udid = udid;
    }
}
