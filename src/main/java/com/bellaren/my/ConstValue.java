/*
 * Message names used for Unity payment callbacks sent by AppBilling.
 */
package com.bellaren.my;

public class ConstValue
{
	public static String UNITY_CALLBACK_PAYMENT_FAIL="PaymentFail";
	public static String UNITY_CALLBACK_PAYMENT_SUCCESS="PaymentSuccess";
}
