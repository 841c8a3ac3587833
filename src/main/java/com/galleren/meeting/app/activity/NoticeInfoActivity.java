/*
 * Shows one notice chosen by the "index" extra, read from the static NoticeListActivity.list. That
 * list must still hold the item at this position. The text views are filled only in
 * onServiceConnected, through initData.
 */
package com.galleren.meeting.app.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.util.DateTimeUtils;
import com.galleren.meeting.app.vo.NoticeVo;

/**
 * 公告
 */
public class NoticeInfoActivity extends BaseActivity {

	private TextView noticeInfoText;
	private TextView sendPerson;
	private TextView sendTime;
	private NoticeVo vo;
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_info);
		index = getIntent().getIntExtra("index", 0);
		// The index defaults to 0 when the extra is missing. It is looked up directly in the
		// shared list, so the list must not have been cleared or reordered since the click.
		vo = NoticeListActivity.list.get(index);

		noticeInfoText = (TextView) findViewById(R.id.notice_info_text);
		sendPerson = (TextView) findViewById(R.id.send_person);
		sendTime = (TextView) findViewById(R.id.send_time);

	}
	
	public void initData(){
		if(vo != null){
			noticeInfoText.setText(vo.getContent());
			sendPerson.setText("发送人: 管理员");
			// The sender line is always the fixed administrator label. The time comes from
			// DateTimeUtils.trimToMinutes applied to the notice's createTime.
			sendTime.setText("发送时间: " + DateTimeUtils.trimToMinutes(vo.getCreateTime()));
		}
	}

	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();		
		initData();

	}

}
