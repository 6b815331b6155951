/*
 * Keeps the last SnsVo for the SnsFlow map; each set replaces it.
 */
package com.calbedex.v2.handler;

import com.calbedex.v2.vo.SnsVo;

public class SnsFlowHandler {
	static SnsVo value;

	public static void setValue(SnsVo value) {
		SnsFlowHandler.value = value;
	}
}
