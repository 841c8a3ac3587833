/*
 * Plain Serializable holder for one phone contact, filled through setters; nothing here reads the
 * device's contacts.
 */
package com.galleren.meeting.app.vo;

import java.io.Serializable;

/**
 * 手机通讯录联系人
 */
public class MobileContactVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String phone;
	/** 拼音首字母 */
	private String sortLetters;
	/**
	 * Boxed, so it can be null, and unboxing a null into a long throws NullPointerException.
	 */
	private Long photoId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public Long getPhotoId() {
		return photoId;
	}

	public void setPhotoId(Long photoId) {
		this.photoId = photoId;
	}
}
