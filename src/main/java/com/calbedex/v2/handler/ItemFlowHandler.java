/*
 * Keeps the last ItemVo for the ItemFlow map; each set replaces it.
 */
package com.calbedex.v2.handler;

import com.calbedex.v2.vo.ItemVo;

public class ItemFlowHandler {
	static ItemVo value;

	public static void setValue(ItemVo value) {
		ItemFlowHandler.value = value;
	}
}
