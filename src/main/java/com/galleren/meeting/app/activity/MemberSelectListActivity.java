/*
 * Lets the user pick meeting members from a paged list and sends the choice back by broadcast.
 * onCreate reads the incoming SelectMemberVo and seeds the static selectMemberMap.
 * onServiceConnected loads the meeting, builds the adapter, fetches the first page and the member
 * ids, and the meeting loaded there is needed by the search click and both sure methods. Paging,
 * list refreshes and progress handling go through numbered handler messages. The map is keyed by
 * phone, and its meaning flips with the select-all box: when that box is checked its entries are
 * exclusions, otherwise they are the chosen members.
 */
package com.galleren.meeting.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galleren.meeting.app.MainActivity;
import com.galleren.meeting.app.R;
import com.galleren.meeting.app.interfaces.IDownloadedListener;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.provider.LocalDbHandler;
import com.galleren.meeting.app.util.Constants;
import com.galleren.meeting.app.util.PrefHelper;
import com.galleren.meeting.app.view.MyListView;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.app.vo.MeetingMemberVo;
import com.galleren.meeting.app.vo.MeetingVo;
import com.galleren.meeting.app.vo.SelectMemberVo;
import com.galleren.meeting.app.vo.UserVo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MemberSelectListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private MemberSelectListAdapter adapter;
	/**
	 * Backing list shared with the adapter; initMember and initMemberByDB only append to it, so
	 * rows accumulate across pages.
	 */
	private List<MeetingMemberVo> list = new ArrayList<MeetingMemberVo>();
	/**
	 * Rows read from the local database; its size is the offset for the next database page.
	 */
	private List<MeetingMemberVo> temporaryList = new ArrayList<MeetingMemberVo>();
	private int id;
	private int groupId;
	private MeetingVo vo;
	private MyListView listView;
	/**
	 * Becomes false on an empty page, a failed request or onDestroy, and message 0 then stops
	 * fetching further pages.
	 */
	private boolean hasMembers = true;
	private TextView noMemberListText;
	private TextView top_name;
	/**
	 * Server paging offset. It grows by the raw page size before hidden-name rows are filtered
	 * out, so it stays aligned with the server: a page of 10 with 3 hidden rows adds 10 here but
	 * only 7 rows to list.
	 */
	private int index = 0;
	private ProgressDialog progress;
	private boolean isLoading = false;
	// 默认未全选
	private CheckBox allSelect;
	/**
	 * Static carrier of the selection in and out of this screen; the launching intent must supply
	 * it, because onCreate reads isAllSelect from it at once.
	 */
	public static SelectMemberVo selectMemberVo;
	/**
	 * Replaced by the list from queryMemberIds on success; otherwise the empty list is what sure
	 * passes on.
	 */
	private List<Integer> ids = new LinkedList<Integer>();
	/**
	 * 选中的人集合
	 */
	public static Map<String, MeetingMemberVo> selectMemberMap = new HashMap<String, MeetingMemberVo>();
	// 第一次进入该界面的显示内容
	private TextView selectNameText;

	private TextView sure_text;
	/**
	 * Only changes the confirm label between the start and confirm wording.
	 */
	private boolean isCallFirst;
	private LinearLayout searchLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_select_member);
		listView = (MyListView) findViewById(R.id.member_list);
		id = getIntent().getIntExtra(ID_KEY, -1);
		groupId = getIntent().getIntExtra("groupId", -1);
		top_name = (TextView) findViewById(R.id.top_name);
		selectNameText = (TextView) findViewById(R.id.select_name);
		sure_text = (TextView) findViewById(R.id.sure_text);
		allSelect = (CheckBox) findViewById(R.id.select_member_check_all);
		isCallFirst = getIntent().getBooleanExtra("CallFirst", false);
		selectMemberVo = (SelectMemberVo) getIntent().getSerializableExtra(
				"irdc.ex03_10.seralizableKey");
		if (selectMemberVo.isAllSelect()) {
			allSelect.setChecked(true);
		}
		// The map is static and outlives earlier instances, so it is emptied before the incoming
		// selection is copied in.
		selectMemberMap.clear();
		if (selectMemberVo.getSelectMemberMap() != null) {
			selectMemberMap.putAll(selectMemberVo.getSelectMemberMap());
			// 显示
			setTextView();
		}

		// Toggling select-all drops every entry, because an entry that meant inclusion would mean
		// exclusion after the flip, and the reverse.
		allSelect
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// 如果适配器为空 就是没有数据 就返回 不做任何处理
						if (adapter == null) {
							return;
						}
						// 全选属性切换，两者都需要将之前改变的状态恢复，否则当再次改变是状态就会混乱
						selectMemberMap.clear();
						setTextView();
						// 刷新数据
						adapter.notifyDataSetChanged();

					}
				});
		String topname = getIntent().getStringExtra("moduleName");

		if (topname != null) {
			// An empty module name falls back to the default title.
			if (topname.equals(""))
				topname = "参会人员";
			// Names longer than 8 characters keep their first 7 plus "...": a 10-character name
			// shows 7 characters and the ellipsis, while an 8-character name is shown whole.
			topname = topname.length() > 8 ? topname.subSequence(0, 7) + "..."
					: topname;
			top_name.setText(topname);
		}
		searchLayout= (LinearLayout) findViewById(R.id.meeting_list_search_layout);
		searchLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MemberSelectListActivity.this,MeetingMemberListSearchActivity.class);
				// Reads vo, which is only assigned in onServiceConnected.
				intent.putExtra(ID_KEY, vo.getId());
				intent.putExtra("webId", vo.getWebId());
				// Passes the current selection mode so the search screen can interpret rows the
				// same way.
				intent.putExtra("isAllSelect", allSelect.isChecked());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-renders rows and the summary from the static map when the screen returns to the
		// front.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			setTextView();
		}
	}

	public void initView() {

		listView.setOnItemClickListener(this);
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			public void onRefresh() {
				// Pull-to-refresh only closes its header; it does not reload anything.
				listView.onRefreshComplete();
			}
		});
		listView.setOnLastItemVisibleListener(new MyListView.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Scrolling to the bottom requests the next page through message 0; the isLoading
				// check avoids queueing while a request is in flight.
				if (!isLoading)
					handler.sendEmptyMessage(0);
			}
		});
		noMemberListText = (TextView) findViewById(R.id.no_member_list_text);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a pending message 0 from starting another fetch.
		hasMembers = false;
	}

	@Override
	public void topBak(View v) {
		// Back sends the result with "return" set to true and no summary text, unlike the confirm
		// path.
		sure(v, true);
	}

	@Override
	protected void onServiceConnected() {
		// vo must be loaded first, because initMember and queryMemberIds both read its web id;
		// initView runs before the adapter is attached.
		vo = mService.getDB().queryMeetingById(id);
		initView();
		adapter = new MemberSelectListAdapter(this, list, mService.getPhone());
		listView.setAdapter(adapter);
		adapter.setLocalDbHandler(mService.getDB());
		initMember();
		mService.queryMemberIds(vo.getWebId(), new IResponseListener() {
			
			@Override
			public void onResponse(GeneralResult gr) {
				if(gr.getResult()== 0){
					ids = (List<Integer>) gr.getEntity();
				}
			}
		});
	}

	public void initMember() {
		// isLoading is the in-flight guard. It is cleared in the callback whether the request
		// succeeded or not.
		if (!isLoading) {
			isLoading = true;
			progress = ProgressDialog.show(this, "", "正在加载,请稍候...");
			mService.getMembersByMeeting(vo.getWebId(), groupId, index,
					new IResponseListener() {
						@Override
						public void onResponse(GeneralResult gr) {
							// Message 3 closes the progress dialog whether the request succeeded
							// or not.
							handler.sendEmptyMessage(3);
							isLoading = false;
							if (gr.getResult() == 0) {
								Object obj = gr.getEntity();
								if (obj instanceof List<?>) {
									List<MeetingMemberVo> listVo = (List<MeetingMemberVo>) obj;
									index += listVo.size();
									if (listVo.size() > 0
											&& handler != null) {
										// 去除不显示姓名的条目
										for (int i = 0; i < listVo.size(); i++) {
											MeetingMemberVo memberVo = listVo.get(i);
											if (memberVo.getIsShowName() == 0) {
												listVo.remove(i);
												i--;
											}
										}
										list.addAll(listVo);
										// Starts fetching profiles for members not yet known
										// locally, then message 1 redraws the list.
										synUsers(listVo);
										handler.sendEmptyMessage(1);
									} else {
										// An empty page marks the end of the data, so later
										// scrolls fetch nothing.
										hasMembers = false;
									}

								}
							} else {
								Toast.makeText(
										MemberSelectListActivity.this
												.getApplicationContext(),
										"同步与会人员失败!", Toast.LENGTH_SHORT).show();
								hasMembers = false;
							}
							// Message 2 shows the empty-list text only if nothing was loaded at
							// all.
							handler.sendEmptyMessage(2);
						}
					});
		}
	}

	/**
	 * Reads the next 10 local members, starting at the number already read; it does not drop
	 * hidden-name rows or advance index the way initMember does.
	 */
	public void initMemberByDB() {
		if (mService != null) {
			List<MeetingMemberVo> memberLists = mService.getDB()
					.queryMembersByGroupId(vo.getWebId(), groupId,
							temporaryList.size(), 10);
			temporaryList.addAll(memberLists);
			list.addAll(memberLists);
			handler.sendEmptyMessage(1);
			synUsers(memberLists);
		}
	}

	/**
	 * Collects the phones with no local user record into one pipe-terminated string, for example
	 * "a|b|" for two unknown members, and queries them in one request; an all-known page sends
	 * nothing.
	 */
	public void synUsers(List<MeetingMemberVo> memberLists) {
		String phones = "";
		for (int i = 0; i < memberLists.size(); i++) {
			UserVo user = mService.getDB().queryUserSubAccount(
					memberLists.get(i).getPhone());
			if (user == null) {
				phones += memberLists.get(i).getPhone() + "|";
			}
		}
		if (phones.length() > 0) {
			mService.queryUserSubAccount(phones, null, new IResponseListener() {

				@Override
				public void onResponse(GeneralResult gr) {
					if (gr.getResult() == 0) {
						final List<UserVo> list = (List<UserVo>) gr
								.getEntity();
						if (list.size() > 0 && handler != null) {
							// Redraws the rows, then queues the portrait downloads on the
							// handler's thread.
							handler.sendEmptyMessage(1);
							handler.post(new Runnable() {

								@Override
								public void run() {
									synUserImage(list);
								}
							});
						}
					}
				}
			});
		}
	}

	/**
	 * Downloads each non-empty portrait file missing from the fixed download directory; each
	 * finished download triggers a list redraw so the row can show the image.
	 */
	public void synUserImage(List<UserVo> users) {
		for (int i = 0; i < users.size(); i++) {
			UserVo user = users.get(i);
			if (user != null
					&& !TextUtils.isEmpty(user.getPortraitFileStoreName())) {
				File logo = new File("/mnt/sdcard/jshb/meeting_download",
						user.getPortraitFileStoreName());
				if (!logo.exists()) {
					mService.downloadFile(user.getPortraitFileStoreName(),
							null, new IDownloadedListener() {
								@Override
								public void onReady(File file) {
									handler.sendEmptyMessage(1);
								}
							}, null);
				}
			}
		}
	}

	/**
	 * Message codes: 0 loads the next page, 1 redraws rows and hides the empty text, 2 shows the
	 * empty text if the list is empty, 3 closes the progress dialog, 4 loads the next page from
	 * the local database.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (hasMembers)
					initMember();
				break;
			case 1:
				if (adapter != null) {
					noMemberListText.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				}
				break;
			case 2:
				if (list.size() < 1) {
					noMemberListText.setVisibility(View.VISIBLE);
				}
				break;
			case 3:
				if (progress != null) {
					progress.dismiss();
					progress = null;
				}
				break;
			case 4:
				initMemberByDB();
				break;
			default:
				break;
			}
		}
	};

	public class MemberSelectListAdapter extends ArrayAdapter<MeetingMemberVo> {

		private List<MeetingMemberVo> lists;
		/**
		 * One holder field is reused for every row; getView reassigns it before use.
		 */
		private ViewHolder viewHolder;
		private Context context;

		private class ViewHolder {
			private ImageView memberImg;
			private TextView name;
			private TextView postion;
			private TextView orgname;
			private CheckBox checkBox;
		}

		public MemberSelectListAdapter(Context context,
				List<MeetingMemberVo> object, String phone) {
			super(context, 0, object);
			this.lists = object;
			this.context = context;
		}

		/**
		 * True only when the sub account, sub token, VoIP id and VoIP password preferences are all
		 * non-empty.
		 */
		public boolean initVoIp(Context context) {
			String subAccount = PrefHelper.getStringValue(context,
					Constants.Sub_Account);
			String subToken = PrefHelper.getStringValue(context,
					Constants.Sub_Token);
			String voipId = PrefHelper
					.getStringValue(context, Constants.VoIP_ID);
			String voipPwd = PrefHelper.getStringValue(context,
					Constants.VoIP_PWD);
			return !(TextUtils.isEmpty(subAccount)
					|| TextUtils.isEmpty(subToken)
					|| TextUtils.isEmpty(voipId) || TextUtils.isEmpty(voipPwd));
		}

		private LocalDbHandler db;

		/**
		 * Must be called before rows are drawn, since getView looks up each portrait through this
		 * handler.
		 */
		public void setLocalDbHandler(LocalDbHandler db) {
			this.db = db;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.member_select_item, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.memberImg = (ImageView) convertView
						.findViewById(R.id.group_member_img);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.member_name);
				viewHolder.postion = (TextView) convertView
						.findViewById(R.id.member_position);
				viewHolder.orgname = (TextView) convertView
						.findViewById(R.id.member_orgname);
				viewHolder.checkBox = (CheckBox) convertView
						.findViewById(R.id.select_member_check);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final MeetingMemberVo memberVo = lists.get(position);
			viewHolder.memberImg.setTag(memberVo);
			viewHolder.name.setText("  " + memberVo.getRealname());
			// Shows the position in brackets only when it is not the empty string.
			viewHolder.postion.setText(memberVo.getPosition().equals("") ? ""
					: ("  [" + memberVo.getPosition() + "]"));
			viewHolder.orgname.setText("  " + memberVo.getOrgName());

			final String phone = memberVo.getPhone();

			// 先清楚 监听 再设置状态

			viewHolder.checkBox.setOnCheckedChangeListener(null);

			// 如果是全选状态 就选中 否则就要根据map的数据设置选中状态
			if (allSelect.isChecked()) {
				// 在记忆数据中查看是否有该号码的人 如果有 说明反选加入了
				if (selectMemberMap.get(memberVo.getPhone()) != null) {
					viewHolder.checkBox.setChecked(false);
				} else {
					// 否则用户就不想要反选 就选中
					viewHolder.checkBox.setChecked(true);
				}
			} else {

				// 判断如果在记忆中没有查到该用户 就改变选中状态
				if (selectMemberMap.get(memberVo.getPhone()) == null) {
					viewHolder.checkBox.setChecked(false);
				} else {
					viewHolder.checkBox.setChecked(true);
				}

			}

			// The listener captures this row's phone and member, so a recycled view always updates
			// the entry for the row now shown.
			viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						if (allSelect.isChecked()) {// 如果是全选状态，则选中就需要将之前反选删掉
							selectMemberMap.remove(phone);
						} else {
							selectMemberMap.put(phone, memberVo);
						}
					} else {
						if (allSelect.isChecked()) {// 如果是全选采取单机就反选加数据
							selectMemberMap.put(phone, memberVo);

						} else {// 否则就是需要取消 直接删掉就行
							selectMemberMap.remove(phone);
						}
					}

					setTextView();
				}
			});

			viewHolder.checkBox.setTag(memberVo.getPhone());
			try {
				viewHolder.memberImg
						.setImageResource(R.drawable.member_icon_friends);
				// Each row starts with the default icon and switches to the downloaded portrait
				// only if the file is already on disk; any lookup error is logged and the default
				// icon stays.
				UserVo user = db.queryUserSubAccount(memberVo.getPhone());
				if (user != null) {
					if (!TextUtils.isEmpty(user.getPortraitFileStoreName())) {
						File logo = new File("/mnt/sdcard/jshb/meeting_download", user
								.getPortraitFileStoreName());
						if (logo.exists()) {
							MainActivity.imageLoader
									.displayImage("file://"
											+ logo.getAbsolutePath(),
											viewHolder.memberImg,
											MainActivity.options,
											MainActivity.animateFirstListener);
						}
					}
				}
			} catch (Exception e) {
				Log.v("Meeting", "syn member error" + e.getMessage());
			}
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, // 查看参会人信息详情
			long id) {
		// 列表带有下拉刷新头部，位置需减一
		position -= 1;
		// Taps on the header or outside the data are ignored.
		if (position < 0 || position >= list.size()) {
			return;
		}
		final MeetingMemberVo memberVo = list.get(position);
		if (memberVo != null) {
			Intent intent = new Intent(this, MeetingMemberInfoActivity.class);
			intent.putExtra("name", memberVo.getRealname());
			intent.putExtra("phone", memberVo.getPhone());
			intent.putExtra("postion", memberVo.getPosition());
			intent.putExtra("gender", memberVo.getGender());
			intent.putExtra("isShowPhone", memberVo.getIsShowPhone());
			intent.putExtra("OrgName", memberVo.getOrgName());
			startActivity(intent);
		}
	}

	/**
	 * 操作文本框内容
	 */
	public void setTextView() {
		// 确定名字
		String names = "";
		// Joins the selected names with "、" and then drops the trailing separator: entries A and B
		// give "A、B".
		Iterator<String> it = selectMemberMap.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			MeetingMemberVo value = selectMemberMap.get(key);
			names = names + value.getRealname() + "、";
		}

		if (names.length() > 1) {
			names = names.substring(0, names.length() - 1);
		}
		// In select-all mode the summary reads as select-all rather than listing names, because
		// the map then holds exclusions.
		if (allSelect.isChecked()) {
			selectNameText.setText("全选");
			if (isCallFirst) {
				sure_text.setText("开始(全选)");
			} else {
				sure_text.setText("确定(全选)");
			}
		} else {
			selectNameText.setText(names);
			if (isCallFirst) {
				// The count is the number of chosen members, since the map holds inclusions in
				// this mode.
				sure_text.setText("开始(" + selectMemberMap.size() + ")");
			} else {
				sure_text.setText("确定(" + selectMemberMap.size() + ")");
			}
		}
	}

	
	/**
	 * 返回 发送广播 并设置返回值
	 * 
	 * @param v
	 * @param flag
	 */
	public void sure(View v, boolean flag) {
		// 设置选中人数组
		selectMemberVo.setMeetingId(vo.getWebId());
		selectMemberVo.setSelectMemberMap(selectMemberMap);
		selectMemberVo.setAllSelect(allSelect.isChecked());
		selectMemberVo.setMemberCount(vo.getMemberCount());
		selectMemberVo.setIds(ids);
		Intent intent = new Intent();
		intent.setAction("com.galleren.meeting.app.activity.select_member_bak");
		// Same extra key that onCreate reads, so the receiver gets the object back under the key
		// it was sent with.
		intent.putExtra("irdc.ex03_10.seralizableKey", selectMemberVo);
		intent.putExtra("return", flag);
		sendBroadcast(intent);
		finish();
	}

	// 确定操作
	public void sure(View v) {
		// 设置选中人数组
		selectMemberVo.setMeetingId(vo.getWebId());
		selectMemberVo.setSelectMemberMap(selectMemberMap);
		selectMemberVo.setAllSelect(allSelect.isChecked());
		selectMemberVo.setMemberCount(vo.getMemberCount());
		selectMemberVo.setIds(ids);
		String names = "";
		if (allSelect.isChecked()) {
			// Only the first 5 loaded rows are checked, and excluded members among them are
			// skipped, so excluding 2 of the first 5 yields 3 names.
			for (int i = 0; i < list.size(); i++) {
				if (i < 5
						&& selectMemberMap.get(list.get(i).getPhone()) == null) {
					names = names + list.get(i).getRealname() + "、";
				}
			}
			// 去除尾部顿号

			if (names.length() > 1) {
				names = names.substring(0, names.length() - 1);
			}

		}
		// The text stays empty unless select-all is checked.
		selectMemberVo.setText(names);

		Intent intent = new Intent();
		intent.setAction("com.galleren.meeting.app.activity.select_member_bak");

		intent.putExtra("irdc.ex03_10.seralizableKey", selectMemberVo);
		intent.putExtra("return", false);
		sendBroadcast(intent);
		finish();
	}
	
	public static final String ID_KEY = "id";
	String TAG = "MemberSelectListActivity";
}
