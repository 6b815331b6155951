/*
 * Maps the default locale's language onto the keys used by the popup tables.
 */
package com.zf.modules.device;

import java.util.Locale;

public class ZSystemInfo {
	/**
	 * The device language as the key of ZActivity's popup tables: the language code, with
	 * Portuguese as "br" and the old Hebrew code "iw" as "he".
	 */
	public static String getLocaleStatic() {
		String language = Locale.getDefault().getLanguage();
		// Both pt-BR and pt-PT devices yield "br"; "en" passes through unchanged.
		if (language.equals("pt")) {
			return "br";
		}
		if (language.equals("iw")) {
			return "he";
		}
		return language;
	}
}
