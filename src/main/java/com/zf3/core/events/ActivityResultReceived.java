/*
 * Immutable value that carries one activity result's request code, result code and data Intent as
 * a single event object.
 */
package com.zf3.core.events;

import android.content.Intent;

public class ActivityResultReceived {
    public final int requestCode;
    public final int resultCode;
    public final Intent data;

    public ActivityResultReceived(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }
}
