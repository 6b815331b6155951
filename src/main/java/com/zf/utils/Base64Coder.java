/*
 * Base64-encodes text through its UTF-8 bytes; for example, "hi" becomes "aGk=", with no trailing
 * newline.
 */
package com.zf.utils;

import android.util.Base64;

import java.nio.charset.Charset;

public class Base64Coder {
	/**
	 * Base64 of the UTF-8 bytes, without line breaks.
	 */
	public static String encodeString(String s) {
		return Base64.encodeToString(s.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
	}
}
