/*
 * Lists meetings returned by the service's queryInvisibleMeeting call, twenty per request, and
 * loads more as the user scrolls. init runs once the service is bound: it attaches the adapter,
 * registers the last-item listener and fetches the first page from 0. Each later page starts from
 * getMinId, the webId of the last loaded meeting, and its rows are appended to list, which the
 * adapter shares. isLoading keeps scroll loads from overlapping, and hasMeeting stops them after
 * an empty page. Handler message 0 closes the progress dialog, and message 1 refreshes the list or
 * shows the empty text.
 */
package com.galleren.meeting.app.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.adapter.MeetingRecoverListAdapter;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.view.MyListView;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.app.vo.MeetingVo;

import java.util.ArrayList;
import java.util.List;

public class MeetingRecoverActivity extends BaseActivity{
	
	private MeetingRecoverListAdapter adapter;
	
	private MyListView listView;
	
	private TextView no_member_list_text;
	
	private ProgressDialog progress;
	
	private List<MeetingVo> list = new ArrayList<MeetingVo>();
	
	private boolean isLoading = false;
	
	private boolean hasMeeting = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_recover_activity);
		listView = (MyListView) findViewById(R.id.meeting_list);
		no_member_list_text = (TextView) findViewById(R.id.no_member_list_text);
	}
	
	public void init(){
		adapter = new MeetingRecoverListAdapter(MeetingRecoverActivity.this,list);
		adapter.setAppManager(mService);
		listView.setAdapter(adapter);
		listView.setOnLastItemVisibleListener(new MyListView.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// The background step is empty, so the checks and the new request run in
				// onPostExecute on the UI thread.
				new AsyncTask<Void, Void, Void>(){
					@Override
					protected Void doInBackground(Void... params) {
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						// load the next page unless a load is running or nothing is left
						if(isLoading==false&&hasMeeting){
							isLoading = true;
							progress = ProgressDialog.show(MeetingRecoverActivity.this, "", "正在加载,请稍候...");
							mService.queryInvisibleMeeting(getMinId(),20, new IResponseListener(){
								@Override
								public void onResponse(GeneralResult gr) {
									isLoading = false;
									handler.sendEmptyMessage(0);
									handler.sendEmptyMessage(1);
									if (gr.getResult() == 0) {
										List<MeetingVo> meetinglist = (List<MeetingVo>) gr.getEntity();
										if(meetinglist.size()==0){
											hasMeeting = false;
										}
										list.addAll(meetinglist);
									}
									// This refresh comes after addAll, so the appended rows are
									// drawn.
									handler.sendEmptyMessage(1);
								}
							});
						}
					}
				}.execute();
			}
		});
		progress = ProgressDialog.show(MeetingRecoverActivity.this, "", "正在加载,请稍候...");
		// The first page starts from 0, the same value getMinId gives for an empty list.
		mService.queryInvisibleMeeting(0,20, new IResponseListener(){
			@Override
			public void onResponse(GeneralResult gr) {
				handler.sendEmptyMessage(0);
				handler.sendEmptyMessage(1);
				if (gr.getResult() == 0) {
					List<MeetingVo> meetinglist = (List<MeetingVo>) gr.getEntity();
					if(meetinglist.size()==0){
						hasMeeting = false;
					}
					list.addAll(meetinglist);
				}
				handler.sendEmptyMessage(1);
			}
		});
	}
	
	
	/**
	 * Returns the webId of the last meeting in list, or 0 when list is empty. With three meetings
	 * whose last has webId 37, the next page is requested from 37.
	 */
	public int getMinId(){
		int id = 0;
		if(list.size()>0){
			MeetingVo meetingVo = list.get(list.size()-1);
			id = meetingVo.getWebId();
		}
		return id;
	}
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if(progress!=null){
					progress.dismiss();
					progress = null;
				}
				break;
			case 1:
				// An empty list shows the no-meeting text instead of refreshing the adapter.
				if(list.size()==0){
					no_member_list_text.setVisibility(View.VISIBLE);
				}else{
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
		init();
	}
}
