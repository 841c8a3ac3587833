/*
 * Shows two tabbed lists: meetings fetched page by page from the app service, and the phone's own
 * contacts read from the system contacts provider and grouped by the first letter of their spelled
 * name. Both lists are set up once the service is bound, either in onActivityCreated when it
 * already exists or later in onServiceCreated. Meeting requests answer through response listeners
 * that post message codes to the handler, which refreshes the adapter and dismisses loading
 * indicators. Tapping a contact's call or message button stores that contact's number and name in
 * shared fields and shows a chooser overlay; each option reads those fields to dial, text, open an
 * in-app chat or start a network call, checking the contact's account locally and then with the
 * server. A broadcast receiver, registered in onActivityCreated and removed in onDestroy, drops
 * meetings by web id.
 */
package com.galleren.meeting.app.fragment;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.activity.CreateCallFirstActivity;
import com.galleren.meeting.app.activity.MeetingPrivateChartActivity;
import com.galleren.meeting.app.activity.MemberListActivity;
import com.galleren.meeting.app.adapter.ContactListAdapter;
import com.galleren.meeting.app.interfaces.IAppManager;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.interfaces.impl.DefaultResponseListener;
import com.galleren.meeting.app.util.CharacterParser;
import com.galleren.meeting.app.util.Constants;
import com.galleren.meeting.app.util.PinyinComparator;
import com.galleren.meeting.app.util.PrefHelper;
import com.galleren.meeting.app.util.UIHelper;
import com.galleren.meeting.app.util.UIHelper.OnYesOrNoClickListener;
import com.galleren.meeting.app.view.BadgeView;
import com.galleren.meeting.app.view.MyListView;
import com.galleren.meeting.app.view.MyListView.OnLastItemVisibleListener;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.app.vo.MeetingVo;
import com.galleren.meeting.app.vo.MobileContactVo;
import com.galleren.meeting.app.vo.SelectAllMemberVo;
import com.galleren.meeting.app.vo.UserVo;
import com.galleren.meeting.app.voip.CCPHelper;
import com.galleren.meeting.app.voip.CallOutActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles item clicks for the meetings list only; rows of the contacts list handle their own call
 * and message buttons inside MobileContactListAdapter.
 */
public class ContactListFragment extends BaseFragment implements OnItemClickListener {
    /** 隐藏某个会议的广播 */
    public final static String HIDE_MEETING = "com.galleren.meeting.app.fragment.hide_meeting";

    private MyListView listView;
    private MyListView mobilelistView;
    private Button friendsBtn;
    private ContactListAdapter adapter;
    private MobileContactListAdapter mobileadapter;
    private LinearLayout progress_layout;
    private ImageView noMobileMember;

    private ImageView noContactImg;
    private Button meetingGroupBtn;
    private Button memberBtn;
    private Button create_call_meeting_first;

    private int index;

    /**
     * Which tab is showing: true for meetings, false for phone contacts. It picks the search
     * screen to open and which empty image to keep hidden, and it outlives view recreation so
     * onActivityCreated can restore the contacts tab.
     */
    private boolean isMeeting = true;

    /**
     * Set once the parser and comparator exist, and also by onServiceCreated; onActivityCreated
     * uses it to tell its first pass from a pass after the view was recreated.
     */
    private boolean isCreate = false;

    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    /**
     * Meetings shown by the meetings adapter, which holds this same list; pages are appended and
     * removals happen in place, and the adapter shows them after handler code 0.
     */
    private List<MeetingVo> list = new ArrayList<MeetingVo>();
    private List<MeetingVo> listAll = new ArrayList<MeetingVo>();

    private Map<String, MeetingVo> meetingVoMap = new HashMap<String, MeetingVo>();

    private LinearLayout searchLayout;
    /**
     * Guards against overlapping page requests: it is set before searchMeeting is called and
     * cleared in the response, so a scroll to the end while a page is pending starts nothing new.
     */
    private boolean isSelect=false;

    /**
     * Phone contacts, replaced by queryContacts on the first initList and then sorted in place;
     * the contact adapter is built on this same list.
     */
    private List<MobileContactVo> mobilelistAll = new ArrayList<MobileContactVo>();

