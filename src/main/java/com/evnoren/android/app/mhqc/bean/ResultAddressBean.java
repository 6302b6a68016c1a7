/*
 * Wraps a list of delivery addresses. Each Address is Serializable, so it can be passed between
 * screens as an Intent extra. Its setters let an address be edited in place; the id has a getter
 * only and cannot be changed.
 */
package com.evnoren.android.app.mhqc.bean;

import java.io.Serializable;
import java.util.List;

/** 收货地址列表结果 */
public class ResultAddressBean {

	private List<Address> data;

	public List<Address> getData() {
		return data;
	}

	/** 收货地址 */
	public static class Address implements Serializable {

		private String id;
		/**
		 * Public, unlike the other fields, so it can be read or written directly as well as
		 * through its getter and setter.
		 */
		public String receiver;
		private String receivertel;
		private String address;
		private String isuse;

		public String getId() {
			return id;
		}

		public String getReceiver() {
			return receiver;
		}

		public void setReceiver(String receiver) {
			this.receiver = receiver;
		}

		public String getReceivertel() {
			return receivertel;
		}

		public void setReceivertel(String receivertel) {
			this.receivertel = receivertel;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getIsuse() {
			return isuse;
		}

		public void setIsuse(String isuse) {
			this.isuse = isuse;
		}
	}
}
