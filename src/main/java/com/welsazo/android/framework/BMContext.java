/*
 * Holds one shared constant, a pay amount fixed at five.
 */
package com.welsazo.android.framework;

public class BMContext {
	public final static int PAY_AMOUNT = 5;
}
