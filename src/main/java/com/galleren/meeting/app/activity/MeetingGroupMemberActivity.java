/*
 * Lists the groups of one meeting. This activity binds MessageService itself in onCreate and
 * unbinds in onDestroy. The connection callback stores the service and calls onServiceConnected,
 * which starts SearchGroupArray. That task requests the user's meeting groups; its listener stores
 * them in meetingGroupList and posts message 0. The handler then calls initialData, which builds
 * the list adapter and sends a second request whose first group id is saved to preferences.
 */
package com.galleren.meeting.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.adapter.GroupListAdapter;
import com.galleren.meeting.app.interfaces.IAppManager;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.provider.LocalDbHandler;
import com.galleren.meeting.app.service.MessageService;
import com.galleren.meeting.app.util.Constants;
import com.galleren.meeting.app.util.PrefHelper;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.app.vo.MeetingGroupVo;
import com.galleren.meeting.app.vo.MeetingVo;

import java.util.ArrayList;
import java.util.List;

public class MeetingGroupMemberActivity extends Activity implements
		AdapterView.OnItemClickListener {
	public static final String TOP_KEY = "topText";
	/**
	 * Names the intent extra that carries the meeting's local id, read in onCreate.
	 */
	public static final String ID_KEY = "id";
	private int id = -1;
	private TextView noGroupText;
	private ListView groupList;
	private GroupListAdapter adapter;
	protected IAppManager mService;
	protected LocalDbHandler dbHandler;
	private List<MeetingGroupVo> meetingGroupList = new ArrayList<MeetingGroupVo>();
	private MeetingVo vo;
	private TextView top_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_group_member);
		
		id = getIntent().getIntExtra(ID_KEY, -1);
		
		initView();
		
		noGroupText = (TextView) this.findViewById(R.id.no_group_list_text);
		dbHandler = new LocalDbHandler(this);
		// vo is loaded before bindService is called, so it is already set when the connection
		// callback starts the search that reads vo.getWebId().
		vo = dbHandler.queryMeetingById(id); 
		
		Intent intent = new Intent(
				"com.galleren.meeting.app.service.MessageService").setPackage(getPackageName());
		// The intent is limited to this app's package. BIND_AUTO_CREATE starts the service if it
		// is not already running.
		bindService(intent, sConn, Context.BIND_AUTO_CREATE);
		
		top_name=(TextView) findViewById(R.id.top_name);
		top_name.setText(getIntent().getStringExtra("moduleName"));
	}

	public void initView(){
		groupList = (ListView) findViewById(R.id.group_list);
	}
	protected void onServiceConnected() {
		new SearchGroupArray(MeetingGroupMemberActivity.this).execute();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinding needs the same sConn instance that was passed to bindService.
		unbindService(sConn);
		dbHandler = null;
	}

	
	public void topBak(View v) {
		this.finish();
	}
	
	public void initialData() {
		// An empty group list leaves the screen unchanged, with noGroupText in its layout state
		// and no adapter set.
		if (meetingGroupList.size() > 0) {
			noGroupText.setVisibility(View.GONE);
			adapter = new GroupListAdapter(this, meetingGroupList,id,-1);
			// The adapter is built from meetingGroupList, which was already fetched. This second
			// request is used only to store the first returned group id under Constants.GROUP_ID.
			mService.getSelfMeetingGroup(vo.getWebId(),
					new IResponseListener() {

						@Override
						public void onResponse(GeneralResult gr) {
							if (gr.getResult() == 0) {
								Object obj = gr.getEntity();
								if (obj instanceof List) {
									
									if (handler != null) {
										
										List<MeetingGroupVo> meetingGroupLists = (List<MeetingGroupVo>) obj;
										
										
										
										// An empty response leaves the previously stored group id
										// in place.
										if(meetingGroupLists.size()>0){
										PrefHelper.setIntValue(getApplicationContext(),
												Constants.GROUP_ID, meetingGroupLists.get(0).getGroupId());
										
										}
										

									}
								}
							}
						}
					});
			groupList.setAdapter(adapter);
			groupList.setOnItemClickListener(this);
		}
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0:
				initialData();
				break;
			}
		}
	};
	
	class SearchGroupArray extends AsyncTask<String, Integer, String> {
		
		private static final String TAG = "CheckCountTask";
		private String result;
		private ProgressDialog dialog;
		private Context context;
		
		public String getResult() {
			return result;
		}
		
		public void setResult(String result) {
			this.result = result;
		}
		
		/**
		 * The dialog is shown in the constructor, which runs on the main thread inside
		 * onServiceConnected. It is closed in onPostExecute once doInBackground returns.
		 */
		public SearchGroupArray(Context ctx) {
			this.context = ctx;
			dialog = new ProgressDialog(context);			
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setCancelable(false);
			dialog.setMessage("请求数据");
			dialog.show();
		}
		

		@Override
		protected void onPostExecute(String result) {
			if (dialog != null)
				dialog.dismiss();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				mService.getSelfMeetingGroup(vo.getWebId(),
						new IResponseListener() {
					
					@Override
					public void onResponse(GeneralResult gr) {
						if (gr.getResult() == 0) {
							Object obj = gr.getEntity();
							if (obj instanceof List) {
								if (handler != null) {
									
									// The whole list field is replaced, not added to, and only the
									// List type is checked before the cast.
									meetingGroupList = (List<MeetingGroupVo>) obj;
									
									handler.sendEmptyMessage(0);
									
								}
							}
						} else {
							Toast.makeText(MeetingGroupMemberActivity.this,
									"获取会议分组失败!", Toast.LENGTH_SHORT).show();
						}
					}
				});
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	
	private ServiceConnection sConn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Cleared when the connection to the service is lost.
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Casting the binder to MessageService.MessageBinder gives access to the service
			// instance. The activity's own onServiceConnected then starts the group search.
			mService = ((MessageService.MessageBinder) service).getService();
			MeetingGroupMemberActivity.this.onServiceConnected();
		}
	};
}
