/*
 * Lists the phone's contacts with check boxes so the user can pick mobile numbers for a call.
 * Contacts are read once from the contacts provider into the static MainActivity.listAll, which
 * the adapter shows directly. Selection is stored as exceptions to the select-all box:
 * selectMemberMap, keyed by phone number, holds the chosen contacts while the box is unchecked and
 * the excluded ones while it is checked. The starting state comes from the launching intent
 * through the static CreateCallFirstActivity.selectAllMemberVo and is merged again on resume.
 * Every change is broadcast by setTextView.
 */
package com.galleren.meeting.app.fragment;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galleren.meeting.app.MainActivity;
import com.galleren.meeting.app.R;
import com.galleren.meeting.app.activity.CreateCallFirstActivity;
import com.galleren.meeting.app.interfaces.IAppManager;
import com.galleren.meeting.app.view.MyListView;
import com.galleren.meeting.app.vo.MobileContactVo;
import com.galleren.meeting.app.vo.SelectAllMemberVo;
import com.galleren.meeting.app.vo.SelectMemberVo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallMobileSelectContactListFragment extends BaseFragment {
	private MobileSelectContactListAdapter adapter;
	private MyListView listView;
	private List<MobileContactVo> list = new ArrayList<MobileContactVo>();
	private boolean isCreate = false;
	private Map<String, MobileContactVo> selectMemberMap = new HashMap<String, MobileContactVo>();
	private CheckBox allSelect;
	private SelectMemberVo selectMemberVo;
	private RelativeLayout all_select_layout;
	private LinearLayout progress_layout;
	private ImageView noMobileMember;
	/**
	 * Position in listAll of the next contact to copy into list; each page advances it by up to
	 * ten.
	 */
	private int index;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				loadNextPage();
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.mobile_contact_list_xml, container, false);

		allSelect = (CheckBox) view.findViewById(R.id.select_member_check_all);
		CreateCallFirstActivity.selectAllMemberVo = (SelectAllMemberVo) getActivity().getIntent().getSerializableExtra("irdc.ex03_9.seralizableKey");
		if (CreateCallFirstActivity.selectAllMemberVo != null && CreateCallFirstActivity.selectAllMemberVo.getMoblieSelectMember() != null && CreateCallFirstActivity.selectAllMemberVo.getMoblieSelectMember().getSelectMobileMemberMap() != null) {
			selectMemberMap.putAll(CreateCallFirstActivity.selectAllMemberVo.getMoblieSelectMember().getSelectMobileMemberMap());
		}

		// This call dereferences the static without a null check, so the launching intent must
		// carry the extra.
		selectMemberVo = CreateCallFirstActivity.selectAllMemberVo.getMoblieSelectMember();

		if (selectMemberVo != null && selectMemberVo.isAllSelect()) {
			allSelect.setChecked(true);
		}
		all_select_layout = (RelativeLayout) view.findViewById(R.id.all_select_layout);
		listView = (MyListView) view.findViewById(R.id.mobile_contact_list);
		progress_layout = (LinearLayout) view.findViewById(R.id.progress_layout);
		noMobileMember = (ImageView) view.findViewById(R.id.no_mobile_member_img);
		// Toggling select-all clears the exceptions because the map's meaning inverts. For
		// example, checking the box with an empty map means every contact is chosen. The new state
		// is then broadcast and the rows redrawn.
		allSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (adapter != null) {
					selectMemberMap.clear();
					setTextView();
					adapter.notifyDataSetChanged();
				}

			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// This runs only after the first initList from onServiceCreated; putAll adds entries from
		// the shared vo but keeps any local ones it lacks.
		if (isCreate) {
			if (CreateCallFirstActivity.selectAllMemberVo != null && CreateCallFirstActivity.selectAllMemberVo.getMoblieSelectMember() != null && CreateCallFirstActivity.selectAllMemberVo.getMoblieSelectMember().getSelectMobileMemberMap() != null) {
				selectMemberMap.putAll(CreateCallFirstActivity.selectAllMemberVo.getMoblieSelectMember().getSelectMobileMemberMap());
			}

			selectMemberVo = CreateCallFirstActivity.selectAllMemberVo.getMoblieSelectMember();

			if (selectMemberVo != null && selectMemberVo.isAllSelect()) {
				allSelect.setChecked(true);
			}

			initList();
		}
	}

	/* 生成用来存放联系人对象的列表,并从数据库中获取每个联系人的信息 */
	public void initList() {
		// Any exception here, including one from the contacts query, hides the progress bar and
		// shows the empty image instead.
		try {
			progress_layout.setVisibility(View.VISIBLE);
			if (adapter == null) {
				// The provider is queried only while the static list is empty, so later instances
				// reuse the cached contacts; an empty phone book is queried again each time.
				if (MainActivity.listAll.size() < 1) {
					MainActivity.listAll.addAll(queryContacts());
				}
				int endNumber = 0;
				// Copies at most ten contacts. For example, with index 0 and 25 contacts it copies
				// 0 to 9 and leaves index at 10; two later loadNextPage calls copy 10 to 19 and
				// then 20 to 24.
				for (int i = index; i < MainActivity.listAll.size() && endNumber < 10 && index < MainActivity.listAll.size(); i++) {
					list.add(MainActivity.listAll.get(i));
					endNumber++;
					index++;
				}

				// The adapter wraps listAll itself, so it shows every cached contact rather than
				// only the paged copy in list.
				adapter = new MobileSelectContactListAdapter(getActivity(), MainActivity.listAll);
			}
			progress_layout.setVisibility(View.GONE);
			if (MainActivity.listAll.size() > 0) {
				noMobileMember.setVisibility(View.GONE);
				all_select_layout.setVisibility(View.VISIBLE);
			} else {
				noMobileMember.setVisibility(View.VISIBLE);
				all_select_layout.setVisibility(View.GONE);
			}
			// These two calls run on every initList, including when the adapter already exists.
			adapter.setAppManager(mService);
			listView.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
			progress_layout.setVisibility(View.GONE);
			noMobileMember.setVisibility(View.VISIBLE);
		}
	}

	public void loadNextPage() {
		int endNumber = 0;
		for (int i = index; i < MainActivity.listAll.size() && endNumber < 10 && index < MainActivity.listAll.size(); i++) {
			list.add(MainActivity.listAll.get(i));
			endNumber++;
			index++;
			// The adapter is notified once for each copied contact rather than once per page.
			adapter.notifyDataSetChanged();
		}
	}

	public List<MobileContactVo> queryContacts() throws Exception {
		List<MobileContactVo> list = new ArrayList<MobileContactVo>();
		String[] projection = { ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER };
		// LIKE '%%' matches any non-null display name. Because the query reads phone rows, a
		// contact with two numbers yields two entries.
		Cursor cursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE '%%'", null, null);
		while (cursor.moveToNext()) {
			MobileContactVo vo = new MobileContactVo();
			// This is the _ID of the phone data row.
			int id = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
			vo.setId(id);
			// The photo id is always 0, so getView always takes the default-icon branch.
			vo.setPhotoId(0L);
			vo.setName(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
			// Index 2 is NUMBER in the projection; spaces are removed so map keys match however
			// the number was formatted.
			vo.setPhone(cursor.getString(2).replace(" ", ""));
			list.add(vo);
		}
		cursor.close();
		return list;
	}

	@Override
	public void onServiceCreated(IAppManager mService) {
		super.onServiceCreated(mService);
		initList();
		isCreate = true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mService != null && isCreate) {
			initList();
		}
	}

	class MobileSelectContactListAdapter extends ArrayAdapter<MobileContactVo> {
		private static final String TAG = "linkmanListAdapter";
		private static final int PHONES_NUMBER_INDEX = 1;
		private List<MobileContactVo> lists;
		private ViewHolder viewHolder;
		private Context context;
		private IAppManager mService;

		public void setAppManager(IAppManager mService) {
			this.mService = mService;
		}

		public MobileSelectContactListAdapter(Context context, List<MobileContactVo> objects) {
			super(context, 0, objects);
			this.context = context;
			this.lists = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse the ViewHolder stored in their tag instead of searching for the
			// views again.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.select_contact_member_item, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.memberImg = (ImageView) convertView.findViewById(R.id.group_member_img);
				viewHolder.name = (TextView) convertView.findViewById(R.id.member_name);
				viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.select_member_check);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();

			}

			// The position indexes lists, which is the cached listAll passed to the constructor.
			final MobileContactVo mvo = lists.get(position);

			// 如果有头像则读取头像,否则读取默认头像(结果未被使用)
			if (mvo.getPhotoId() > 0) {
				Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, mvo.getId());
				InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri);
				BitmapFactory.decodeStream(input);
			} else {
				BitmapFactory.decodeResource(context.getResources(), R.drawable.member_icon_friends);
			}
			viewHolder.memberImg.setTag(mvo);
			// 显示一条联系人的信息
			viewHolder.name.setText(mvo.getName());
			// The old listener is removed first so that restoring the box's state for a recycled
			// row does not change selectMemberMap.
			viewHolder.checkBox.setOnCheckedChangeListener(null);
			// The box shows select-all XOR presence in the map: with select-all on, a contact in
			// the map is shown unchecked because it is an exclusion.
			if (allSelect.isChecked()) {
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
			viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					// The same inversion applies in reverse: with select-all on, checking removes
					// the exclusion and unchecking adds one.
					if (isChecked) {

						if (allSelect.isChecked()) {

							selectMemberMap.remove(mvo.getPhone());

						} else {
							selectMemberMap.put(mvo.getPhone(), mvo);
						}
					} else {
						if (allSelect.isChecked()) {
							selectMemberMap.put(mvo.getPhone(), mvo);
						} else {
							selectMemberMap.remove(mvo.getPhone());
						}
					}
					setTextView();
				}
			});
			viewHolder.checkBox.setTag(mvo.getPhone());
			return convertView;
		}

		private class ViewHolder {
			private ImageView memberImg;
			private TextView name;
			private CheckBox checkBox;
		}
	}

	/**
	 * Despite its name, this updates selectMemberVo, which now refers to the live selectMemberMap
	 * and the select-all flag, and broadcasts it with a return flag under the same key used for
	 * selections.
	 */
	public void setTextView() {
		if (selectMemberVo == null) {
			selectMemberVo = new SelectMemberVo();
		}
		selectMemberVo.setSelectMobileMemberMap(selectMemberMap);
		selectMemberVo.setAllSelect(allSelect.isChecked());
		Intent data = new Intent();
		data.putExtra("return", true);
		data.setAction("com.galleren.meeting.app.activity.select_mobile_member_bak");
		data.putExtra("irdc.ex03_10.seralizableKey", selectMemberVo);
		getActivity().sendBroadcast(data);
	}

}
