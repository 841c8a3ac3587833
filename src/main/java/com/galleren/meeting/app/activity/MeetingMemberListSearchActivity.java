/*
 * Searches a meeting's members by name and lets the user tick them into
 * MemberSelectListActivity.selectMemberMap, the selection shared with that screen. Views are built
 * in initView only after the service is bound, because the adapter needs the service database.
 * Each text change runs searchMeetingMember, whose callback stores the filtered results in list
 * and posts message 0 so the handler refills the adapter. Checkbox changes update the shared map
 * and call setTextView to refresh the shown names and count. Tapping a row opens
 * MeetingMemberInfoActivity for that member.
 */
package com.galleren.meeting.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.provider.LocalDbHandler;
import com.galleren.meeting.app.util.Constants;
import com.galleren.meeting.app.util.PrefHelper;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.app.vo.MeetingMemberVo;
import com.galleren.meeting.app.vo.UserVo;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class MeetingMemberListSearchActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	EditText searchEditText;
	Button clearButton;
	Button bakButton;
	private ListView listView;
	/**
	 * Replaced wholesale by each search result; the adapter keeps the LinkedList it was built
	 * with, and the handler copies this field's contents into it.
	 */
	private List<MeetingMemberVo> list = new LinkedList<MeetingMemberVo>();
	private MemberSelectListAdapter adapter;

	private TextView selectNameText;
	private TextView sure_text;
	public int webId;
	/**
	 * Meeting id read from ID_KEY and passed as the first argument of searchMembers; it is -1 when
	 * the extra is absent.
	 */
	private int id;

	public static final String ID_KEY = "id";
	/**
	 * When true, every member counts as selected and selectMemberMap holds the exceptions, which
	 * inverts the checkbox logic in getView and switches setTextView to fixed labels.
	 */
	private boolean allSelect = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_list_search_activity);
		id = getIntent().getIntExtra(ID_KEY, -1);
		webId = getIntent().getIntExtra("webId", -1);
		allSelect = getIntent().getBooleanExtra("isAllSelect", false);
	}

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
		// An adapter that already exists is reused, so a repeated service connection keeps the
		// same rows.
		if (adapter == null){
			adapter = new MemberSelectListAdapter(
					MeetingMemberListSearchActivity.this, list);
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		adapter.setLocalDbHandler(mService.getDB());
		setTextView();
	}

	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
		initView();
	}

	TextWatcher mTextWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			searchMeetingMember(s.toString());
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
			// The clear button is visible only while the box holds text.
			if (searchEditText.getText().toString() != null
					&& !searchEditText.getText().toString().equals("")) {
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
			searchEditText.setText("");
			break;
		case R.id.meeting_list_search_bak:
			finish();
			break;
		}
	}

	public void searchMeetingMember(String name) {
		// Rows are emptied at once, so clearing the box leaves an empty list without any server
		// call.
		adapter.clear();
		if (!TextUtils.isEmpty(name)) {
			mService.searchMembers(id, -1, name, 1, 20, new IResponseListener(){
				@Override
				public void onResponse(GeneralResult gr) {
					// The answer to a text the box no longer holds is dropped.
					if (gr.getResult() == 0 && name.equals(searchEditText.getText().toString())) {
						List<MeetingMemberVo> listVo = (List<MeetingMemberVo>) gr
								.getEntity();
						// drop members whose name is hidden
						for (int i = 0; i < listVo.size(); i++) {
							MeetingMemberVo memberVo = listVo.get(i);
							if (memberVo.getIsShowName() == 0) {
								// Removing shifts later items down, so i is stepped back to
								// recheck the same index. For [hidden, hidden, shown], index 0 is
								// removed, i returns to 0, and the second hidden item is checked
								// there.
								listVo.remove(i);
								i--;
							}
						}
						list = listVo;
						// The results are handed to the handler, which replaces the rows with them on
						// the UI thread.
						handler.sendEmptyMessage(0);
					} else {
						return;
					}
				}
			});
		}
	}

	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if(adapter!=null){
					adapter.clear();
					adapter.addAll(list);
				}
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// Back finishes the screen, and false is returned for every key.
		return false;
	}

	public class MemberSelectListAdapter extends
			ArrayAdapter<MeetingMemberVo> {
		private ViewHolder viewHolder;
		private List<MeetingMemberVo> lists;
		private LocalDbHandler db;

		private Context context;

		public MemberSelectListAdapter(Context context_,
				List<MeetingMemberVo> objects) {
			super(context_, 0, objects);
			// lists is the same list object handed to ArrayAdapter, so the clear and addAll calls
			// made through the adapter change what getView reads here.
			lists = objects;
			context = context_;
		}

		public void setLocalDbHandler(LocalDbHandler db_) {
			db = db_;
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
			viewHolder.postion.setText(memberVo.getPosition().equals("") ? ""
					: "  [" + memberVo.getPosition() + "]");
			viewHolder.orgname.setText("  " + memberVo.getOrgName());

			final String phone = memberVo.getPhone();
			// The old listener is removed first, so setting the state on a recycled row does not
			// fire the previous row's listener and edit the map for the wrong member.
			viewHolder.checkBox.setOnCheckedChangeListener(null);
			// Selection is keyed by phone. In select-all mode a member is checked when absent from
			// the map; otherwise it is checked when present.
			if(allSelect){
				if(MemberSelectListActivity.selectMemberMap.get(memberVo.getPhone())==null){
					viewHolder.checkBox.setChecked(true);
				}else{
					viewHolder.checkBox.setChecked(false);
				}
			}else{
				if (MemberSelectListActivity.selectMemberMap.get(memberVo
						.getPhone()) == null) {
					viewHolder.checkBox.setChecked(false);
				} else {
					viewHolder.checkBox.setChecked(true);
				}
			}
			viewHolder.checkBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							// in select-all mode the map holds the members left out
							if (isChecked){
								if(allSelect){
									MemberSelectListActivity.selectMemberMap.remove(phone);
								}else{
									MemberSelectListActivity.selectMemberMap.put(phone, memberVo);
								}
							}else{
								if(allSelect){
									MemberSelectListActivity.selectMemberMap.put(phone, memberVo);
								}else{
									MemberSelectListActivity.selectMemberMap.remove(phone);
								}
							}
							// Refreshes the selected names and count after each toggle.
							setTextView();
						}
					});
			viewHolder.checkBox.setTag(memberVo.getPhone());

			try {
				// The default icon is set first, so a recycled row never keeps another member's
				// portrait when this member has none.
				viewHolder.memberImg.setImageResource(R.drawable.member_icon_friends);
				UserVo user = db.queryUserSubAccount(memberVo.getPhone());
				if(user!=null&&!TextUtils.isEmpty(user.getPortraitFileStoreName())){
					// Only a portrait file already on disk is displayed; nothing is downloaded
					// here.
					File logo = new File(
							"/mnt/sdcard/jshb/meeting_download",
							user.getPortraitFileStoreName());
					if (logo.exists()) {
						MainActivity.imageLoader.displayImage(
								"file://" + logo.getAbsolutePath(),
								viewHolder.memberImg, MainActivity.options,
								MainActivity.animateFirstListener);
					}
				}
			} catch (Exception e) {
				// Any failure in the lookup or image load is only logged and leaves the default
				// icon.
				Log.v("Meeting", "syn member error" + e.getMessage());
			}
			return convertView;

		}
		private class ViewHolder {
			private CheckBox checkBox;
			private ImageView memberImg;
			private TextView name;
			private TextView postion;
			private TextView orgname;
		}
		/**
		 * Returns true only when the sub-account, sub-token, VoIP id and VoIP password preferences
		 * are all non-empty.
		 */
		public boolean initVoIp(Context context_) {
			String subAccount = PrefHelper.getStringValue(context_,
					Constants.Sub_Account);
			String subToken = PrefHelper
					.getStringValue(context_, Constants.Sub_Token);
			String voipId = PrefHelper.getStringValue(context_, Constants.VoIP_ID);
			String voipPwd = PrefHelper.getStringValue(context_, Constants.VoIP_PWD);
			if (TextUtils.isEmpty(subAccount) || TextUtils.isEmpty(subToken)
					|| TextUtils.isEmpty(voipId) || TextUtils.isEmpty(voipPwd)) {
				return false;
			}
			return true;
		}
	}

	public void sureBtn(View view) {
		finish();
	}

	/**
	 * Joins the real names in the map with 、 and drops the trailing separator. For one member
	 * named A the text goes from A、 to A, and an empty map leaves an empty string.
	 */
	public void setTextView(){
		String names = "";
		Set<String> set = MemberSelectListActivity.selectMemberMap.keySet();
		Iterator<String> it = set.iterator();
		while(it.hasNext()){
			String key = it.next();
			MeetingMemberVo value = MemberSelectListActivity.selectMemberMap.get(key);
			names = names+value.getRealname()+"、";
		}
		if(names.length()>1){
			names = names.substring(0, names.length()-1);
		}
		// In select-all mode the map holds exclusions, so fixed labels are shown instead of its
		// names and size.
		if(allSelect){
			selectNameText.setText("全选");
			sure_text.setText("确定(全选)");
		}else{
			selectNameText.setText(names);
			sure_text.setText("确定("+MemberSelectListActivity.selectMemberMap.size()+")");
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list has no header, so the click position is the row's index.
		MeetingMemberVo memberVo = adapter.getItem(position);
		if(memberVo!=null){
			// The extra keys match those MeetingMemberInfoActivity reads, including the spelling
			// postion and the capitalised OrgName.
			Intent intent = new Intent(MeetingMemberListSearchActivity.this, MeetingMemberInfoActivity.class);
			intent.putExtra("name", memberVo.getRealname());
			intent.putExtra("phone", memberVo.getPhone());
			intent.putExtra("postion", memberVo.getPosition());
			intent.putExtra("gender", memberVo.getGender());
			intent.putExtra("isShowPhone", memberVo.getIsShowPhone());
			intent.putExtra("OrgName", memberVo.getOrgName());
			startActivity(intent);
		}
	}

}