    private RelativeLayout call_select_layout;
    private RelativeLayout msg_select_layout;
    private RelativeLayout network_telephone;
    private RelativeLayout same_as_telephone;
    private RelativeLayout msg_telephone;
    private RelativeLayout real_msg_telephone;
    /**
     * Number and name of the contact whose call or message button was tapped last; every chooser
     * option reads these, so the adapter sets them before it shows an overlay.
     */
    private String initPhoneNumber = "";
    private String initPhoneName = "";

    /**
     * True only when all four VoIP preferences are non-empty; computed once, when the view is
     * created.
     */
    private boolean isCanCall;
    
    /**
     * Tracks whether either chooser overlay is visible; the show methods set it and
     * hidnCallSelectLayout clears it.
     */
    private boolean isShowLayout = false;

    /**
     * Next meeting page to request, starting at 1; it rises by one after each successful response.
     */
    private int meetingIndex = 1;

    /**
     * Cleared when a page comes back empty; after that no further page is requested.
     */
    private boolean hasMeeting = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contact_list, null);
        listView = (MyListView) view.findViewById(R.id.contact_list);
        noContactImg = (ImageView) view.findViewById(R.id.no_meeting_group_img);
        mobilelistView = (MyListView) view.findViewById(R.id.mobile_contact_list);
        progress_layout = (LinearLayout) view.findViewById(R.id.progress_layout);
        noMobileMember = (ImageView) view.findViewById(R.id.no_mobile_member_img);
        // Each overlay hides itself when its backdrop is tapped; the option rows below hide the
        // overlay first and then act on the stored contact.
        call_select_layout = (RelativeLayout) view.findViewById(R.id.call_select_layout);
        call_select_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hidnCallSelectLayout();
            }
        });

        msg_select_layout = (RelativeLayout) view.findViewById(R.id.msg_select_layout);
        msg_select_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hidnCallSelectLayout();
            }
        });

        // Network call: isUser(2) first checks that the stored number belongs to an app user.
        network_telephone = (RelativeLayout) view.findViewById(R.id.network_telephone);
        network_telephone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hidnCallSelectLayout();
                callByNet();
            }
        });
        // Ordinary phone call to the stored number.
        same_as_telephone = (RelativeLayout) view.findViewById(R.id.same_as_telephone);
        same_as_telephone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hidnCallSelectLayout();
                callByMobile();
            }
        });

        // Opens the phone's messaging app addressed to the stored number.
        msg_telephone = (RelativeLayout) view.findViewById(R.id.msg_telephone);
        msg_telephone.setOnClickListener(new OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				hidnCallSelectLayout();
                msgByMobile();
 			}
 		});

         // In-app private chat: isUser(1) first checks that the stored number belongs to an app
         // user.
         real_msg_telephone = (RelativeLayout) view.findViewById(R.id.real_msg_telephone);
         real_msg_telephone.setOnClickListener(new OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				hidnCallSelectLayout();
                msgByNet();
 			}
 		});

        isCanCall = initVoIp(getActivity());
        searchLayout = (LinearLayout) view.findViewById(R.id.meeting_list_search_layout);
        create_call_meeting_first = (Button) view.findViewById(R.id.create_call_meeting_first);
        create_call_meeting_first.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the create-call screen with a fresh, empty SelectAllMemberVo as its
                // selection extra.
                Intent intent = new Intent(getActivity(), CreateCallFirstActivity.class);
                intent.putExtra("irdc.ex03_9.seralizableKey", new SelectAllMemberVo());
                startActivity(intent);
            }
        });
        searchLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The search screen is opened by an implicit action string, chosen by the tab
                // currently showing.
                if (isMeeting) {
                    Intent intent = new Intent("com.galleren.meeting.app.activity.ContactMeetingListSearchActivity");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent("com.galleren.meeting.app.activity.MobileContactListSearchActivity");
                    startActivity(intent);
                }
            }
        });

        meetingGroupBtn = (Button) view.findViewById(R.id.meeting_group_bar);
        meetingGroupBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shows the meetings list and highlights its button; the meetings empty image
                // appears only when the list has no items, and the contacts empty image is hidden
                // either way.
                isMeeting = true;
                listView.setVisibility(View.VISIBLE);
                mobilelistView.setVisibility(View.GONE);
                meetingGroupBtn.setSelected(true);
                memberBtn.setSelected(false);
                meetingGroupBtn.setTextColor(Color.WHITE);
                memberBtn.setTextColor(Color.RED);
                if (list.size() > 0) {
                    noContactImg.setVisibility(View.GONE);
                    noMobileMember.setVisibility(View.GONE);
                }else {
                	 noContactImg.setVisibility(View.VISIBLE);
                	 noMobileMember.setVisibility(View.GONE);
                }
            }
        });
        memberBtn = (Button) view.findViewById(R.id.phone_member_bar);
        memberBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Mirror of the meetings tab: shows the contacts list, and the contacts empty
                // image only when no contacts were loaded.
                isMeeting = false;
                listView.setVisibility(View.GONE);
                mobilelistView.setVisibility(View.VISIBLE);
                meetingGroupBtn.setSelected(false);
                memberBtn.setSelected(true);
                meetingGroupBtn.setTextColor(Color.RED);
                memberBtn.setTextColor(Color.WHITE);
                if (mobilelistAll.size() > 0) {
                    noContactImg.setVisibility(View.GONE);
                    noMobileMember.setVisibility(View.GONE);
                }else {
               	 noContactImg.setVisibility(View.GONE);
               	 noMobileMember.setVisibility(View.VISIBLE);
               }
            }
        });
        // The initial highlight matches isMeeting's default of true.
        meetingGroupBtn.setSelected(true);
        memberBtn.setSelected(false);
        meetingGroupBtn.setTextColor(Color.WHITE);
        memberBtn.setTextColor(Color.RED);
        return view;
    }

 // 系统中获取通讯录联系人
    public List<MobileContactVo> queryContacts() throws Exception{
        // Builds one entry per phone-number row of the provider, so a contact with two numbers
        // yields two entries sharing a name.
        List<MobileContactVo> list = new ArrayList<MobileContactVo>();
        //实例化一个数组, 放置编号,名字,电话
        String[] projection = new String[]{
                Phone._ID,
                Phone.DISPLAY_NAME,
                Phone.NUMBER,
        };
        //程序所使用的权限要有读取联系人的功能,在Manifest.xml中注名(android.permission.READ_CONTACTS).
        Cursor cursor = getActivity().getContentResolver().query(Phone.CONTENT_URI, projection,
                Phone.DISPLAY_NAME + " LIKE '%%'", null, null);  //游标类.语法如上,返回查询的值
        // The LIKE '%%' selection matches every row with a non-null display name; no sort order is
        // passed, so rows come in the provider's default order and are sorted later by initList.
        while (cursor.moveToNext()){
            MobileContactVo vo = new MobileContactVo();
            int contactId = cursor.getInt(cursor.getColumnIndex(Phone._ID));
            vo.setId(contactId);
            // Photo id is fixed at 0, so getView takes its default-icon branch for these entries.
            vo.setPhotoId(0L);
            String name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
            vo.setName(name);
            // Column 2 is NUMBER by the projection's order; spaces are stripped, so "555 0100" is
            // stored as "5550100".
            String phone = cursor.getString(2).replace(" ","");
            vo.setPhone(phone);
            list.add(vo);
        }
        cursor.close();
        return list;
    }
    
    /**
     * Fills the contacts tab. Contacts are read, given sort letters and sorted only while no
     * contact adapter exists; later calls reuse that list and only rebind the adapter and set the
     * empty image. Any exception, such as the SecurityException of a missing READ_CONTACTS
     * permission, hides the spinner and shows the empty image.
     */
    public void initList(){
    	try {
			progress_layout.setVisibility(View.VISIBLE);
			if (mobileadapter == null) {
				mobilelistAll = queryContacts();
				filledData(mobilelistAll);
				// Sorting needs the sort letters that filledData has just set.
				Collections.sort(mobilelistAll, pinyinComparator);
				mobileadapter = new MobileContactListAdapter(getActivity(), mobilelistAll);
			}
			progress_layout.setVisibility(View.GONE);
			if (mobilelistAll.size() > 0) {
				noMobileMember.setVisibility(View.GONE);
			} else {
				noMobileMember.setVisibility(View.VISIBLE);
			}
			// The adapter is given the current service on every call, not only when it is built.
			mobileadapter.setAppManager(mService);
			mobilelistView.setAdapter(mobileadapter);
		} catch (Exception e) {
			e.printStackTrace();
			progress_layout.setVisibility(View.GONE);
			noMobileMember.setVisibility(View.VISIBLE);
		}
    }
    
    /**
     * Sets each entry's sort letter in place from the uppercased first character of its spelled
     * name: a spelling starting with "w" gives "W", one starting with a digit gives "#". An empty
     * spelling makes substring throw, which initList's catch handles.
     */
    private List<MobileContactVo> filledData(List<MobileContactVo> list){
        for(int i=0;i<list.size();i++){
            String pinyin = characterParser.getSelling(list.get(i).getName());
            //取中文名字的第一个首字母,然后转换成大写
            String sortString = pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if(sortString.matches("[A-Z]")){
                list.get(i).setSortLetters(sortString.toUpperCase());
            }else{
                list.get(i).setSortLetters("#");
            }
        }
        return list;
    }

    /**
     * All four of sub account, sub token, VoIP id and VoIP password must be non-empty; if any one
     * is missing, network calls are refused later with a notice.
     */
    public boolean initVoIp(Context context){
        String subAccount = PrefHelper.getStringValue(context,Constants.Sub_Account);
        String subToken = PrefHelper.getStringValue(context,Constants.Sub_Token);
        String voipId = PrefHelper.getStringValue(context,Constants.VoIP_ID);
        String voipPwd = PrefHelper.getStringValue(context,Constants.VoIP_PWD);
        if(!TextUtils.isEmpty(subAccount) && !TextUtils.isEmpty(subToken) && !TextUtils.isEmpty(voipId) && !TextUtils.isEmpty(voipPwd)){
            return true;
        }
        return false;
    }

    /**
     * ACTION_CALL places the call at once without stopping at the dialer screen, and it needs the
     * CALL_PHONE permission.
     */
    public void callPhone(String phoneNumber,String name){
        Intent phoneIntent =  new   Intent( "android.intent.action.CALL" ,
                Uri.parse( "tel:"  + phoneNumber));
        //启动
        startActivity(phoneIntent);
    }

    /**
     * Same as hidnCallSelectLayout, with the View parameter of a click handler.
     */
    public void hidnDialog(View view){
        hidnCallSelectLayout();
    }

    public void showCallSelectLayout(){
    	isShowLayout = true;
        call_select_layout.setVisibility(View.VISIBLE);
    }

    public void showMsgSelectLayout(){
    	isShowLayout = true;
        msg_select_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both overlays together, whichever one was shown.
     */
    public void hidnCallSelectLayout(){
    	isShowLayout = false;
        call_select_layout.setVisibility(View.GONE);
        msg_select_layout.setVisibility(View.GONE);
    }

    public void callByMobile(){
        callPhone(initPhoneNumber,initPhoneName);
    }
    
    public void msgByMobile(){
        sendSMS(initPhoneNumber);
    }

    /**
     * ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the number with an empty
     * body; the user still sends the message there.
     */
    private void sendSMS(final String phone){
        Uri smsToUri = Uri.parse("smsto:"+phone);
        Intent intent = new Intent(Intent.ACTION_SENDTO,smsToUri);
        intent.putExtra("sms_body", "");
        startActivity(intent);
    }

    /**
     * Type 1 of isUser: open an in-app chat.
     */
    public void msgByNet(){
        isUser(1);
    }

    /**
     * Type 2 of isUser: start a network call.
     */
    public void callByNet(){
        isUser(2);
    }

    /**
     * 发起VoIP呼叫
     *
     * @param phoneStr
     *            用户phone
     */
    void startVoipCall(final String phoneStr,final String name) {
        // Looks up the callee in the local database first and asks the server only when it is
        // absent, then acts on the first user returned. In both paths a user without a VoIP
        // account gets a notice, and the call screen opens only while the VoIP client is online;
        // otherwise a notice says it is still starting.
        final UserVo user = mService.getDB().queryUserSubAccount(phoneStr);
        if (user == null) {
            Toast.makeText(getActivity(), "正在获取对方通讯号码!!", Toast.LENGTH_SHORT).show();
            mService.queryUserSubAccount(phoneStr,null,new IResponseListener() {
                @Override
                public void onResponse(final GeneralResult gr) {
                    // A failed lookup or an empty result list ends without any message.
                    if(gr.getResult() == 0){
                        List<UserVo> vos = (List<UserVo>)gr.getEntity();
                        if(vos.size()>0){
                            UserVo user = vos.get(0);
                            if (TextUtils.isEmpty(user.getVoipAccount())) {
                                Toast.makeText(getActivity(), "对方未开通网络通话!!", Toast.LENGTH_SHORT).show();
                            } else {
                                if (CCPHelper.getInstance().isOnline()) {
                                    Intent intent = new Intent(getActivity(), CallOutActivity.class);
                                    // The call screen gets the callee's VoIP account, the talk
                                    // mode, and the name and phone to display.
                                    intent.putExtra("VoIPInput", user.getVoipAccount());
                                    intent.putExtra("mode", "voip_talk");
                                    intent.putExtra("callName",name);
                                    intent.putExtra("callPhone",user.getPhone());
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(getActivity(), "正在初始化网络电话!!", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                }
            });
            // Returns at once; the call, if any, is started from the response callback.
            return;
        }
        if (TextUtils.isEmpty(user.getVoipAccount())) {
            Toast.makeText(getActivity(), "对方未开通网络通话!!", Toast.LENGTH_SHORT).show();
        } else {
            if (CCPHelper.getInstance().isOnline()) {
                Intent intent = new Intent(getActivity(), CallOutActivity.class);
                intent.putExtra("VoIPInput", user.getVoipAccount());
                intent.putExtra("mode", "voip_talk");
                intent.putExtra("callName",name);
                intent.putExtra("callPhone",user.getPhone());
                startActivity(intent);
            } else {
                Toast.makeText(getActivity(), "正在初始化网络电话!!", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onServiceCreated(IAppManager am) {
        super.onServiceCreated(am);
        // Runs the same setup that onActivityCreated does when the service is already bound, then
        // hides the empty image of the tab that is not showing.
        init();
        initList();
        isCreate = true;
        if(isMeeting){
        	  noMobileMember.setVisibility(View.GONE);
        }else {
        	 noContactImg.setVisibility(View.GONE);
        }
      
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Binds the meetings adapter and item clicks, installs load-more when the last row scrolls
     * into view, and requests the first page when nothing is loaded yet. Every request asks for 8
     * meetings at the current meetingIndex.
     */
    public void init() {
        if (adapter == null) {
            adapter = new ContactListAdapter(getActivity(), list);
            adapter.setAppManager(mService);
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // The task does no background work; its onPostExecute just runs the page request
                // on the main thread after the scroll callback has returned.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        // Nothing is requested while a page is pending or after an empty page has
                        // been seen.
                        if (!isSelect && hasMeeting){
                            isSelect = true;
                            // 获取数据更新UI
                            listView.showLoadMoreFooter();
                            mService.searchMeeting(null,meetingIndex, 8, new IResponseListener() {

                                @Override
                                public void onResponse(final GeneralResult gr) {
                                    isSelect = false;
                                    // Code 5 hides the load-more footer whatever the result.
                                    handler.sendEmptyMessage(5);
                                    if(gr.getResult() == 0){
                                    	// Only a page that came advances the index; a failed one is
                                    	// asked for again on the next scroll.
                                    	meetingIndex++;
                                        List<MeetingVo> voList = (List<MeetingVo>)gr.getEntity();
                                        if( voList.size() == 0 ){
                                            // An empty page ends paging and leaves the list as it
                                            // was.
                                            hasMeeting = false;
                                        }else {
                                            list.addAll(voList);
                                            // Code 0 refreshes the adapter and hides the empty
                                            // image.
                                            handler.sendEmptyMessage(0);
                                        }
                                    }
                                }
                            });
                        }
                    }
                }.execute();
            }
        });

        // The first page is fetched only when the list is empty, behind a blocking loading dialog
        // that handler code 2 dismisses when the response arrives.
        if (list.size() > 0) {
            noContactImg.setVisibility(View.GONE);
        } else {
        	if (!isSelect && hasMeeting){
        		isSelect = true;
                UIHelper.showLoadingDialog(getActivity(), "正在加载,请稍候...", false);
                mService.searchMeeting(null,meetingIndex, 8, new IResponseListener() {
                    @Override
                    public void onResponse(GeneralResult gr) {
                        handler.sendEmptyMessage(2);
                        isSelect = false;
                        if (gr.getResult() == 0) {
                        	meetingIndex++;
                            List<MeetingVo> voList = (List<MeetingVo>) gr.getEntity();
                            if( voList.size() == 0 ){
                                hasMeeting = false;
                            }else {
                                list.addAll(voList);
                                handler.sendEmptyMessage(0);
                            }
                        }
                    }
                });  
        	}
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The receiver is registered on every pass, as onDestroy unregisters it. The parser and
        // comparator are created only on the first pass. When the view is recreated, only the
        // selected tab is restored.
        IntentFilter filter = new IntentFilter();
        filter.addAction(HIDE_MEETING);
        // Registered on every pass; onDestroy unregisters it.
        getActivity().registerReceiver(receiver, filter);
        if (!isCreate) {
            characterParser = CharacterParser.getInstance();
            pinyinComparator = new PinyinComparator();
            isCreate = true;
            
            
        } else {
            if(!isMeeting){
                listView.setVisibility(View.GONE);
                mobilelistView.setVisibility(View.VISIBLE);
                meetingGroupBtn.setSelected(false);
                memberBtn.setSelected(true);
                meetingGroupBtn.setTextColor(Color.RED);
                memberBtn.setTextColor(Color.WHITE);
            }
        }
        // isCreate is true here on both branches above, so this runs whenever the service is
        // already bound; otherwise onServiceCreated performs the same setup when it binds.
        if (mService != null && isCreate) {
            init();
            initList();
            if(isMeeting){
            	  noMobileMember.setVisibility(View.GONE);
            }else {
            	 noContactImg.setVisibility(View.GONE);
            }
         
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
    	// The clicked position is one past the adapter index, so position 1 reads meeting 0.
    	MeetingVo meetingVo = adapter.getMeetingVO(position - 1);
    	    // Meetings with the member module off show a notice instead of opening the member
    	    // list.
    	    if (!meetingVo.isMemberModuleEnabled()) {
                Toast.makeText(getActivity(), "您无权限查看该会议联系人...", 2000).show();
            } else {
                Intent intent = new Intent(getActivity(), MemberListActivity.class);

                // MemberListActivity receives the meeting's id under the key "id".
                intent.putExtra("id", meetingVo.getId());
                startActivity(intent);
            }
        
    }

    /**
     * Checks that initPhoneNumber belongs to an app user, then opens a private chat for type 1 or
     * starts a VoIP call for type 2, the latter only when isCanCall holds. The local database is
     * asked first; without an entry the server is asked, and when it returns no user the contact
     * is offered an invitation. A non-zero server result does nothing.
     */
    public void isUser(final int type) {
        UserVo user = mService.getDB().queryUserSubAccount(initPhoneNumber);
        if (user != null) {
            if(type == 1){
                Intent intent = new Intent(getActivity() ,MeetingPrivateChartActivity.class);
                intent.putExtra("userPhone",initPhoneNumber);
                intent.putExtra("userName",initPhoneName);

                //添加已读状态
                mService.getDB().setPrivateChatReaded(initPhoneNumber,mService.getPhone());
                getActivity().startActivity(intent);
            }
            else {
                if (isCanCall) {
                    startVoipCall(initPhoneNumber,initPhoneName);
                } else {
                    Toast.makeText(getActivity(), "您无通话权限!!", Toast.LENGTH_SHORT).show();
                }
            }

        } else {
            mService.queryUserSubAccount(initPhoneNumber,null,new IResponseListener() {
                @Override
                public void onResponse(final GeneralResult gr) {
                	 if(gr.getResult() == 0){
                		 List<UserVo> list = (List<UserVo>)gr.getEntity();
                		 if(list.size()>0){
                			 UserVo userVo = list.get(0);
                			 // getActivity() is checked because the response can arrive after the
                			 // fragment has left its activity.
                			 if(userVo != null && getActivity() != null){
                                  if(type == 1){
                                      Intent intent = new Intent(getActivity() ,MeetingPrivateChartActivity.class);
                                      intent.putExtra("userPhone",initPhoneNumber);
                                      intent.putExtra("userName",initPhoneName);
                                      mService.getDB().setPrivateChatReaded(initPhoneNumber,mService.getPhone());
                                      getActivity().startActivity(intent);
                                  }
                                  else {
                                      if (isCanCall) {
                                          startVoipCall(initPhoneNumber,initPhoneName);
                                      } else {
                                          Toast.makeText(getActivity(), "您无通话权限!!", Toast.LENGTH_SHORT).show();
                                      }
                                  }
                              }else {
                                  inviteFriend();
                            }
                          }else {
                              inviteFriend();
                          }
                }
              }
            });
            
           
        }
    }

    /**
     * 邀请好友
     */
   private void inviteFriend(){
       // Asks for confirmation, then has the service send an invitation to the stored number; the
       // result is shown in a toast, a failure with the server's reason. Declining does nothing.
       UIHelper.showConfirmDialog(getActivity(), "邀请", "取消", "TA还不是会议云用户，是否邀请TA加入？", new OnYesOrNoClickListener() {

           @Override
           public void onYesClick(Object inputOrSelect) {
               mService.inviteFriend(initPhoneNumber, new DefaultResponseListener() {
                   @Override
                   public void onResponse(final GeneralResult gr) {
                       if(gr.getResult() == 0){
                           Toast.makeText(getActivity(),"邀请好友短信已发送",Toast.LENGTH_SHORT).show();
                       }
                       else {
                           Toast.makeText(getActivity(),gr.getReason(),Toast.LENGTH_SHORT).show();
                       }
                   }
               });
           }

           @Override
           public void onNoClick() {

           }
       }, true);
   }

    /**
     * Removes every meeting carrying the given web id and refreshes the list through handler code
     * 0, even when nothing matched.
     */
    public void removeMeeting(int webId){
        for(int i = 0 ; i < list.size() ;i++){
            if( list.get(i).getWebId() == webId ){
                list.remove(i);
                // Steps back after a removal so the element that shifted into index i is checked
                // too: with web ids [5, 5, 7] and webId 5, both 5s go and [7] remains.
                i--;
            }
        }
        handler.sendEmptyMessage(0);
    }

    /**
     * Receives the message codes posted by response listeners: 0 refreshes the meetings adapter, 5
     * hides the load-more footer, 2 dismisses the loading dialog; other codes are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // Only hides the empty image; this case never shows it again when the list
                    // becomes empty.
                    if (list.size() > 0) {
                        noContactImg.setVisibility(View.GONE);
                    }
                    break;
                case 5:
                    listView.hideLoadMoreFooter();
                    break;
                case 2:
                    UIHelper.dismissLoadingDialog();
                    break;
                default:
                    break;
            }
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(HIDE_MEETING)) {
                // A broadcast without the extra uses webId 0.
                int webId =intent.getIntExtra("webId",0);
                removeMeeting(webId);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated.
        getActivity().unregisterReceiver(receiver);
    }


    /**
     * Binds phone contacts to rows showing a letter header, the name, and call and message
     * buttons; the buttons write the fragment's shared number and name fields before opening an
     * overlay.
     */
    class MobileContactListAdapter extends ArrayAdapter<MobileContactVo> {
        private static final String TAG = "linkmanListAdapter";
        private static final int PHONES_NUMBER_INDEX = 1;
        /**
         * Holder of the row being bound, reassigned on each getView call.
         */
        private ViewHolder viewHolder;
        private Context context;
        private List<MobileContactVo> lists;
        /**
         * Set by setAppManager from initList.
         */
        private IAppManager mService;
        public void setAppManager(IAppManager am) {
            mService = am;
        }
        public MobileContactListAdapter(Context context, List<MobileContactVo> objects) {
            super(context, 0, objects);
            this.context = context;
            this.lists = objects;
        }
       // 根据ListView的当前位置获取分类的首字母的Char ascii值
        public int getSectionForPosition(int position) {
           // Returns the character code of the entry's first sort letter, so "B" gives 66 and "#"
           // gives 35.
           return lists.get(position).getSortLetters().charAt(0);
        }
        // 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
        public int getPositionForSection(int section){
           // Linear scan for the first entry whose sort letter matches, returning -1 when none
           // does; in a list sorted as A, A, B, section 66 maps to position 2.
           for(int i=0;i<getCount();i++){
              String sortStr = lists.get(i).getSortLetters();
              char firstChar = sortStr.toUpperCase().charAt(0);
              if(firstChar == section){
                 return i;
              }
           }
           return -1;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Create member item
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.contact_member_item_new, parent, false);
                viewHolder = new ViewHolder();
                // Init holder
                viewHolder.memberImg = (ImageView) convertView.findViewById(R.id.group_member_img);
                viewHolder.name = (TextView) convertView.findViewById(R.id.member_name);
                viewHolder.catalog = (TextView) convertView.findViewById(R.id.catalog);
                viewHolder.callBtn = (RelativeLayout) convertView.findViewById(R.id.call_btn);
                viewHolder.messageBtn = (RelativeLayout) convertView.findViewById(R.id.message_btn);
                viewHolder.linnearLayout = (LinearLayout) convertView.findViewById(R.id.group_member_img_layout);
                // Each inflated row gets its own badge attached to its image layout.
                viewHolder.badgeView = new BadgeView(context, viewHolder.linnearLayout);
                convertView.setTag(viewHolder);
            } else {
                // Get holder
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final MobileContactVo mvo = lists.get(position);
            int section = getSectionForPosition(position);
            //如果当前位置等于该分类首字母的Char的位置,则认为该位置为该字母的首次出现
            if(position == getPositionForSection(section)){
                // The header shows only on the first row of its letter group, so each letter
                // appears once; recycled rows hide it again in the else branch.
                viewHolder.catalog.setVisibility(View.VISIBLE);
                viewHolder.catalog.setText(mvo.getSortLetters());
            }else{
                viewHolder.catalog.setVisibility(View.GONE);
            }
            final String contactPhone = mvo.getPhone();
            final String contactName = mvo.getName();

            Bitmap pic ;
            // Entries built by queryContacts carry photo id 0 and take the default-icon branch.
            if(mvo.getPhotoId() > 0){
                Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, mvo.getId());
                InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri);
                pic = BitmapFactory.decodeStream(input);
            }else {
                pic = BitmapFactory.decodeResource(context.getResources(), R.drawable.member_icon_friends);
            }

            // Listeners are set again on every bind, so a recycled row acts on the contact it now
            // shows, not the one it was inflated for.
            viewHolder.callBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    initPhoneNumber = contactPhone;
                    initPhoneName = contactName;
                    showCallSelectLayout();
                }
            });

            viewHolder.messageBtn.setOnClickListener(new OnClickListener() {

    			@Override
    			public void onClick(View v) {
    				 initPhoneNumber = contactPhone;
                     initPhoneName = contactName;
                     showMsgSelectLayout();
    			}
    		});

            viewHolder.name.setText(mvo.getName());
            return convertView;
        }

        private class ViewHolder {
            private ImageView memberImg;
            private TextView name;
            private LinearLayout linnearLayout;
            private BadgeView badgeView;
            private TextView catalog;
            private RelativeLayout callBtn;
            private RelativeLayout messageBtn;

        }
    }
}
