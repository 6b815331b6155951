/*
 * Keeps the last ItemMoneyVo for the ItemMoneyFlow map; each set replaces it.
 */
package com.calbedex.v2.handler;

import com.calbedex.v2.vo.ItemMoneyVo;

public class ItemMoneyFlowHandler {
	static ItemMoneyVo value;

	public static void setValue(ItemMoneyVo value) {
		ItemMoneyFlowHandler.value = value;
	}
}
