/*
 * Keeps the last RoundVo for the RoundFlow map; each set replaces it.
 */
package com.calbedex.v2.handler;

import com.calbedex.v2.vo.RoundVo;

public class RoundFlowHandler {
	static RoundVo value;

	public static void setValue(RoundVo value) {
		RoundFlowHandler.value = value;
	}
}
