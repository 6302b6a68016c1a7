package com.evnoren.android.app.mhqc.pay;

/**
 * 替身: 支付服务 (此处没有可用的支付渠道/SDK)。
 * 它总是回答"未支付"; 只有测试自己调用 setPaidForTest(true) 才会回答"已支付"。
 */
public class PayService {

	private static boolean paid;

	/** 仅供测试: 设定支付结果 */
	public static void setPaidForTest(boolean isPaid) {
		paid = isPaid;
	}

	/** 支付订单, 返回是否已支付 */
	public static boolean pay(String ordercode, String money) {
		return paid;
	}
}
