/*
 * Holds after-sales orders, each an order code with the list of books in it. Both nested types are
 * Serializable, so a whole order or a single book can be passed as an Intent extra. Every field is
 * a string with a getter only, including prices, counts and statuses, so callers convert values
 * themselves.
 */
package com.evnoren.android.app.mhqc.bean;

import java.io.Serializable;
import java.util.List;

/** 售后服务订单列表结果 */
public class ResultAfterSaleServiceBean {

	private List<OrderData> data;

	public List<OrderData> getData() {
		return data;
	}

	/** 售后订单 */
	public static class OrderData implements Serializable {

		private String ordercode;
		private List<BookList> list;

		public String getOrdercode() {
			return ordercode;
		}

		public List<BookList> getList() {
			return list;
		}

		/** 订单中的教材 */
		public static class BookList implements Serializable {

			private String productid;
			private String productname;
			private String productpice;
			private String productnum;
			private String orderearnestaccount;
			private String ICON;
			/**
			 * The two status strings are separate values; this class does not interpret either of
			 * them.
			 */
			private String applystatus;
			private String auditstatus;

			public String getProductid() {
				return productid;
			}

			public String getProductname() {
				return productname;
			}

			public String getProductpice() {
				return productpice;
			}

			public String getProductnum() {
				return productnum;
			}

			public String getOrderearnestaccount() {
				return orderearnestaccount;
			}

			public String getICON() {
				return ICON;
			}

			public String getApplystatus() {
				return applystatus;
			}

			public String getAuditstatus() {
				return auditstatus;
			}
		}
	}
}
