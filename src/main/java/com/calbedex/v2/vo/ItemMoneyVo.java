/*
 * Public fields that AssembleHandler copies by name into an ItemMoneyFlow event.
 */
package com.calbedex.v2.vo;

public class ItemMoneyVo {
	public int iGoodsType;
	public int iGoodsId;
	public int Count;
	public int iMoney;
	public int Level;
	public int iMoneyType;
	public String extStr1;
}
