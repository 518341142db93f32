/*
 * A drinks order response: an int status plus a list of orders, each with an order number, time,
 * status, quantity, total, buyer info and product lines. Each order also has a countdown that is
 * never read from the response and is only set by client code, and setStatus lets the client
 * change an order's status locally.
 */
package com.drabelio.drabelio_b.common.bean;

import java.util.List;

/**
 * 酒水订单, Gson 解析
 */
public class JiushuiBean {

	private int status;
	private List<DataEntity> data;

	public int getStatus() {
		return status;
	}

	public List<DataEntity> getData() {
		return data;
	}

	/**
	 * Lets callers replace the parsed order list with a list of their own.
	 */
	public void setData(List<DataEntity> data) {
		this.data = data;
	}

	public static class DataEntity {
		private String order_no;
		// 下单时间 (秒)
		private long order_time;
		// 0 待处理, 1 已接受, 2 已拒绝, 3 已退单
		private int status;
		private String buy_num;
		private String total_money;
		private BuyerInfoEntity buyer_info;
		private List<ProductsEntity> products;
		// 倒计时 (秒), 客户端计算
		private transient int countdown;

		public String getOrder_no() {
			return order_no;
		}

		/**
		 * The value is in seconds, so multiply by 1000 before building a java.util.Date from it.
		 */
		public long getOrder_time() {
			return order_time;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public int getCountdown() {
			return countdown;
		}

		public void setCountdown(int countdown) {
			this.countdown = countdown;
		}

		public String getBuy_num() {
			return buy_num;
		}

		public String getTotal_money() {
			return total_money;
		}

		public BuyerInfoEntity getBuyer_info() {
			return buyer_info;
		}

		public List<ProductsEntity> getProducts() {
			return products;
		}

		public static class BuyerInfoEntity {
			private String name;
			private String phone;
			private String address;
			// 到达时间 (秒)
			private long arrive_time;

			public String getName() {
				return name;
			}

			public String getPhone() {
				return phone;
			}

			public String getAddress() {
				return address;
			}

			public long getArrive_time() {
				return arrive_time;
			}
		}

		public static class ProductsEntity {
			private String title;
			private String buy_num;
			private String price;

			public String getTitle() {
				return title;
			}

			public String getBuy_num() {
				return buy_num;
			}

			public String getPrice() {
				return price;
			}
		}
	}
}
