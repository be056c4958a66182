/*
 * Holds one response envelope: six string header fields plus a list of OrderInfo records. Each
 * OrderInfo is a flat record of string fields with a nested OrderReturnInfo for payment. Every
 * field is read and written only through its plain getter and setter, with no checks or
 * conversion. Numeric-looking values therefore stay strings for the caller to parse, and any field
 * never set stays null, including the list itself.
 */
package com.jalnelia.template.base;

import com.jalnelia.template.car.bean.OrderReturnInfo;

import java.util.List;

/**
 * 详情的json数据bean
 */
public class OrderBean {
	
	private String content;
	private String sess;
	private String io;
	private String obj;
	private String act;
	private String ustr;
	/**
	 * Kept exactly as given: null when never set and empty when set to an empty list, so callers
	 * should check for both before iterating.
	 */
	private List<OrderInfo> data;
	
	

	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getSess() {
		return sess;
	}
	public void setSess(String sess) {
		this.sess = sess;
	}
	public String getIo() {
		return io;
	}
	public void setIo(String io) {
		this.io = io;
	}
	public String getObj() {
		return obj;
	}
	public void setObj(String obj) {
		this.obj = obj;
	}
	public String getAct() {
		return act;
	}
	public void setAct(String act) {
		this.act = act;
	}
	public String getUstr() {
		return ustr;
	}
	public void setUstr(String ustr) {
		this.ustr = ustr;
	}
	/**
	 * Returns the stored list itself, so changes made through it also show up in this bean.
	 */
	public List<OrderInfo> getData() {
		return data;
	}
	public void setData(List<OrderInfo> data) {
		this.data = data;
	}



	/**
	 * Static, so instances can be created on their own without an enclosing OrderBean.
	 */
	public static class OrderInfo {
		private String ack;
		private String add;
		private String buynumber;
		private String cancel;
		private String carname;
		private String carsource;
		private String earnest;
		private String id;
		private String lookpic;
		/**
		 * Stored independently of the single lookpic string; nothing in this class keeps the two
		 * consistent.
		 */
		private List<String> lookpictures;
		private String name;
		private String orderid;
		// 电话号码
		private String phone;
		private String pictureid;
		/**
		 * Amounts such as price and earnest are strings, so a value like "12.50" stays exactly as
		 * received and no rounding happens here.
		 */
		private String price;
		private String seckill;
		private String shopname;
		/**
		 * Free text; this class does not restrict it to any set of values.
		 */
		private String status;
		private String time;
		private String traffic;
		/**
		 * 支付宝和微信的支付所需的参数
		 */
		 private OrderReturnInfo paybasic;
		 /**
		  * Held separately from paybasic; nothing here links payway or pay to that object's
		  * contents.
		  */
		 private String payway;
		 private String pay;
		public OrderReturnInfo getPaybasic() {
			return paybasic;
		}
		public void setPaybasic(OrderReturnInfo paybasic) {
			this.paybasic = paybasic;
		}
		public String getPayway() {
			return payway;
		}
		public void setPayway(String payway) {
			this.payway = payway;
		}
		public String getPay() {
			return pay;
		}
		public void setPay(String pay) {
			this.pay = pay;
		}
		public String getAck() {
			return ack;
		}
		public void setAck(String ack) {
			this.ack = ack;
		}
		public String getAdd() {
			return add;
		}
		public void setAdd(String add) {
			this.add = add;
		}
		public String getBuynumber() {
			return buynumber;
		}
		public void setBuynumber(String buynumber) {
			this.buynumber = buynumber;
		}
		public String getCancel() {
			return cancel;
		}
		public void setCancel(String cancel) {
			this.cancel = cancel;
		}
		public String getCarname() {
			return carname;
		}
		public void setCarname(String carname) {
			this.carname = carname;
		}
		public String getCarsource() {
			return carsource;
		}
		public void setCarsource(String carsource) {
			this.carsource = carsource;
		}
		public String getEarnest() {
			return earnest;
		}
		public void setEarnest(String earnest) {
			this.earnest = earnest;
		}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getLookpic() {
			return lookpic;
		}
		public void setLookpic(String lookpic) {
			this.lookpic = lookpic;
		}
		/**
		 * Like getData, this returns the stored list rather than a copy.
		 */
		public List<String> getLookpictures() {
			return lookpictures;
		}
		public void setLookpictures(List<String> lookpictures) {
			this.lookpictures = lookpictures;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getOrderid() {
			return orderid;
		}
		public void setOrderid(String orderid) {
			this.orderid = orderid;
		}
		public String getPhone() {
			return phone;
		}
		public void setPhone(String phone) {
			this.phone = phone;
		}
		public String getPictureid() {
			return pictureid;
		}
		public void setPictureid(String pictureid) {
			this.pictureid = pictureid;
		}
		public String getPrice() {
			return price;
		}
		public void setPrice(String price) {
			this.price = price;
		}
		public String getSeckill() {
			return seckill;
		}
		public void setSeckill(String seckill) {
			this.seckill = seckill;
		}
		public String getShopname() {
			return shopname;
		}
		public void setShopname(String shopname) {
			this.shopname = shopname;
		}
		public String getStatus() {
			return status;
		}
		public void setStatus(String status) {
			this.status = status;
		}
		public String getTime() {
			return time;
		}
		public void setTime(String time) {
			this.time = time;
		}
		public String getTraffic() {
			return traffic;
		}
		public void setTraffic(String traffic) {
			this.traffic = traffic;
		}

	}

	
}
