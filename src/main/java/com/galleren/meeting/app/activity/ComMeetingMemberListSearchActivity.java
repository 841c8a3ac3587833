/*
 * Lets the user search friends by name and tick them as meeting members, writing each tick
 * straight into the static selectMemberMap of ComMemberSelectListActivity. Views, adapter and DB
 * handle are wired only once the base activity reports its service connected, so typing cannot
 * start a query before the adapter exists. Each text change clears the rows and, for non-empty
 * text, runs a background friend lookup whose result is shown only if the box still holds that
 * text. In all-select mode the map records the friends left out rather than those picked, and both
 * the row checkboxes and the summary text read it that way.
 */
package com.galleren.meeting.app.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galleren.meeting.app.MainActivity;
import com.galleren.meeting.app.R;
import com.galleren.meeting.app.provider.LocalDbHandler;
import com.galleren.meeting.app.util.Constants;
import com.galleren.meeting.app.util.PrefHelper;
import com.galleren.meeting.app.vo.FriendListVo;
import com.galleren.meeting.app.vo.MeetingMemberVo;
import com.galleren.meeting.app.vo.UserVo;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ComMeetingMemberListSearchActivity extends BaseActivity implements View.OnClickListener {

	public static final String ID_KEY = "id";
	EditText searchEditText;
	Button clearButton, bakButton;
	private ListView listView;
	/**
	 * Backing list handed to the adapter at creation; searches later point this field at each
	 * query result, whose rows are then copied into the adapter's own list.
	 */
	private List<FriendListVo> list = new LinkedList<FriendListVo>();
	private MemberSelectListAdapter adapter;

	private TextView selectNameText;
	/**
	 * When true the map holds exclusions, so a friend absent from it counts as chosen. Set once
	 * from the launching intent in onCreate.
	 */
	private boolean allSelect = false;

	private TextView sure_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.meeting_list_search_activity);
		allSelect = getIntent().getBooleanExtra("isAllSelect", false);

	}

	/**
	 * Called from onServiceConnected because the adapter needs mService's DB for avatar lookups;
	 * the adapter survives repeated connections, but its DB handle is refreshed each time.
	 */
	public void initView() {
		searchEditText = (EditText) findViewById(R.id.searchEditText);
		searchEditText.addTextChangedListener(mTextWatcher);
		clearButton = (Button) findViewById(R.id.button_clear);
		bakButton = (Button) findViewById(R.id.meeting_list_search_bak);
		bakButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.meeting_search_list);
		selectNameText = (TextView) findViewById(R.id.select_name);
		sure_text = (TextView) findViewById(R.id.sure_text);

		if (adapter == null) {
			adapter = new MemberSelectListAdapter(ComMeetingMemberListSearchActivity.this, list);
		}
		adapter.setLocalDbHandler(mService.getDB());
		listView.setAdapter(adapter);
		setTextView();
	}

	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
		initView();
	}

	//查询监听
	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			searchMeetingMember(s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Also runs after the clear button empties the box, which hides that button again.
			if (searchEditText.getText().toString() != null && !searchEditText.getText().toString().equals("")) {
				clearButton.setVisibility(View.VISIBLE);
			} else {
				clearButton.setVisibility(View.INVISIBLE);
			}

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_clear:
			// 点击清除搜索记录
			searchEditText.setText("");
			break;
		case R.id.meeting_list_search_bak:
			// 返回键
			this.finish();
			break;
		}
	}

	//本地数据库查询
	public void searchMeetingMember(final String name) {
		// Rows are emptied at once, so an empty query leaves the list blank and starts no lookup.
		adapter.clear();
		if (!TextUtils.isEmpty(name)) {
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					try {
						// Runs off the UI thread; if the query throws, list keeps its earlier
						// value and onPostExecute still runs.
						list = mService.getDB().queryFriendList(name);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// Back on the UI thread, where the adapter may be changed. The answer to a text
					// the box no longer holds is dropped; the current one replaces the rows.
					if (name.equals(searchEditText.getText().toString())) {
						adapter.clear();
						adapter.addAll(list);
					}
				}
			}.execute();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// Every key, back included, is reported as not consumed.
		return false;
	}

	/**
	 * Closes the screen; choices are already stored in the shared map as each checkbox changes, so
	 * nothing is left to save.
	 */
	public void sureBtn(View view) {
		this.finish();
	}

	/**
	 * Joins the real names from the shared map with 、 and cuts the trailing separator, e.g. two
	 * picks give "A、B、" then "A、B" and the button text 确定(2). In all-select mode both texts show
	 * 全选 whatever the map holds, since there it lists exclusions.
	 */
	public void setTextView() {
		Iterator<String> keyIte = ComMemberSelectListActivity.selectMemberMap.keySet().iterator();
		String names = "";
		while (keyIte.hasNext()) {
			String id = keyIte.next();
			FriendListVo memberVo = ComMemberSelectListActivity.selectMemberMap.get(id);
			names = names + memberVo.getRealname() + "、";
		}
		if (names.length() > 1) {
			names = names.substring(0, names.length() - 1);
		}
		if (allSelect) {
			selectNameText.setText("全选");
			sure_text.setText("确定(全选)");
		} else {
			sure_text.setText("确定(" + ComMemberSelectListActivity.selectMemberMap.size() + ")");
			selectNameText.setText(names);
		}

	}

	public class MemberSelectListAdapter extends ArrayAdapter<FriendListVo> {

		private List<FriendListVo> lists;
		private Context context;
		private LocalDbHandler db;
		private ViewHolder viewHolder;

		/**
		 * True only when all four stored VoIP preference values are non-empty; any blank one gives
		 * false.
		 */
		public boolean initVoIp(Context context) {

			String subAccount = PrefHelper.getStringValue(context, Constants.Sub_Account);
			String subToken = PrefHelper.getStringValue(context, Constants.Sub_Token);
			String voipId = PrefHelper.getStringValue(context, Constants.VoIP_ID);
			String voipPwd = PrefHelper.getStringValue(context, Constants.VoIP_PWD);
			if (!TextUtils.isEmpty(subAccount) && !TextUtils.isEmpty(subToken) && !TextUtils.isEmpty(voipId) && !TextUtils.isEmpty(voipPwd)) {
				return true;
			} else {
				return false;
			}
		}

		public MemberSelectListAdapter(Context context_, List<FriendListVo> objects) {

			// Resource id 0 because getView inflates its own row layout; lists is the same object
			// ArrayAdapter keeps, so clear and addAll on the adapter change it as well.
			super(context_, 0, objects);
			lists = objects;
			context = context_;
		}

		public void setLocalDbHandler(LocalDbHandler db_) {
			db = db_;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.member_select_item, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.memberImg = (ImageView) convertView.findViewById(R.id.group_member_img);
				viewHolder.name = (TextView) convertView.findViewById(R.id.member_name);
				viewHolder.postion = (TextView) convertView.findViewById(R.id.member_position);
				viewHolder.orgname = (TextView) convertView.findViewById(R.id.member_orgname);
				viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.select_member_check);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final FriendListVo mvofinal = lists.get(position);

			viewHolder.memberImg.setTag(mvofinal);
			viewHolder.name.setText("  " + mvofinal.getRealname());
			viewHolder.postion.setText("");
			viewHolder.orgname.setText("");
			final String phone = mvofinal.getFriendPhone();

			// Detached before setChecked so restoring this row's state cannot fire the listener
			// left from the friend this recycled view showed before, which would edit the map
			// under that other friend's phone.
			viewHolder.checkBox.setOnCheckedChangeListener(null);
			// Checked state is inverted in all-select mode: a friend missing from the map is shown
			// ticked.
			if (allSelect) {
				if (ComMemberSelectListActivity.selectMemberMap.get(mvofinal.getFriendPhone()) == null) {
					viewHolder.checkBox.setChecked(true);
				} else {
					viewHolder.checkBox.setChecked(false);
				}
			} else {
				if (ComMemberSelectListActivity.selectMemberMap.get(mvofinal.getFriendPhone()) == null) {
					viewHolder.checkBox.setChecked(false);
				} else {
					viewHolder.checkBox.setChecked(true);
				}
			}

			viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Ticking removes an exclusion in all-select mode or adds a pick otherwise;
					// unticking does the opposite. The map is keyed by friend phone, so ticking
					// the same friend twice overwrites rather than duplicates.
					if (isChecked) {
						if (allSelect) {
							ComMemberSelectListActivity.selectMemberMap.remove(phone);
						} else {
							ComMemberSelectListActivity.selectMemberMap.put(phone, mvofinal);
						}
					} else {
						if (allSelect) {
							ComMemberSelectListActivity.selectMemberMap.put(phone, mvofinal);
						} else {
							ComMemberSelectListActivity.selectMemberMap.remove(phone);
						}

					}
					setTextView();
				}
			});
			viewHolder.checkBox.setTag(mvofinal.getFriendPhone());

			try {

				// Default icon first so a recycled row never keeps the previous friend's avatar
				// when this one has no portrait file.
				viewHolder.memberImg.setImageResource(R.drawable.member_icon_friends);
				//显示头像
				UserVo user = db.queryUserSubAccount(mvofinal.getFriendPhone());
				if (user != null) {
					if (!TextUtils.isEmpty(user.getPortraitFileStoreName())) {
						// The portrait replaces the default only when a user record exists, its
						// stored file name is non-empty and that file is present in the download
						// folder.
						File logo = new File("/mnt/sdcard/jshb/meeting_download", user.getPortraitFileStoreName());
						if (logo.exists()) {
							MainActivity.imageLoader.displayImage("file://" + logo.getAbsolutePath(), viewHolder.memberImg, MainActivity.options, MainActivity.animateFirstListener);
						}
					}
				}

			} catch (Exception e) {
				// A failed avatar lookup is only logged; the row is still returned with its name,
				// checkbox and default icon.
				Log.v("Meeting", "syn member error" + e.getMessage());
			}

			return convertView;
		}

		/**
		 * Holds the row's child views in the row's tag so a recycled row skips findViewById.
		 */
		private class ViewHolder {
			private TextView name;
			private TextView postion;
			private TextView orgname;
			private ImageView memberImg;
			private CheckBox checkBox;

		}
	}

}
