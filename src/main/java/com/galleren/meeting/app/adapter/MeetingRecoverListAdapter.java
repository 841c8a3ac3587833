/*
 * Lists meetings that can be restored and lets the user restore each one from its row. getView
 * binds a row to a MeetingVo, and the row's button opens a confirm dialog. The dialog's confirm
 * button shows a progress dialog and asks the IAppManager service to unhide the meeting by its web
 * id. The response listener dismisses the progress dialog through the handler, then on success
 * removes the item from the backing list and refreshes. setAppManager must be called before any
 * confirm is tapped, since mService is used there without a null check.
 */
package com.galleren.meeting.app.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.interfaces.IAppManager;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.app.vo.MeetingVo;

import java.util.List;

public class MeetingRecoverListAdapter extends ArrayAdapter<MeetingVo>{

	
	private IAppManager mService;
	private List<MeetingVo> vos;
	private Context context;
	private ProgressDialog progress;
	
	
	
	/**
	 * Message 0 dismisses the shared progress dialog and clears the field. The handler runs on the
	 * looper of the thread that created the adapter, so the response callback can request the
	 * dismissal from whatever thread it runs on.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case 0:
				// 取消进度框的显示
				if(progress!=null){
					progress.dismiss();
					progress=null;
				}
				break;
			}
		}
	};

	public MeetingRecoverListAdapter(Context context, List<MeetingVo> objects) {
		super(context, 0, objects);
		// The same list is handed to ArrayAdapter, so removing from vos in the restore callback
		// changes what the list view shows.
		this.vos = objects;
		this.context = context;
	}
	// 设置服务
	public void setAppManager(IAppManager appManager) {
		mService = appManager;
	}
	

	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final MeetingVo vo = vos.get(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.meeting_recover_list_row, parent, false);

			viewHolder = new ViewHolder();

			viewHolder.nameTextView = (TextView) convertView
					.findViewById(R.id.meeting_name);
			
			viewHolder.recover=(Button) convertView.findViewById(R.id.meeting_recover_btn);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.nameTextView.setText(vo.getMeetingName());
		
		// A new listener is set on each bind because a recycled row would otherwise keep the
		// listener, and so the vo and position, of an earlier item.
		viewHolder.recover.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				final AlertDialog  dialog= new AlertDialog.Builder(
						context).create();
				dialog.show();
				dialog.getWindow().setContentView(R.layout.start_meeting_showdialog);

				dialog.getWindow().findViewById(
						R.id.dismiss_btn).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						dialog.dismiss();
					}
				});

				dialog.getWindow().findViewById(
						R.id.greet_btn).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								progress = ProgressDialog.show(MeetingRecoverListAdapter.this.context, "",
										"正在操作,请稍候...");
								// 请求服务器恢复会议
								mService.unhideMeeting(vo.getWebId(), new IResponseListener() {
									
									@Override
									public void onResponse(GeneralResult gr) {

										handler.sendEmptyMessage(0);

										int result = gr.getResult();// 服务器返回0表示成功，其他表示出现错误
										if (result == 0) { 
											Toast.makeText(
													MeetingRecoverListAdapter.this.context,
													"成功恢复...",
													1000).show();
											// Removing from vos and calling notifyDataSetChanged
											// redraws the list without the restored meeting; for
											// example, restoring position 2 of 5 items leaves 4
											// rows.
											vos.remove(position);
											notifyDataSetChanged();
										} else {
											Toast.makeText(
													MeetingRecoverListAdapter.this.context,
													"恢复失败..." + gr.getReason(), 1000).show();
										}
									}
									
								});
								dialog.dismiss();
							}
						});

				((TextView) dialog.getWindow().findViewById(
						R.id.textValue)).setText("是否恢复到列表?");
				dialog.setCancelable(false);
			}
		});

		return convertView;
	}

	class ViewHolder {
		public TextView nameTextView;
		private Button recover;
	}
}
