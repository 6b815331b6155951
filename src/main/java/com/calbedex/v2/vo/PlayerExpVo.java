/*
 * Has no fields, so a PlayerExpFlow event built from it holds only the common entries.
 */
package com.calbedex.v2.vo;

public class PlayerExpVo {
}
