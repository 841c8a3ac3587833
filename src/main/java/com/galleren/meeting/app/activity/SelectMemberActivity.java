/*
 * Lets the user pick meeting members from two tabs, one of meeting-group contacts and one of phone
 * contacts, and returns the combined choice to the caller. The caller's SelectAllMemberVo arrives
 * as an intent extra and seeds the static selection map and the phone selection. The tab fragments
 * or the search screens report changes back through two broadcasts. Each broadcast updates the
 * shared state, and setTextView rebuilds the summary line and total. Unless the broadcast carries
 * a true "return" extra, sureBtn then writes everything back into the same SelectAllMemberVo and
 * finishes with RESULT_OK.
 */
package com.galleren.meeting.app.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galleren.meeting.app.MainActivity;
import com.galleren.meeting.app.R;
import com.galleren.meeting.app.fragment.MeetingSelectContactListFragment;
import com.galleren.meeting.app.fragment.MobileSelectContactListFragment;
import com.galleren.meeting.app.vo.MeetingMemberVo;
import com.galleren.meeting.app.vo.MobileContactVo;
import com.galleren.meeting.app.vo.SelectAllMemberVo;
import com.galleren.meeting.app.vo.SelectMemberVo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 选择会议成员
 * 
 */
public class SelectMemberActivity extends BaseActivity {

	private FragmentTabHost tabHost;
	private TextView sure_text;
	private TextView selectNameText;
	/**
	 * Public and static so code outside this activity can reach the selection in progress; set in
	 * onCreate from the incoming intent and stays null if no extra was sent.
	 */
	public static SelectAllMemberVo selectAllMemberVo;
	private Button meetingGroupBtn;
	private Button memberBtn;
	/**
	 * Per-meeting selection keyed by meeting id; because it is static, onCreate clears it before
	 * refilling it, otherwise a previous instance's choices would carry over.
	 */
	public static Map<Integer, SelectMemberVo> selectMemberVoMap = new HashMap<Integer, SelectMemberVo>();
	public SelectMemberVo moblieSelectMember;
	/**
	 * True while the meeting-group tab is shown; decides which search screen the search bar opens.
	 */
	private boolean isMeeting = true;
	/**
	 * Last summary text and total, loaded from the caller or built by setTextView, and copied into
	 * the result by sureBtn.
	 */
	private String text = "";
	private int allcount;
	private LinearLayout com_contact_layout;

	private LinearLayout member_contact_layout;

	/**
	 * Extra key under which both broadcasts carry a SelectMemberVo.
	 */
	public static final String seralizableKey = "irdc.ex03_10.seralizableKey";
	/** 会议监听时的针对会议联系人选择的广播 */
	public final static String SELECT_MEMBER_BAK = "com.galleren.meeting.app.activity.select_member_bak";
	/** 会议监听时的个人联系人的选择广播 */
	public final static String SELECT_MOBILE_MEMBER_BAK = "com.galleren.meeting.app.activity.select_mobile_member_bak";

