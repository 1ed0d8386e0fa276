/*
 * Serializable bean describing one coupon: product image URL, title, price, buy and use times,
 * cash-back and code state. All of these are held as unparsed strings with plain getters and
 * setters. It implements GrouponModel so it can be passed around wherever that model type is
 * expected.
 */
package com.valdanor.groupon.utils;

import com.valdanor.groupon.models.GrouponModel;

import java.io.Serializable;

/**
 * 封装优惠券模型（商品图片，标题，价格，购买时间等）
 */
public class ImageAndText implements Serializable,GrouponModel{
	/**
	 * Fixed version id; changing it makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String id;				
  private String imageUrl;		//商品图片地址
	private String title;				//优惠券标题
	/**
	 * Kept as text, so no numeric formatting or arithmetic happens here.
	 */
	private String price;
	private String buyTime;			//购买时间
	private String useTime;			//使用时间
	private String reback;			//返现
	private String state;				//消费码状态
	 public String getBuyTime() {
		return buyTime;
	}
	public String getId() {
		return id;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public String getPrice() {
		return price;
	}
	public String getReback() {
		return reback;
	}
	public String getState() {
		return state;
	}
	public String getTitle() {
		return title;
	}
	public String getUseTime() {
		return useTime;
	}
	public void setBuyTime(String buyTime) {
		this.buyTime = buyTime;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public void setReback(String reback) {
		this.reback = reback;
	}
	public void setState(String state) {
		this.state = state;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setUseTime(String useTime) {
		this.useTime = useTime;
	}
	
}
