/*
 * Keeps the last LevelTaskVo for the LevelTaskFlow map; each set replaces it.
 */
package com.calbedex.v2.handler;

import com.calbedex.v2.vo.LevelTaskVo;

public class LevelTaskFlowHandler {
	static LevelTaskVo value;

	public static void setValue(LevelTaskVo value) {
		LevelTaskFlowHandler.value = value;
	}
}
