/*
 * Keeps the last RequestVo for the PlayerRegister map; each set replaces it.
 */
package com.calbedex.v2.handler;

import com.calbedex.v2.vo.RequestVo;

public class PlayerRegisterHandler {
	static RequestVo value;

	public static void setValue(RequestVo value) {
		PlayerRegisterHandler.value = value;
	}
}
