/*
 * Lets the user pick conference-call participants from two tabs, meeting groups ("tag") and phone
 * contacts ("tag1"), and then creates an instant phone meeting through mService. Selections arrive
 * as broadcasts: the receiver stores them in the static selectMemberVoMap or in
 * moblieSelectMember, and setTextView rebuilds the name summary and the "开始(n)" count. Unless a
 * broadcast carries return=true, it also triggers sureBtn. sureBtn calls getMeetingMember to
 * flatten everything into member ids plus phone-to-name pairs, then submits the request. The
 * response decides between success, a confirm-and-retry path through
 * createTelMeetingFastWithoutCheck, a recharge prompt, or a failure alert.
 */
package com.galleren.meeting.app.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galleren.meeting.app.MainActivity;
import com.galleren.meeting.app.R;
import com.galleren.meeting.app.fragment.CallMeetingSelectContactListFragment;
import com.galleren.meeting.app.fragment.CallMobileSelectContactListFragment;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.util.Constants;
import com.galleren.meeting.app.util.PrefHelper;
import com.galleren.meeting.app.util.UIHelper;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.app.vo.MeetingMemberVo;
import com.galleren.meeting.app.vo.MobileContactVo;
import com.galleren.meeting.app.vo.SelectAllMemberVo;
import com.galleren.meeting.app.vo.SelectMemberVo;
import com.galleren.meeting.app.vo.UserVo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *
 * 创建电话会议
 *
 */
