/*
 * Keeps the last RoleVo for the RoleFlow map; each set replaces it.
 */
package com.calbedex.v2.handler;

import com.calbedex.v2.vo.RoleVo;

public class RoleFlowHandler {
	static RoleVo value;

	public static void setValue(RoleVo value) {
		RoleFlowHandler.value = value;
	}
}
