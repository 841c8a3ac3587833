/*
 * Shows the phone's address-book numbers as a checkable list and broadcasts the current selection
 * each time it changes. Contacts are read once into the shared MainActivity.listAll cache, and the
 * adapter draws every row from that cache. Selection lives in selectMemberMap, keyed by phone
 * number, and its meaning depends on the select-all box. When the box is unchecked the map holds
 * the chosen rows. When it is checked the map holds the rows left out. setTextView packs the map
 * and the box state into a SelectMemberVo and sends it as a broadcast.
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
import com.galleren.meeting.app.activity.SelectMemberActivity;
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

public class MobileSelectContactListFragment extends BaseFragment {
	private MyListView listView;
	private LinearLayout progress_layout;
	private MobileSelectContactListAdapter adapter;
	private ImageView noMobileMember;
	private RelativeLayout all_select_layout;
	private CheckBox allSelect;
	private SelectMemberVo selectMemberVo;
	private int index;
	/**
	 * Paged copy of the cache: initList and loadNextPage append to it in steps of at most 10,
	 * using index as the position of the next cache entry to copy.
	 */
	private List<MobileContactVo> list = new ArrayList<MobileContactVo>();
	/**
	 * Set only after the first initList run from onServiceCreated, so onResume and
	 * onActivityCreated reload only once the service is available.
	 */
	private boolean isCreate = false;
	// 添加选中的成员
	private Map<String, MobileContactVo> selectMemberMap = new HashMap<String, MobileContactVo>();
	
	/**
	 * Message code 0 appends the next page; every other code is ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				loadNextPage();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.mobile_contact_list_xml,
				container, false);
		allSelect = (CheckBox) view.findViewById(R.id.select_member_check_all);
		all_select_layout = (RelativeLayout) view
				.findViewById(R.id.all_select_layout);

		// Stores the launcher's selection in a static field on SelectMemberActivity, so onResume
		// can read it again later.
		SelectMemberActivity.selectAllMemberVo = ((SelectAllMemberVo) getActivity()
				.getIntent()
				.getSerializableExtra("irdc.ex03_9.seralizableKey"));

		// Each link of the chain is checked before the earlier selection is merged into the map.
		if (SelectMemberActivity.selectAllMemberVo != null
				&& SelectMemberActivity.selectAllMemberVo
						.getMoblieSelectMember() != null
				&& SelectMemberActivity.selectAllMemberVo
						.getMoblieSelectMember().getSelectMobileMemberMap() != null) {
			selectMemberMap.putAll(SelectMemberActivity.selectAllMemberVo
					.getMoblieSelectMember().getSelectMobileMemberMap());
		}
		selectMemberVo = SelectMemberActivity.selectAllMemberVo
				.getMoblieSelectMember();
		if (selectMemberVo != null && selectMemberVo.isAllSelect()) {
			allSelect.setChecked(true);
		}

		listView = (MyListView) view.findViewById(R.id.mobile_contact_list);
		progress_layout = (LinearLayout) view
				.findViewById(R.id.progress_layout);
		noMobileMember = (ImageView) view.findViewById(R.id.no_mobile_member_img);

		allSelect
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isCheck) {
						// Clearing the map flips every row together: all rows checked with no
						// exclusions, or none checked. The new state is broadcast and the rows are
						// redrawn.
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
		// putAll merges the stored selection into the current map without clearing it first, then
		// the list is rebuilt.
		if (isCreate) {
			if (SelectMemberActivity.selectAllMemberVo != null
					&& SelectMemberActivity.selectAllMemberVo
							.getMoblieSelectMember() != null
					&& SelectMemberActivity.selectAllMemberVo
							.getMoblieSelectMember().getSelectMobileMemberMap() != null) {
				selectMemberMap.putAll(SelectMemberActivity.selectAllMemberVo
						.getMoblieSelectMember().getSelectMobileMemberMap());
			}
			selectMemberVo = SelectMemberActivity.selectAllMemberVo
					.getMoblieSelectMember();
			if (selectMemberVo != null && selectMemberVo.isAllSelect()) {
				allSelect.setChecked(true);
			}
			initList();
		}

	}

	public void initList() {
		try {
			progress_layout.setVisibility(View.VISIBLE);
			// Contacts are loaded and paged only while no adapter exists; later calls just
			// re-attach the existing adapter and refresh the empty-state views.
			if (adapter == null) {
				if (MainActivity.listAll.size() < 1) {
					MainActivity.listAll.addAll(queryContacts());
				}
				// 每次最多加载10条
				int addedCount = 0;
				// i and index advance together, so with 25 cached contacts and index 0 this copies
				// entries 0 to 9 and leaves index at 10.
				for (int i = index; i < MainActivity.listAll.size()
						&& addedCount < 10
						&& index < MainActivity.listAll.size(); i++) {
					list.add(MainActivity.listAll.get(i));
					addedCount++;
					index++;
				}
				adapter = new MobileSelectContactListAdapter(getActivity(),
						MainActivity.listAll);
			}
			progress_layout.setVisibility(View.GONE);
			// 判断是否为空
			if (MainActivity.listAll.size() > 0) {
				noMobileMember.setVisibility(View.GONE);
				all_select_layout.setVisibility(View.VISIBLE);
			} else {
				noMobileMember.setVisibility(View.VISIBLE);
				all_select_layout.setVisibility(View.GONE);
			}
			// The service is handed to the adapter on every call, including calls that reuse an
			// existing adapter.
			adapter.setAppManager(mService);
			listView.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
			progress_layout.setVisibility(View.GONE);
			noMobileMember.setVisibility(View.VISIBLE);
		}
	}

	class MobileSelectContactListAdapter extends ArrayAdapter<MobileContactVo> {

		private static final String TAG = "linkmanListAdapter";
		/**
		 * Holds the holder of the row most recently bound; getView sets it again for each row, so
		 * it carries no state between calls.
		 */
		private ViewHolder viewHolder;
		private List<MobileContactVo> lists;
		private Context context;
		private IAppManager mService;// 这个是从外面传进来的

		public void setAppManager(IAppManager s) {// 外面调用这个接口传入一个值
			mService = s;
		}

		public MobileSelectContactListAdapter(Context context,
				List<MobileContactVo> lists) {
			super(context, 0, lists);
			this.context = context;
			this.lists = lists;
		}

		@Override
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
			// 取得联系人信息 用于获取头像和用户信息
			final MobileContactVo mvo = lists.get(position);
			// queryContacts always stores a photo id of 0, so contacts it builds take the default
			// icon branch.
			if (mvo.getPhotoId() > 0) {
				Uri uri = ContentUris.withAppendedId(
						ContactsContract.Contacts.CONTENT_URI, mvo.getId());
				InputStream input = ContactsContract.Contacts
						.openContactPhotoInputStream(context.getContentResolver(),
								uri);
				BitmapFactory.decodeStream(input);
			} else {
				BitmapFactory.decodeResource(context.getResources(),
						R.drawable.member_icon_friends);
			}
			viewHolder.memberImg.setTag(mvo);
			// 姓名
			viewHolder.name.setText(mvo.getName());
			// The old listener is removed first because a recycled row still carries a listener
			// bound to another contact; setChecked would otherwise fire it and change that
			// contact's entry in the map.
			viewHolder.checkBox.setOnCheckedChangeListener(null);
			// The box is checked when exactly one of the two holds: select-all is on, or the phone
			// is in the map. With select-all on, a phone found in the map is an exclusion and
			// shows unchecked.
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
			viewHolder.checkBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Checking a row removes its exclusion under select-all, or adds it as
							// a choice otherwise; unchecking does the reverse. Then the new
							// selection is broadcast.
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

	private static final int PHONES_NUMBER_INDEX = 1;

	/**
	 * Appends up to 10 more cached contacts to list, notifying the adapter after each one; with
	 * index 20 and 25 cached, it adds 5 and leaves index at 25, and later calls add nothing.
	 */
	public void loadNextPage() {
		int addedCount = 0;
		for (int i = index; i < MainActivity.listAll.size()
				&& addedCount < 10
				&& index < MainActivity.listAll.size(); i++) {
			list.add(MainActivity.listAll.get(i));
			addedCount++;
			index++;
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 得到手机通讯录联系人信息
	 **/
	public List<MobileContactVo> queryContacts() throws Exception {
		// Builds one entry per phone-number row, so a contact with two numbers gives two entries.
		List<MobileContactVo> list = new ArrayList<MobileContactVo>();
		String[] projection = { ContactsContract.CommonDataKinds.Phone._ID,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER };
		// In SQL, LIKE '%%' matches any non-null name, so rows without a display name are skipped.
		Cursor cursor = getActivity()
				.getContentResolver()
				.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						projection,
						ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
								+ " LIKE '%%'", null, null);
		while (cursor.moveToNext()) {
			MobileContactVo vo = new MobileContactVo();
			// The id stored is the phone data row's _ID taken from this query.
			int id = cursor.getInt(cursor
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
			vo.setId(id);
			vo.setPhotoId(0L);
			// 得到联系人姓名
			String name = cursor
					.getString(cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			vo.setName(name);
			// 得到手机号码
			String phoneNumber = cursor.getString(2)
					.replace(" ", "");
			vo.setPhone(phoneNumber);
			list.add(vo);
		}
		cursor.close();
		return list;
	}

	@Override
	public void onServiceCreated(IAppManager service) {
		super.onServiceCreated(service);
		// The list is first filled once the service exists; isCreate is set afterwards so the
		// earlier lifecycle callbacks skip loading.
		initList();// 这里先加载,调用上面的initList();方法
		isCreate = true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Rebuilds the list only when the service is already set and the first load has run.
		if (mService != null && isCreate) {
			initList(); // isCreate 防止重复加载
		}
	}

	/**
	 * Despite its name, this sends the selection as a broadcast: the live map (the same object,
	 * not a copy), the select-all flag and a return flag, under the select_mobile_member_bak
	 * action.
	 */
	public void setTextView() {
		if (selectMemberVo == null) {
			selectMemberVo = new SelectMemberVo();
		}
		selectMemberVo.setSelectMobileMemberMap(selectMemberMap);
		selectMemberVo.setAllSelect(allSelect.isChecked());
		Intent data = new Intent();
		data.putExtra("return", true);
		// 返回标识
		data.setAction("com.galleren.meeting.app.activity.select_mobile_member_bak");
		data.putExtra("irdc.ex03_10.seralizableKey", selectMemberVo);
		getActivity().sendBroadcast(data);
	}

}
