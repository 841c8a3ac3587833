/*
 * Holds one promotion notice decoded from a server JSON object; parseJson fills the fields in
 * place and returns the same instance, so it can be chained after the constructor.
 */
package com.galleren.meeting.app.vo;

import org.json.JSONObject;

/**
 * 优惠活动
 */
public class PromotionVo {
	private int promotionId;
	private String promotionTitle;
	private String promotionContent;
	private int isDelete;
	private int isReaded;

	/**
	 * A missing key becomes 0 or the empty string through optInt and optString. isReaded is never
	 * read from the JSON, so it keeps whatever setIsReaded last stored, which is 0 on a new
	 * instance.
	 */
	public PromotionVo parseJson(JSONObject obj) {
		promotionId = obj.optInt("promotionId");
		promotionTitle = obj.optString("promotionTitle");
		promotionContent = obj.optString("promotionContent");
		isDelete = obj.optInt("isDelete");
		return this;
	}

	public int getPromotionId() {
		return promotionId;
	}

	public void setPromotionId(int promotionId) {
		this.promotionId = promotionId;
	}

	public String getPromotionTitle() {
		return promotionTitle;
	}

	public void setPromotionTitle(String promotionTitle) {
		this.promotionTitle = promotionTitle;
	}

	public String getPromotionContent() {
		return promotionContent;
	}

	public void setPromotionContent(String promotionContent) {
		this.promotionContent = promotionContent;
	}

	public int getIsDelete() {
		return isDelete;
	}

	public int getIsReaded() {
		return isReaded;
	}

	public void setIsReaded(int isReaded) {
		this.isReaded = isReaded;
	}
}
