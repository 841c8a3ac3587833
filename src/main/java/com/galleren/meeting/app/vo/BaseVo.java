/*
 * Abstract serializable base; subclasses must build themselves from a JSON string.
 */
package com.galleren.meeting.app.vo;

import java.io.Serializable;

public abstract class BaseVo implements Serializable {
	
	public abstract BaseVo parseJson(String json);
}
