/*
 * Public fields that AssembleHandler copies by name into a RoundFlow event.
 */
package com.calbedex.v2.vo;

public class RoundVo {
	public int BattleID;
	public int BattleType;
	public int RoundScore;
	public int RoundTime;
	public int Result;
	public String extStr1;
}
