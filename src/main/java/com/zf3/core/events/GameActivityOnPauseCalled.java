/*
 * Marker event with no fields, signalling that the game activity's onPause ran.
 */
package com.zf3.core.events;

public class GameActivityOnPauseCalled {
}
