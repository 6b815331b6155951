/*
 * Keeps the last RequestVo for the PlayerLogout map; each set replaces it.
 */
package com.calbedex.v2.handler;

import com.calbedex.v2.vo.RequestVo;

public class PlayerLogoutHandler {
	static RequestVo value;

	public static void setValue(RequestVo value) {
		PlayerLogoutHandler.value = value;
	}
}
