/*
 * Public fields that AssembleHandler copies by name into an ItemFlow event.
 */
package com.calbedex.v2.vo;

public class ItemVo {
	public int iGoodsType;
	public int iGoodsId;
	public int Count;
	public int Reason;
	public int AddOrReduce;
	public String extStr1;
}
