/*
 * Contract for objects that are offered each activity result in turn, with its request code, its
 * result code and the data Intent.
 */
package com.zf;

import android.content.Intent;

public interface ZOnActivityResultListener {
	/**
	 * Returns true when the result was consumed, which stops ZView from offering it to the next
	 * listener.
	 */
	boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
