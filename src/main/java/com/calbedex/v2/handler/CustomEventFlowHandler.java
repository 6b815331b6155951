/*
 * Keeps the last CustomEventVo for the CustomEventFlow map; each set replaces it.
 */
package com.calbedex.v2.handler;

import com.calbedex.v2.vo.CustomEventVo;

public class CustomEventFlowHandler {
	static CustomEventVo value;

	public static void setValue(CustomEventVo value) {
		CustomEventFlowHandler.value = value;
	}
}
