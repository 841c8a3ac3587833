/*
 * A no-op IResponseListener for callers that must pass a listener but ignore the GeneralResult.
 */
package com.galleren.meeting.app.interfaces.impl;

import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.vo.GeneralResult;

public class DefaultResponseListener implements IResponseListener {

	@Override
	public void onResponse(GeneralResult gr) {
	}

}
