/*
 * Lets the user search the phone's contacts by name or number, tick members and send the selection
 * back in a broadcast. onCreate reads a serialized selection from the launching intent and copies
 * its member map, keyed by phone number, into selectMemberMap, along with its all-select flag.
 * Each edit to the search box runs searchMeeting, which refills the list shared with the adapter
 * from queryContacts. Each row's checkbox edits selectMemberMap and refreshes the summary through
 * setTextView. sureBtn writes the map and flag into the selection object, broadcasts it and closes
 * the screen.
 */
package com.galleren.meeting.app.activity;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.interfaces.IAppManager;
import com.galleren.meeting.app.vo.MobileContactVo;
import com.galleren.meeting.app.vo.SelectAllMemberVo;
import com.galleren.meeting.app.vo.SelectMemberVo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 手机联系人搜索
 * 
 */
public class MobileMemberListSearchActivity extends BaseActivity implements
		View.OnClickListener {

	EditText searchEditText;
	Button bakButton;
	Button clearButton;
	private TextView selectNameText;
	// 确定
	private TextView sure_text;
	private SelectMemberVo selectMemberVo;
	/**
	 * Keys are phone numbers as built by queryContacts with spaces removed, so a contact with two
	 * numbers gives two rows and two keys.
	 */
	private Map<String, MobileContactVo> selectMemberMap = new HashMap<String, MobileContactVo>();
	// 是否选择全部标识
	private boolean allSelect = false;
	private SelectAllMemberVo selectAllMemberVo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_list_search_activity);

		initView();

		// Null when the launching intent carries no such extra; each later use checks for that.
		selectAllMemberVo = (SelectAllMemberVo) getIntent()
				.getSerializableExtra("irdc.ex03_9.seralizableKey");

		if (selectAllMemberVo != null
				&& selectAllMemberVo.getMoblieSelectMember() != null
				&& selectAllMemberVo.getMoblieSelectMember()
						.getSelectMobileMemberMap() != null) {
			// putAll copies the entries into this activity's own HashMap, so ticks made here add
			// or remove keys there and not in the incoming map.
			selectMemberMap.putAll(selectAllMemberVo.getMoblieSelectMember()
					.getSelectMobileMemberMap());
		}

		// Kept so sureBtn can send back the same object with updated fields; when it stays null,
		// sureBtn creates a new one.
		selectMemberVo = selectAllMemberVo != null ? selectAllMemberVo
				.getMoblieSelectMember() : null;
		if (null != selectMemberVo && selectMemberVo.isAllSelect()) {
			allSelect = true;
		}

	}

	public void initView() {
		selectNameText = (TextView) this.findViewById(R.id.select_name);
		this.sure_text = (TextView) findViewById(R.id.sure_text);
		searchEditText = (EditText) this.findViewById(R.id.searchEditText);
		searchEditText.addTextChangedListener(mTextWatcher);

		clearButton = (Button) this.findViewById(R.id.button_clear);
		bakButton = (Button) this.findViewById(R.id.meeting_list_search_bak);

		bakButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);

		listView = (ListView) this.findViewById(R.id.meeting_search_list);

		if (adapter == null) {

			try {
				// queryContacts("") returns an empty list without querying the provider, so the
				// list starts empty. The same list object is handed to the adapter and later
				// refilled in place.
				list = queryContacts("");
				adapter = new MobileSelectContactListAdapter(this, list);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		listView.setAdapter(adapter);
	}

	private ListView listView;
	private List<MobileContactVo> list;
	private MobileSelectContactListAdapter adapter;
	/**
	 * Fires on every change, including the clear button's setText(""), so each keystroke starts a
	 * new search.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			searchMeeting(s.toString());

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void afterTextChanged(Editable s) {
			// The clear button is shown only while the box holds text; INVISIBLE keeps its space
			// in the layout.
			if (searchEditText.getText().toString() != null
					&& !searchEditText.getText().toString().equals("")) {
				clearButton.setVisibility(View.VISIBLE);
			} else {
				clearButton.setVisibility(View.INVISIBLE);
			}
		}
	};

	/**
	 * Builds a LIKE pattern with a wildcard after each character. For "ab" the builder yields
	 * "a%b%", and the bound value "%a%b%" matches any name or number holding an a with a b
	 * somewhere after it.
	 */
	public List<MobileContactVo> queryContacts(String name) throws Exception {

		StringBuilder builder = new StringBuilder("");

		// 每个字符后加通配符，实现模糊匹配
		for (int i = 0; i < name.length(); i++) {

			builder.append(name.charAt(i) + "%");
		}
		name = builder.toString();

		List<MobileContactVo> list = new ArrayList<MobileContactVo>();
		// Empty input leaves an empty pattern, so an empty list is returned and no query runs.
		if (!name.equals("")) {
			final String[] PHONES_PROJECTION = new String[] {
					Phone._ID,
					Phone.DISPLAY_NAME, Phone.NUMBER};

			// The same pattern is bound to both placeholders, so a row matches on either name or
			// number. No sort order is given.
			Cursor phoneCursor = getContentResolver().query(
					Phone.CONTENT_URI,
					PHONES_PROJECTION,
					Phone.DISPLAY_NAME + " LIKE ?"
							+ " or " + Phone.NUMBER + " LIKE ?",
					new String[] { "%" + name + "%", "%" + name + "%" },
					null);

			while (phoneCursor.moveToNext()) {

				MobileContactVo vo = new MobileContactVo();
				// Contacts._ID and Contacts.DISPLAY_NAME are the same column names ("_id",
				// "display_name") as the Phone columns in the projection, so these lookups find
				// them.
				int contactId = phoneCursor.getInt(phoneCursor
						.getColumnIndex(Contacts._ID));
				vo.setId(contactId);

				// The photo id is always 0 here, so getView takes its default-icon branch for
				// these rows.
				vo.setPhotoId(0L);

				String contactName = phoneCursor.getString(phoneCursor
						.getColumnIndex(Contacts.DISPLAY_NAME));
				vo.setName(contactName);

				// Index 2 is Phone.NUMBER in the projection. Stripping spaces makes "138 0000
				// 0000" and "13800000000" the same map key.
				String phoneNumber = phoneCursor.getString(2).replace(" ", "");
				vo.setPhone(phoneNumber);

				list.add(vo);
			}
			phoneCursor.close();
			return list;
		}
		return list;
	}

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

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	public void searchMeeting(final String name) {
		// The adapter wraps this same list object. It is emptied here; contacts are read in the
		// background and, if the box still holds this text, replace its contents on the main thread.
		list.clear();
		if (!TextUtils.isEmpty(name)) {
			new AsyncTask<Void, Void, List<MobileContactVo>>() {
				@Override
				protected List<MobileContactVo> doInBackground(Void... params) {
					try {
						return queryContacts(name);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				protected void onPostExecute(List<MobileContactVo> result) {
					if (result != null && name.equals(searchEditText.getText().toString())) {
						list.clear();
						list.addAll(result);
						adapter.notifyDataSetChanged();
					}
				}
			}.execute();
		} else {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						list.addAll(queryContacts(""));
						handler.sendEmptyMessage(0);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				protected void onPostExecute(Void result) {
				}
			}.execute();
		}
	}

	/**
	 * Created on the main thread, so message 0 sent from the background refresh makes the adapter
	 * redraw on that thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		// The back key closes the screen without broadcasting, so changes made here are dropped.
		// Only sureBtn sends them.
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}

		return false;
	}

	// 确定操作
	public void sureBtn(View view) {
		if (selectMemberVo == null) {
			selectMemberVo = new SelectMemberVo();
		}
		// The map reference is stored in the selection object and then serialized into the
		// broadcast.
		selectMemberVo.setSelectMobileMemberMap(selectMemberMap);
		selectMemberVo.setAllSelect(allSelect);
		Intent intent = new Intent();
		intent.setAction("com.galleren.meeting.app.activity.select_mobile_member_bak");
		intent.putExtra("irdc.ex03_10.seralizableKey", selectMemberVo);
		sendBroadcast(intent);
		finish();
	}

	/**
	 * 设置TextView显示选择的人名
	 * 
	 */
	public void setTextView() {
		Iterator<String> keyIterator = selectMemberMap.keySet().iterator();
		String names = "";
		while (keyIterator.hasNext()) {
			String key = keyIterator.next();
			MobileContactVo value = selectMemberMap.get(key);
			// Joins names with "、" and then drops the trailing one. For names A and B, "A、B、"
			// becomes "A、B". An empty map leaves "" and the length check skips the trim.
			names += value.getName() + "、";
		}
		if (names.length() > 1) {
			names = names.substring(0, names.length() - 1);
		}
		// In all-select mode the label reads 全选 whatever members have been excluded.
		if (allSelect) {
			selectNameText.setText("全选");
			sure_text.setText("确定" + "(" + "全选" + ")");
		} else {
			selectNameText.setText(names);
			sure_text.setText("确定" + "(" + selectMemberMap.size() + ")");
		}
	}

	class MobileSelectContactListAdapter extends ArrayAdapter<MobileContactVo> {
		private static final int PHONES_NUMBER_INDEX = 1;
		private static final String TAG = "linkmanListAdapter";

		private IAppManager mService;

		public void setAppManager(IAppManager am) {
			mService = am;
		}

		private class ViewHolder {
			private CheckBox checkBox;
			private ImageView memberImg;
			private TextView name;
		}

		private ViewHolder viewHolder;
		/**
		 * The same list object that searchMeeting clears and refills, so getView reads rows as
		 * they are after the latest update.
		 */
		private List<MobileContactVo> lists;

		public MobileSelectContactListAdapter(Context context,
				List<MobileContactVo> objects) {
			super(context, 0, objects);
			this.context = context;
			lists = objects;

		}

		private Context context;

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.select_contact_member_item, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.memberImg = (ImageView) convertView
						.findViewById(R.id.group_member_img);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.member_name);
				viewHolder.checkBox = (CheckBox) convertView
						.findViewById(R.id.select_member_check);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The view holder is reused from the row's tag, so every field set below must be reset
			// for each position.
			final MobileContactVo mvo = lists.get(position);

			if (mvo.getPhotoId() > 0) {
				Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI,
						mvo.getId());
				InputStream input = Contacts
						.openContactPhotoInputStream(
								context.getContentResolver(), uri);
				BitmapFactory.decodeStream(input);
			} else {
				BitmapFactory.decodeResource(context.getResources(),
						R.drawable.member_icon_friends);
			}
			viewHolder.memberImg.setTag(mvo);
			viewHolder.name.setText(mvo.getName());
			// The old listener is removed before setChecked. Otherwise restoring a recycled row's
			// state would fire the previous row's listener and change the map for the wrong
			// contact.
			viewHolder.checkBox.setOnCheckedChangeListener(null);
			// 全选的情况
			if (allSelect) {
				if (selectMemberMap.get(mvo.getPhone()) == null) {
					viewHolder.checkBox.setChecked(true);
				} else {
					viewHolder.checkBox.setChecked(false);
				}
			} else {
				if (selectMemberMap.get(mvo.getPhone()) == null) {
					viewHolder.checkBox.setChecked(false);
				} else {
					viewHolder.checkBox.setChecked(true);
				}
			}
			viewHolder.checkBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isCheck) {
							// Checking in all-select mode removes the exclusion, and unchecking
							// adds one. In normal mode checking adds the member and unchecking
							// removes it. For example, unchecking 13800000000 under all-select
							// puts it in the map and the summary still reads 全选.
							if (isCheck) {
								if (allSelect) {
									// 改变之前是全选状态，去除该成员
									selectMemberMap.remove(mvo.getPhone());
								} else {
									selectMemberMap.put(mvo.getPhone(), mvo);
								}

							} else {
								if (allSelect) {
									selectMemberMap.put(mvo.getPhone(), mvo);
								} else {
									selectMemberMap.remove(mvo.getPhone());
								}
							}
							// Runs after each tick so the names line and the count on the confirm
							// text stay in step with the map.
							setTextView();
						}
					});
			viewHolder.checkBox.setTag(mvo.getPhone());
			return convertView;
		}

	}

}
