/*
 * Public fields that AssembleHandler copies by name into a MoneyFlow event.
 */
package com.calbedex.v2.vo;

public class MoneyVo {
	public int iMoney;
	public int Reason;
	public int AddOrReduce;
	public int iMoneyType;
	public int Level;
	public int AfterMoney;
	public String extStr1;
}
