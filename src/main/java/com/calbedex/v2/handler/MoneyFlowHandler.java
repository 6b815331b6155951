/*
 * Keeps the last MoneyVo for the MoneyFlow map; each set replaces it.
 */
package com.calbedex.v2.handler;

import com.calbedex.v2.vo.MoneyVo;

public class MoneyFlowHandler {
	static MoneyVo value;

	public static void setValue(MoneyVo value) {
		MoneyFlowHandler.value = value;
	}
}