public class CreateCallFirstActivity extends BaseActivity {
    private FragmentTabHost tabHost;
	private Button meetingGroupBtn, memberBtn;
	private LinearLayout searchLayout;
	private TextView selectNameText;
	private TextView sure_text;
	/**
	 * Phone-contact selection, kept apart from the group map. It is null until restored in
	 * onCreate or delivered by a SELECT_MOBILE_MEMBER_BAK broadcast, which is why setTextView and
	 * getMeetingMember null-check it.
	 */
	public SelectMemberVo moblieSelectMember;
	private Context context;
	/**
	 * True while the group tab is showing. The search bar reads it to choose which search activity
	 * to open.
	 */
	private boolean isMeeting = true;
	/**
	 * Static, so its contents outlive any single instance of this activity. It is keyed by meeting
	 * id, and onCreate clears it and then refills it from the incoming SelectAllMemberVo.
	 */
	public static Map<Integer, SelectMemberVo> selectMemberVoMap = new HashMap<Integer, SelectMemberVo>();
	/**
	 * Last participant total computed by setTextView. It is copied into selectAllMemberVo by
	 * getMeetingMember.
	 */
	private int allcount;
	/**
	 * The receiver accepts broadcasts with these two actions: one for a group selection and one
	 * for a phone-contact selection.
	 */
	public static final String SELECT_MEMBER_BAK = "com.galleren.meeting.app.activity.select_member_bak";
	public static final String SELECT_MOBILE_MEMBER_BAK = "com.galleren.meeting.app.activity.select_mobile_member_bak";
	private List<Integer> members = new ArrayList<Integer>(); // 所选成员ID
	private Map<String, String> phoneMapRealname = new HashMap<String, String>(); // 所选成员手机号和姓名
	/**
	 * Extra key under which both broadcast actions carry their SelectMemberVo. It differs from the
	 * key onCreate reads the incoming SelectAllMemberVo from.
	 */
	public static final String seralizableKey = "irdc.ex03_10.seralizableKey"; // 序列化对象名称
	/**
	 * Static and replaced in every onCreate by the intent extra, which may be null.
	 * getMeetingMember creates it when it is still null.
	 */
	public static SelectAllMemberVo selectAllMemberVo;
	/**
	 * Joined name summary from the last setTextView call, kept so it can be stored back into
	 * selectAllMemberVo.
	 */
	private String text = "";
	private BroadcastReceiver callingReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A group selection replaces whatever was stored for that meeting id, so each meeting
			// contributes at most one SelectMemberVo.
			if (action.equals(SELECT_MEMBER_BAK)) {
				try {
					SelectMemberVo hs = (SelectMemberVo) intent.getSerializableExtra(seralizableKey);
					selectMemberVoMap.remove(hs.getMeetingId());
					selectMemberVoMap.put(hs.getMeetingId(), hs);
					setTextView();
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (action.equals(SELECT_MOBILE_MEMBER_BAK)) { // 手机联系人
				try {
					// Storing into selectAllMemberVo here throws if onCreate received no
					// SelectAllMemberVo. The catch then swallows the exception, so setTextView is
					// skipped, but the code after the catch still runs.
					moblieSelectMember = (SelectMemberVo) intent.getSerializableExtra(seralizableKey);
					selectAllMemberVo.setMoblieSelectMember(moblieSelectMember);
					setTextView();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The flag defaults to false, so any selection broadcast without return=true goes
			// straight on to creating the meeting.
			boolean isReturn = intent.getBooleanExtra("return", false);
			if (!isReturn) { // 选择好会议之后返回，不创建电话会议
				sureBtn(sure_text);
			}
		}
	};
	/**
	 * Created while the activity is constructed, so it runs on the main thread. Response callbacks
	 * post message 0 here so the progress dialog is always dismissed on the UI thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (progress != null) {
					progress.dismiss();
					progress = null;
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Dialog shown while a create request is in flight. It is set to null after dismissal so a
	 * repeated message 0 does nothing.
	 */
	private ProgressDialog progress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_member);

        context = this;



        tabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        // Both tabs share this activity's savedInstanceState as fragment arguments. The tags "tag"
        // and "tag1" are the ones the two switch buttons select by.
        tabHost.addTab(tabHost.newTabSpec("tag").setIndicator("tag") , CallMeetingSelectContactListFragment.class , savedInstanceState);
        tabHost.addTab(tabHost.newTabSpec("tag1").setIndicator("tag1") , CallMobileSelectContactListFragment.class , savedInstanceState);

        // Restores the previous selection passed in under a different key than seralizableKey. A
        // missing extra leaves selectAllMemberVo null and the screen empty.
        selectAllMemberVo = (SelectAllMemberVo) getIntent().getSerializableExtra("irdc.ex03_9.seralizableKey");

        searchLayout = (LinearLayout)findViewById(R.id.meeting_list_search_layout);
        selectNameText = (TextView)findViewById(R.id.select_name);
        // Clearing must come before putAll, because the static map may still hold entries from an
        // earlier instance.
        selectMemberVoMap.clear();
        sure_text = (TextView)findViewById(R.id.sure_text);
        if (selectAllMemberVo != null) {
            selectMemberVoMap.putAll(selectAllMemberVo.getSelectMemberVoMap());
            moblieSelectMember = selectAllMemberVo.getMoblieSelectMember();
            selectNameText.setText(selectAllMemberVo.getText());
            sure_text.setText("开始(" + selectAllMemberVo.getCount() + ")");
            allcount = selectAllMemberVo.getCount();
            text = selectAllMemberVo.getText();
        }
        // The group search opens with the CallFirst flag only, while the contact search receives
        // the whole current selection.
        searchLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isMeeting) {
                    Intent intent = new Intent(CreateCallFirstActivity.this, SelectContactMeetingListSearchActivity.class);
                    intent.putExtra("CallFirst", true);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(CreateCallFirstActivity.this, MobileMemberListSearchActivity.class);
                    intent.putExtra("irdc.ex03_9.seralizableKey", selectAllMemberVo);
                    startActivity(intent);
                }
            }
        });


        meetingGroupBtn = (Button)findViewById(R.id.meeting_group_bar);
        meetingGroupBtn.setOnClickListener(new View.OnClickListener() {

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
        memberBtn = (Button)findViewById(R.id.phone_member_bar);
        memberBtn.setOnClickListener(new View.OnClickListener() {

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

        // Initial state matches isMeeting = true: the group button is highlighted and the group
        // tab is the default tab.
        meetingGroupBtn.setSelected(true);
        memberBtn.setSelected(false);
        meetingGroupBtn.setTextColor(Color.WHITE);
        memberBtn.setTextColor(Color.RED);

        IntentFilter filter = new IntentFilter();
        filter.addAction(SELECT_MEMBER_BAK);
        filter.addAction(SELECT_MOBILE_MEMBER_BAK);
        registerReceiver(callingReceiver, filter);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver at the end of onCreate. Without it the receiver would leak
		// past this activity.
		unregisterReceiver(callingReceiver);
	}

	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
		
	}
	
	
    /**
     * 设置显示已选中的名字
     */
    public void setTextView() {
    	// Builds two results at once: a "、"-separated name list and a participant count covering
    	// both groups and phone contacts.
    	Iterator<Integer> it = selectMemberVoMap.keySet().iterator();
    	String names = "";
    	int count = 0;
    	while (it.hasNext()) {
            Integer key = it.next();
            SelectMemberVo value = selectMemberVoMap.get(key);
            String groupNames = "";
            Iterator<String> it1 = value.getSelectMemberMap().keySet().iterator();
            // In partial mode the map holds the chosen members, so they are listed and counted
            // directly.
            if (!value.isAllSelect()) {
            	while (it1.hasNext()) {
                    String key1 = it1.next();
                    MeetingMemberVo value1 = value.getSelectMemberMap().get(key1);
                    groupNames += value1.getRealname() + "、";
                }
            	count += value.getSelectMemberMap().size();
            } else {
            	// In all-select mode the map holds the excluded members, keyed by phone. Names
            	// come from the database query, and members found in the map are skipped.
            	List<MeetingMemberVo> memberLists = mService.getDB().queryMembersByGroupId(value.getMeetingId(), -1, 0, 10);
            	for (int i = 0; i < memberLists.size(); i++) {
            		MeetingMemberVo meetingMemberVo = memberLists.get(i);
            		if (value.getSelectMemberMap().get(meetingMemberVo.getPhone()) == null) {
            			groupNames +=  meetingMemberVo.getRealname() + "、";
            		}
            	}
            	// All-select count is the group size minus the exclusions. For example, a group
            	// with memberCount 8 and 2 excluded adds 6.
            	count += value.getMemberCount() - value.getSelectMemberMap().size();
            }
            names += groupNames;
        }

    	if (moblieSelectMember != null && moblieSelectMember.getSelectMobileMemberMap() != null) {
    		if (!moblieSelectMember.isAllSelect()) {
    			count += moblieSelectMember.getSelectMobileMemberMap().size();
    			Iterator<String> itmobile = moblieSelectMember.getSelectMobileMemberMap().keySet().iterator();
    			while (itmobile.hasNext()) {
                    String keymobile = itmobile.next();
                    MobileContactVo valuemobile = moblieSelectMember.getSelectMobileMemberMap().get(keymobile);
                    names += valuemobile.getName() + "、";
    			}
    		} else {
				// Same rule for contacts: all of MainActivity.listAll minus the excluded phones.
				// For example, 50 contacts with 3 excluded adds 47.
				count += MainActivity.listAll.size() - moblieSelectMember.getSelectMobileMemberMap().size();
				// k counts names appended, and the loop stops once k passes 10. At most 11 contact
				// names are shown, although the count includes every contact.
				for (int i = 0, k = 0; i < MainActivity.listAll.size() && k <= 10; i++) {
					MobileContactVo mobileContactVo = MainActivity.listAll.get(i);
					if (moblieSelectMember.getSelectMobileMemberMap().get(mobileContactVo.getPhone()) == null) {
                        names += mobileContactVo.getName() + "、";
                        k ++;
					}
				}
    		}
    	}
    	// Drops the trailing separator, so "张三、李四、" becomes "张三、李四". An empty string is left as it
    	// is.
    	if (names.length() > 1) {
            names = names.substring(0, names.length() - 1);
        }
    	
        selectNameText.setText(names);
        sure_text.setText("开始(" + count + ")");
        allcount = count;
        text = names;  
    }
    
    /**
     * Copies the current state into selectAllMemberVo, creating it if needed. It then rebuilds
     * members (group member ids) and phoneMapRealname (phone to display name).
     */
    public void getMeetingMember() {
    	if (selectAllMemberVo != null) {
    		selectAllMemberVo.setMoblieSelectMember(moblieSelectMember);
    		selectAllMemberVo.setSelectMemberVoMap(selectMemberVoMap);
    		selectAllMemberVo.setCount(allcount);
    		selectAllMemberVo.setText(text);
    	} else {
    		selectAllMemberVo = new SelectAllMemberVo();
    		selectAllMemberVo.setMoblieSelectMember(moblieSelectMember);
    		selectAllMemberVo.setSelectMemberVoMap(selectMemberVoMap);
    		selectAllMemberVo.setCount(allcount);
    		selectAllMemberVo.setText(text);
    	}
    	
    	// Both collections are reused across calls, so they are emptied first to avoid carrying
    	// over an earlier attempt's participants.
    	members.clear();
    	phoneMapRealname.clear();
    	
    	// Tracks ids already added so that a person selected in several groups appears in members
    	// only once.
    	Map<Integer, Integer> map = new HashMap<Integer, Integer>();
    	
    	Iterator<Integer> it = selectAllMemberVo.getSelectMemberVoMap().keySet().iterator();
    	while (it.hasNext()) {
        	Integer key = it.next();
        	SelectMemberVo selectMemberVo = selectAllMemberVo.getSelectMemberVoMap().get(key);
        	if (!selectMemberVo.isAllSelect()) {
        		Iterator<String> selectMemberIt = selectMemberVo.getSelectMemberMap().keySet().iterator();
        		while (selectMemberIt.hasNext()) {
                    String key1 = selectMemberIt.next();
                    MeetingMemberVo meetingMemberVo = selectMemberVo.getSelectMemberMap().get(key1);
                    if (map.put(meetingMemberVo.getId(), meetingMemberVo.getId()) == null) {
                    	members.add(meetingMemberVo.getId());
                    }
        		}
        	} else {
        	    // All-select mode starts from the group's full id list and drops ids that are in
        	    // the exclusion map or already added.
        	    List<Integer> ids = selectMemberVo.getIds();
        	    List<Integer> excluded = new ArrayList<Integer>(); // 全选时map中是按手机号保存的不选的人
        	    for (MeetingMemberVo vo : selectMemberVo.getSelectMemberMap().values()) excluded.add(vo.getId());
        	    for (int i = 0; i < ids.size(); i++) {
        	        Integer id = ids.get(i);
        	        if (selectMemberVo.getSelectMemberMap().get(id) == null && !excluded.contains(id) && map.get(id) == null) {
        	            members.add(id);
        	            map.put(id, id);
        	        }
        	    }
        	}
        }
    	
    	// Phone contacts are keyed by phone number, so a repeated number overwrites rather than
    	// duplicates.
    	SelectMemberVo mobileMembers = selectAllMemberVo.getMoblieSelectMember();
    	if (mobileMembers != null && mobileMembers.getSelectMobileMemberMap() != null) {
    		if (!mobileMembers.isAllSelect()) {
    			Iterator<String> itmobile = mobileMembers.getSelectMobileMemberMap().keySet().iterator();
    			while (itmobile.hasNext()) {
                    String keymobile = itmobile.next();
                    MobileContactVo valuemobile = mobileMembers.getSelectMobileMemberMap().get(keymobile);
                    phoneMapRealname.put(valuemobile.getPhone(), valuemobile.getName());
    			} 
    		} else {
    			// All contacts except those excluded by phone go into phoneMapRealname.
    			for (int i = 0; i < MainActivity.listAll.size(); i++) {
    				MobileContactVo mobileContactVo = MainActivity.listAll.get(i);
    				if (mobileMembers.getSelectMobileMemberMap().get(mobileContactVo.getPhone()) == null) {
    				    phoneMapRealname.put(mobileContactVo.getPhone(), mobileContactVo.getName());
    				}
    			}
    		}
    	}

    	// 创建会话时将自己的手机号带上
        if (map.get(mService.getPhone()) == null && mService != null) {
            UserVo userVo = mService.getDB().queryUserSubAccount(mService.getPhone());
            if (userVo != null) { 
                phoneMapRealname.put(mService.getPhone(), userVo.getRealname()); 
            } else {
                phoneMapRealname.put(mService.getPhone(), mService.getPhone());
            }
        }
    }
    
    /**
     * Entry point for both the start button and selection broadcasts. The argument is not read.
     */
    public void sureBtn(View view) {
		// 创建会议
		getMeetingMember();
		// At least two participants are needed in total. For example, one group member plus the
		// caller's own phone gives 1 + 1 = 2, which is accepted.
		if (members.size() + phoneMapRealname.size() < 2) {
            Toast.makeText(getApplicationContext(), "参会人员最少2人..", 1000).show();
            
        } else {
            progress = ProgressDialog.show(CreateCallFirstActivity.this, "", "正在创建,请稍候...");
            
            // The creator's display name is the real name from the sub-account record when one
            // exists, or the phone number otherwise.
            UserVo user = mService.getDB().queryUserSubAccount(mService.getPhone());
            String username;
            if (user != null) {
                username = user.getRealname();
            } else {
                username = mService.getPhone();
            }
            // Meeting title is the user name, "的即时多方会议", and today's sequence number from
            // getIntValue. Each call advances the stored counter.
            mService.createTelMeetingFast_v2(TextUtils.isEmpty(username) ? mService.getPhone() : username + "的即时多方会议"
                    + getIntValue(), members, phoneMapRealname, new IResponseListener() {

                @Override
                public void onResponse(GeneralResult gr) {
                    // The dialog is dismissed first, whatever the outcome.
                    handler.sendEmptyMessage(0);
                    if (gr.getResult() == 0) {
                        Intent it = new Intent("com.galleren.meeting.app.action.CREATE_MEETING");
                        context.sendBroadcast(it);
                        // The success entity is parsed as a whole number of free days left. Any
                        // positive value triggers the reminder alert.
                        if (Integer.valueOf(gr.getEntity().toString()) > 0) {
                            UIHelper.alert(context, "发布成功,您的免费创建电话会议还剩"
                                    + gr.getEntity().toString() + "天");
                        } else {
                            UIHelper.toastMessage(context, "发布成功..");
                        }
                    } else if (gr.getResult() == 7) {
                        // Result 7 asks for confirmation. "Yes" repeats the request through
                        // createTelMeetingFastWithoutCheck using the same members and
                        // phoneMapRealname.
                        UIHelper.showConfirmDialog(context, "确认", "取消", "　" + gr.getReason() + "<br/>　是否继续创建？",
                                new UIHelper.OnYesOrNoClickListener() {
                                    @Override
                                    public void onYesClick(Object select) {
                                        createTelMeetingFastWithoutCheck(username);
                                    }

                                    @Override
                                    public void onNoClick() {

                                    }

                                }, false);
                    } else if (gr.getResult() == 1) {
                        // Result 1 offers to open the recharge screen, and nothing is retried.
                        UIHelper.showConfirmDialog(context, "充值", "取消", gr.getReason(), new UIHelper.OnYesOrNoClickListener() {
                            @Override
                            public void onYesClick(Object select) {
                                UIHelper.showRechargeActivity(context);
                            }
                            @Override
                            public void onNoClick() {
                            }
                        }, false);
                    } else {
                    	// 显示发布失败并不退出
                        UIHelper.alert(context, "发布失败.." + gr.getReason());
                    }
                }
            });
        }
	}

    /**
     * 跳过检查直接创建会议
     */
    private void createTelMeetingFastWithoutCheck(String userName) {
        // Uses createTelMeetingFast instead of the _v2 call. It reuses the members and
        // phoneMapRealname already built by the preceding sureBtn.
        progress = ProgressDialog.show(CreateCallFirstActivity.this, "", "正在创建,请稍候...");
        mService.createTelMeetingFast(TextUtils.isEmpty(userName) ? mService.getPhone()
                : userName + "的即时多方会议" + getIntValue(), members, phoneMapRealname, new IResponseListener() {
            @Override
            public void onResponse(GeneralResult gr) {
                // Handles the same response codes as sureBtn except 7, so a second confirmation
                // cannot be requested from here.
                handler.sendEmptyMessage(0);
                if (gr.getResult() == 0) {
                    Intent it = new Intent("com.galleren.meeting.app.action.CREATE_MEETING");
                    context.sendBroadcast(it);
                    if (Integer.valueOf(gr.getEntity().toString()) > 0) {
                        UIHelper.alert(context, "发功成功,您的免费创建电话会议还剩"
                                + gr.getEntity().toString() + "天");
                    } else {
                        UIHelper.toastMessage(context, "发布成功..");
                        // Only this branch closes the activity. The positive-days alert and the
                        // failure paths keep the screen open.
                        finish();
                    }
                } else if (gr.getResult() == 1) {
                    UIHelper.showConfirmDialog(context, "充值", "取消", gr.getReason(), new UIHelper.OnYesOrNoClickListener() {
                        @Override
                        public void onYesClick(Object select) {
                            UIHelper.showRechargeActivity(context);
                        }

                        @Override
                        public void onNoClick() {

                        }
                    }, false);
                } else {
                    UIHelper.alert(context, "发布失败.." + gr.getReason());
                }
            }
        });
    }
	
  //获取INT值
  	public  int getIntValue(){
  		// Returns a per-day sequence number stored in preferences. The date key is year, month and
  		// day concatenated from the deprecated Date getters.
  		Date d = new Date();
  		int intValue;
  		
  		String dbdate = PrefHelper.getStringValue(getApplicationContext(), Constants.DATE_VALUE);
  		
  		// Same day: the stored counter is incremented and returned, so a stored 3 yields 4. The
  		// date is rewritten with the same value.
  		if(dbdate.equals(d.getYear() + "" + d.getMonth() + "" + d.getDate())){
  			//相等进行++
  			PrefHelper.setIntValue(getApplicationContext(), Constants.INT_VALUE, PrefHelper.getIntValue(getApplicationContext(), Constants.INT_VALUE) + 1);
  			PrefHelper.setStringValue(getApplicationContext(), Constants.DATE_VALUE, d.getYear() + "" + d.getMonth() + "" + d.getDate());
  			intValue = PrefHelper.getIntValue(getApplicationContext(), Constants.INT_VALUE);
  		}else{
  			//不相等重置为1
  			PrefHelper.setStringValue(getApplicationContext(), Constants.DATE_VALUE, d.getYear() + "" + d.getMonth() + "" + d.getDate());
  			// A new day, or no date stored yet, resets the counter so the first title of the day
  			// ends in 1.
  			PrefHelper.setIntValue(getApplicationContext(), Constants.INT_VALUE, 1);
  			intValue = PrefHelper.getIntValue(getApplicationContext(), Constants.INT_VALUE);
  		}
  		return intValue;
  	}
}
