/*
 * Public fields that AssembleHandler copies by name into a CustomEventFlow event.
 */
package com.calbedex.v2.vo;

public class CustomEventVo {
	public String EventId;
	public String EventParam;
	public String EventParamValue;
	public String extStr1;
}