	private LinearLayout searchLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_member);
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		// Tag "tag" holds the meeting contact list and "tag1" the phone contact list; the two
		// buttons switch tabs by these tags.
		tabHost.addTab(tabHost.newTabSpec("tag").setIndicator("tag"),
				MeetingSelectContactListFragment.class, savedInstanceState);
		tabHost.addTab(tabHost.newTabSpec("tag1").setIndicator("tag1"),
				MobileSelectContactListFragment.class, savedInstanceState);
		selectAllMemberVo = (SelectAllMemberVo) getIntent()
				.getSerializableExtra("irdc.ex03_9.seralizableKey");
		searchLayout = (LinearLayout) findViewById(R.id.meeting_list_search_layout);
		selectNameText = (TextView) findViewById(R.id.select_name);
		selectMemberVoMap.clear();
		sure_text = (TextView) findViewById(R.id.sure_text);
		member_contact_layout = (LinearLayout) findViewById(R.id.member_contact_layout);
		com_contact_layout = (LinearLayout) findViewById(R.id.com_contact_layout);
		// When isComContact is true, the member contact layout is hidden and the com contact
		// layout shown instead.
		if (getIntent().getBooleanExtra("isComContact", false)) {
			member_contact_layout.setVisibility(View.GONE);
			com_contact_layout.setVisibility(View.VISIBLE);
		}
		// 判断是否有传过来的对象，有就初始化相关数据
		if (null != selectAllMemberVo) {
			selectMemberVoMap.putAll(selectAllMemberVo.getSelectMemberVoMap());
			moblieSelectMember = selectAllMemberVo.getMoblieSelectMember();
			selectNameText.setText(selectAllMemberVo.getText());
			// Shows the stored total on the confirm text, e.g. a count of 5 gives "确定(5)".
			sure_text.setText("确定(" + selectAllMemberVo.getCount() + ")");
			allcount = selectAllMemberVo.getCount();
			text = selectAllMemberVo.getText();
		}
		searchLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isMeeting) {
					Intent intent = new Intent(SelectMemberActivity.this,
							SelectContactMeetingListSearchActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(SelectMemberActivity.this,
							MobileMemberListSearchActivity.class);
					// Only the phone search screen is handed the selection object.
					intent.putExtra("irdc.ex03_9.seralizableKey", selectAllMemberVo);
					startActivity(intent);
				}
			}
		});
		meetingGroupBtn = (Button) findViewById(R.id.meeting_group_bar);
		meetingGroupBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isMeeting = true;
				tabHost.setCurrentTabByTag("tag");
				meetingGroupBtn.setSelected(true);
				memberBtn.setSelected(false);
				meetingGroupBtn.setTextColor(Color.WHITE);
				memberBtn.setTextColor(Color.RED);
			}
		});
		memberBtn = (Button) findViewById(R.id.phone_member_bar);
		memberBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isMeeting = false;
				tabHost.setCurrentTabByTag("tag1");
				meetingGroupBtn.setSelected(false);
				memberBtn.setSelected(true);
				meetingGroupBtn.setTextColor(Color.RED);
				memberBtn.setTextColor(Color.WHITE);

			}
		});
		// The initial state matches the meeting tab, which is shown first: the selected button has
		// white text and the other has red.
		meetingGroupBtn.setSelected(true);
		memberBtn.setSelected(false);
		meetingGroupBtn.setTextColor(Color.WHITE);
		memberBtn.setTextColor(Color.RED);

		// 注册广播
		IntentFilter filter = new IntentFilter();
		filter.addAction(SELECT_MEMBER_BAK);
		filter.addAction(SELECT_MOBILE_MEMBER_BAK);
		// Registered here and unregistered in onDestroy, so broadcasts reach this activity for its
		// whole lifetime, not only while it is visible.
		registerReceiver(callingReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(callingReceiver);

	}

	private BroadcastReceiver callingReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(SELECT_MEMBER_BAK)) {
				try {
					SelectMemberVo memberVo = (SelectMemberVo) intent.getSerializableExtra(seralizableKey);
					// Replaces any earlier entry for the same meeting, so each meeting keeps only
					// its latest selection.
					selectMemberVoMap.remove(memberVo.getMeetingId());
					selectMemberVoMap.put(memberVo.getMeetingId(), memberVo);
					setTextView();
				} catch (Exception e) {
					// Any failure here is printed and the summary stays unchanged, but control
					// still reaches the return check below.
					e.printStackTrace();
				}
			} else if (action.equals(SELECT_MOBILE_MEMBER_BAK)) {
				try {
					moblieSelectMember = (SelectMemberVo) intent.getSerializableExtra(seralizableKey);
					selectAllMemberVo.setMoblieSelectMember(moblieSelectMember);
					setTextView();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Without a true "return" extra, every broadcast ends the activity through sureBtn
			// with the current selection; with it, the activity stays open and only the summary
			// updates.
			if (!intent.getBooleanExtra("return", false)) {
				sureBtn(sure_text);
			}
		}
	};// 定义广播完毕

	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
	}

	/**
	 * Rebuilds the 、-separated summary of selected names and the total head count from
	 * selectMemberVoMap and moblieSelectMember, then shows both and stores them for sureBtn.
	 */
	public void setTextView() {
		Iterator<Integer> it = selectMemberVoMap.keySet().iterator();
		String text = "";
		int count = 0;
		while (it.hasNext()) {
			Integer meetingId = it.next();
			SelectMemberVo vo = selectMemberVoMap.get(meetingId);
			Iterator<String> memberIt = vo.getSelectMemberMap().keySet()
					.iterator();
			String name = "";
			// When the group is not fully selected, the map holds the chosen members, and each one
			// adds its real name and one to the count.
			if (!vo.isAllSelect()) {
				while (memberIt.hasNext()) {
					String next = memberIt.next();
					MeetingMemberVo memberVo = vo.getSelectMemberMap().get(next);
					name = name + memberVo.getRealname() + "、";
				}
				count = count + vo.getSelectMemberMap().size();
			} else {
				// When the group is fully selected, the map holds excluded members instead, so the
				// group's text stands in for the names and the count is members minus exclusions;
				// e.g. 20 members with 3 in the map adds 17.
				name = name + vo.getText() + "、";
				count = count + vo.getMemberCount()
						- vo.getSelectMemberMap().size();
			}
			text = text + name;
		}
		if (null != moblieSelectMember
				&& null != moblieSelectMember.getSelectMobileMemberMap()) {
			if (!moblieSelectMember.isAllSelect()) {
				count = count + moblieSelectMember.getSelectMobileMemberMap().size();
				Iterator<String> it2 = moblieSelectMember.getSelectMobileMemberMap().keySet().iterator();
				while (it2.hasNext()) {
					String next = it2.next();
					MobileContactVo vo2 = moblieSelectMember.getSelectMobileMemberMap().get(next);
					text = text + vo2.getName() + "、";
				}
			} else {
				// Applies the same inverse rule against MainActivity.listAll; e.g. 50 contacts
				// with 4 excluded adds 46.
				count = count + MainActivity.listAll.size() - moblieSelectMember.getSelectMobileMemberMap().size();;
				int i = 0;
				// Lists only contacts whose phone is not a key in the exclusion map, and because i
				// is checked with <= 10, at most 11 names are appended.
				for (int index = 0; index < MainActivity.listAll.size() && i <= 10; index++) {
					MobileContactVo vo2 = MainActivity.listAll.get(index);
					if (null == moblieSelectMember.getSelectMobileMemberMap().get(vo2.getPhone())) {
						text = text + vo2.getName() + "、";
						i++;
					}
				}
			}
		}
		// Drops the trailing 、 left by the loops.
		if (text.length() > 1) {
			text = text.substring(0, text.length() - 1);
		}
		selectNameText.setText(text);
		sure_text.setText("确定(" + count + ")");
		allcount = count;
		this.text = text;
	}
	
	/**
	 * Does nothing when no selection object was passed in; otherwise it writes the map, the phone
	 * selection, the total and the text back into that same object and returns it under the key
	 * the caller used.
	 */
	public void sureBtn(View view) {
		if (null != selectAllMemberVo) {
			selectAllMemberVo.setMoblieSelectMember(moblieSelectMember);
			selectAllMemberVo.setSelectMemberVoMap(selectMemberVoMap);
			selectAllMemberVo.setCount(allcount);
			selectAllMemberVo.setText(text);
			Intent intent = new Intent();
			intent.putExtra("irdc.ex03_9.seralizableKey", selectAllMemberVo);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
}
