/*
 * Keeps the last PlayerExpVo for the PlayerExpFlow map; each set replaces it.
 */
package com.calbedex.v2.handler;

import com.calbedex.v2.vo.PlayerExpVo;

public class PlayerExpFlowHandler {
	static PlayerExpVo value;

	public static void setValue(PlayerExpVo value) {
		PlayerExpFlowHandler.value = value;
	}
}
