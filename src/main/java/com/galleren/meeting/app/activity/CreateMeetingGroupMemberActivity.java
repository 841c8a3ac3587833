/*
 * Shows the groups of one meeting, with the user's own group moved to the top. onCreate loads the
 * meeting from the local database by the id extra and binds MessageService. Once the binder
 * arrives, SearchGroupArray requests the meeting's groups. The handler's message 0 then runs
 * initialData, which looks up the user's own group and stores its id in preferences, and message 1
 * runs initList, which reorders the list and attaches the adapter. The service reference, the
 * group list and the handler are shared by these steps, so they only work in that order and only
 * after the service is connected.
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

public class CreateMeetingGroupMemberActivity extends Activity implements
		AdapterView.OnItemClickListener {
	/**
	 * Set when the bind completes and cleared on disconnect. initialData and SearchGroupArray call
	 * it without a null check, so they must run only after onServiceConnected.
	 */
	protected IAppManager mService;
	public static final String ID_KEY = "id";
	public static final String TOP_KEY = "topText";
	protected LocalDbHandler dbHandler;
	/**
	 * Local meeting id from the ID_KEY extra, -1 when the extra is absent. It is used for the
	 * database lookup and is also handed to the adapter.
	 */
	private int id;
	/**
	 * Local meeting record; its web id keys both server requests, so it must be loaded before any
	 * service callback runs.
	 */
	private MeetingVo vo;
	private TextView noGroupText;
	private TextView top_name;
	/**
	 * 分组数据
	 */
	private List<MeetingGroupVo> meetingGroupList = new ArrayList<MeetingGroupVo>();

	private GroupListAdapter adapter;

	private ListView groupList;
	/**
	 * 连接service
	 */
	private ServiceConnection sConn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast requires the bound service to return a MessageService.MessageBinder.
			mService = ((MessageService.MessageBinder) service).getService();
			CreateMeetingGroupMemberActivity.this.onServiceConnected();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_group_member);
		id = getIntent().getIntExtra(ID_KEY, -1);
		initView();
		noGroupText = (TextView) findViewById(R.id.no_group_list_text);
		dbHandler = new LocalDbHandler(this);
		vo = dbHandler.queryMeetingById(id);
		// 启动消息服务
		bindService(new Intent("com.galleren.meeting.app.service.MessageService").setPackage(getPackageName()),
				sConn, BIND_AUTO_CREATE);
		top_name = (TextView) findViewById(R.id.top_name);
		top_name.setText(getIntent().getStringExtra("moduleName"));
	}

	public void initView() {
		groupList = (ListView) findViewById(R.id.group_list);
	}

	protected void onServiceConnected() {
		new SearchGroupArray(this).execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the bindService call in onCreate.
		unbindService(sConn);
		dbHandler = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	public void topBak(View view) {
		finish();
	}

	/**
	 * 初始化分组数据
	 */
	public void initialData() {
		// When the fetch produced no groups, nothing here runs: the no-group text stays as the
		// layout has it and no adapter is attached.
		if (meetingGroupList.size() > 0) {
			noGroupText.setVisibility(View.GONE);
			mService.getSelfMeetingGroup(vo.getWebId(),
					new IResponseListener() {
						@Override
						public void onResponse(GeneralResult gr) {
							if (gr.getResult() == 0) {
								Object obj = gr.getEntity();
								if (obj instanceof List<?>
										&& CreateMeetingGroupMemberActivity.this.handler != null) {
									List<MeetingGroupVo> meetingGroupLists = (List<MeetingGroupVo>) obj;
									if (meetingGroupLists.size() > 0) {
										// Stores the first returned group's id as the user's own
										// group, for initList to read back. An empty result leaves
										// the previously stored value in place.
										PrefHelper.setIntValue(
												getApplicationContext(),
												Constants.GROUP_ID,
												meetingGroupLists.get(0)
														.getGroupId());
									}
									handler.sendEmptyMessage(1);
								}
							} else {
								// A failed lookup still shows the list, using whatever group id is
								// already stored.
								handler.sendEmptyMessage(1);
							}
						}
					});
		}
	}

	/**
	 * Built as a field, so it is tied to the thread that creates the activity. Response callbacks
	 * post 0 and 1 here, so list and view work happens on that thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				initialData();
				break;
			case 1:
				initList();
				break;
			default:
				break;
			}
		};
	};

	public void initList() {
		int ownGroupId = PrefHelper
				.getIntValue(CreateMeetingGroupMemberActivity.this,
						Constants.GROUP_ID);
		// Moves the first matching group to index 0; a stored -1 matches the first group. Breaking
		// right after remove/add keeps the loop index valid. Example: ids [4,7,9] with ownGroupId 7
		// become [7,4,9].
		for (int i = 0; i < meetingGroupList.size(); i++) {
			MeetingGroupVo groupVo = meetingGroupList.get(i);
			if (ownGroupId == -1 || ownGroupId == groupVo.getGroupId()) {
				meetingGroupList.remove(i);
				meetingGroupList.add(0, groupVo);
				break;
			}
		}
		// The adapter receives both the meeting id and the user's own group id, alongside the
		// reordered list.
		adapter = new GroupListAdapter(this, meetingGroupList, id, ownGroupId);
		groupList.setAdapter(adapter);
		groupList.setOnItemClickListener(this);

	}

	/**
	 * Shows a non-cancelable spinner from construction until onPostExecute. It returns a failure
	 * message for onPostExecute to toast only if the request call itself throws; otherwise it
	 * returns null and nothing is toasted.
	 */
	class SearchGroupArray extends AsyncTask<String, Integer, String> {
		private ProgressDialog dialog;
		private String result;
		private static final String TAG = "CheckCountTask";
		private Context context;

		public SearchGroupArray(Context context) {
			this.context = context;
			dialog = new ProgressDialog(this.context);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setCancelable(false);
			dialog.setMessage("请求数据");
			dialog.show();
		}

		protected void onPostExecute(String result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			if (result != null) {
				Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				mService.getMeetingGroups(vo.getWebId(),
						new IResponseListener() {
							@Override
							public void onResponse(GeneralResult gr) {
								if (gr.getResult() == 0) {
									Object obj = gr.getEntity();
									if (obj instanceof List<?>
											&& CreateMeetingGroupMemberActivity.this.handler != null) {
										// Replaces the whole list reference, which initList later
										// reorders in place.
										meetingGroupList = (List<MeetingGroupVo>) obj;
										handler.sendEmptyMessage(0);
									}
								} else {
									Toast.makeText(
											CreateMeetingGroupMemberActivity.this,
											"获取会议分组失败!", Toast.LENGTH_SHORT)
											.show();
								}
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
				return "获取会议分组失败!";
			}
			return null;
		}

		public String getResult() {
			return result;
		}

		public void setResult(String result) {
			this.result = result;
		}
	}
}
