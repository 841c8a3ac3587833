/*
 * Shows one meeting's header (name, time range, address, logo) and a grid of its modules, and
 * opens the matching screen when a module cell is tapped. When the service binds,
 * onServiceConnected loads the meeting from the local database into vo, shows a loading dialog and
 * syncs the meeting on a background task. The sync callback, or an exception from the sync call,
 * runs initMenu, which asks for the module list and posts message 0 so that reviewMenu builds the
 * grid on the handler's thread. vo, list and lstImageItem are shared across these steps, so vo has
 * to be loaded before any step reads its web id.
 */
package com.galleren.meeting.app.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.navisdk.util.common.StringUtils;
import com.galleren.meeting.app.R;
import com.galleren.meeting.app.adapter.GridViewAdapter;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.interfaces.impl.SocketOperator;
import com.galleren.meeting.app.util.DateTimeUtils;
import com.galleren.meeting.app.util.ImageLoadUtil;
import com.galleren.meeting.app.util.UIHelper;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.app.vo.MeetingModuleVo;
import com.galleren.meeting.app.vo.MeetingVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @description 会议详情界面
 */
public class MeetingAllInfoActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Local meeting id from the "meetingId" extra, or -1 when the extra is missing; it is used for
	 * database lookups and passed on to module screens.
	 */
	private int id = -1;
	/**
	 * Meeting record loaded from the database by initView and again after a sync; it is null when
	 * no row matches id, and initView handles that case.
	 */
	private MeetingVo vo;
	/**
	 * Cell data for the grid; initMenu creates a new empty list before each module request, and
	 * reviewMenu appends one map per module.
	 */
	private ArrayList<HashMap<String, Object>> lstImageItem;
	/**
	 * From the "isBelong" extra, false by default; it picks between two target screens for group,
	 * accommodation, meal and seat modules and is passed to the questionnaire, reward and vote
	 * helpers.
	 */
	private boolean isBelong = false;
	/**
	 * Scratch cell for the module being built; reviewMenu replaces it each iteration before
	 * setDefaultModuleName and setGroupImage fill it.
	 */
	public HashMap<String, Object> map;
	/**
	 * Modules from the last successful getMeetingModules response; the response replaces the whole
	 * list rather than merging into it.
	 */
	private List<MeetingModuleVo> list = new ArrayList<MeetingModuleVo>();
	/**
	 * Set only by setDefaultModuleName for an enabled SHARED_MEMBER module; forwarded to the
	 * agenda and chat screens.
	 */
	private boolean isShowMember = false;
	private GridView meetingInfoGriView;
	private GridViewAdapter adapter;
	
	/**
	 * The activity is created on the main thread, so this Handler is bound to the main looper and
	 * reviewMenu can touch views even if the module response arrives on another thread; only
	 * message 0 is handled.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				reviewMenu();
				break;
			}
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_all_info);
		id = getIntent().getIntExtra("meetingId", -1);
		isBelong =getIntent().getBooleanExtra("isBelong", false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the grid on return from a module screen; adapter stays null until reviewMenu
		// has run once, so the first resume does nothing here.
		if(adapter != null) adapter.refechView();
	}

	/**
	 * setDefaultModuleName must run before setGroupImage, because setGroupImage copies the module
	 * name into "ItemText" and an empty name only gets its default in setDefaultModuleName.
	 */
	private void reviewMenu() {
		meetingInfoGriView = (GridView)findViewById(R.id.meeting_all_info_list);
		// Cells follow the order of list, and every module gets a cell; the enabled flag only
		// affects default naming in setDefaultModuleName.
		for (int i = 0; i < list.size(); i++) {
			map = new HashMap<String, Object>();
			setDefaultModuleName(list.get(i));
			setGroupImage(i, list.get(i).getModuleType(), list.get(i));
			lstImageItem.add(map);
		}		
		// The adapter binds each map's "ItemImage" and "ItemText" values to the views with the
		// same ids in the night_item layout.
		adapter = new GridViewAdapter(
				this ,lstImageItem,
				R.layout.night_item,
				new String[] {"ItemImage","ItemText"},
				new int[] {R.id.ItemImage,R.id.ItemText} );
		// The app manager is handed over only while the service is bound, together with the
		// meeting's web id.
		if(mService != null)adapter.setAppManager(mService,vo.getWebId());
		meetingInfoGriView.setAdapter(adapter);
		meetingInfoGriView.setOnItemClickListener(this);
	}
	/**
	 * Gives a known module type its default label, but only when the module is enabled (isEnabled
	 * == 1) and its name is null or empty; for example an enabled SHARED_WEATHER module named ""
	 * becomes "天气预报", while the same module with isEnabled 0 keeps "". CUSTOM, SHARED_REGISTER and
	 * SHARED_SUBMIT get no default. The module object in list is changed in place, so the label
	 * stays for later use; the parameter shadows the field vo.
	 */
	public void setDefaultModuleName(MeetingModuleVo vo) {
		if(vo.getModuleType().equals("SHARED_BASE_INFO")){
			if(vo.getIsEnabled() == 1){
				if(TextUtils.isEmpty(vo.getModuleName())){
				vo.setModuleName("会议议程");
				}
			}
		}
		if(vo.getModuleType().equals("SHARED_MEMBER")){
			if(vo.getIsEnabled() == 1){
			if(TextUtils.isEmpty(vo.getModuleName())){
			vo.setModuleName("参会人员");
			}
			// Set even when the module already has a name, and nothing resets it to false, so one
			// enabled member module keeps it true for the activity's lifetime.
			isShowMember = true;
			}
			
		}
		if(vo.getModuleType().equals("SHARED_SHARE_FILE")){
			if(vo.getIsEnabled() == 1){
			if(TextUtils.isEmpty(vo.getModuleName())){
			vo.setModuleName("资料共享");
			}
			}
		}
		if(vo.getModuleType().equals("SHARED_CHAT")){
			if(vo.getIsEnabled() == 1){
			if(TextUtils.isEmpty(vo.getModuleName())){
			vo.setModuleName("你云我云");
			}
			}
		}
		if(vo.getModuleType().equals("SHARED_GROUP")){
			if(vo.getIsEnabled() == 1){
			if(TextUtils.isEmpty(vo.getModuleName())){
			vo.setModuleName("会议分组");
			}
			}
		}
		if(vo.getModuleType().equals("SHARED_MEAL")){
			if(vo.getIsEnabled() == 1){
			if(TextUtils.isEmpty(vo.getModuleName())){
			vo.setModuleName("用餐安排");
			}
			}
		}
		if(vo.getModuleType().equals("SHARED_ACCOMMODATION")){
			if(vo.getIsEnabled() == 1){
			if(TextUtils.isEmpty(vo.getModuleName())){
			vo.setModuleName("住宿安排");
			}
			}
		}
		if(vo.getModuleType().equals("SHARED_SCENERY")){
			if(vo.getIsEnabled() == 1){
			if(TextUtils.isEmpty(vo.getModuleName())){
			vo.setModuleName("地方风采");
			}
			}
		}
		if(vo.getModuleType().equals("SHARED_WEATHER")){
			if(vo.getIsEnabled() == 1){
			if(TextUtils.isEmpty(vo.getModuleName())){
			vo.setModuleName("天气预报");
			}
			}
		}
		if(vo.getModuleType().equals("SHARED_REWARD")){
			if(vo.getIsEnabled() == 1){
			if(TextUtils.isEmpty(vo.getModuleName())){
			vo.setModuleName("会议抽奖");
			}
			}
		}
		if(vo.getModuleType().equals("SHARED_VOTE")){
			if(vo.getIsEnabled() == 1){
			if(TextUtils.isEmpty(vo.getModuleName())){
			vo.setModuleName("会议投票");
			}
			}
		}
		if(vo.getModuleType().equals("SHARED_QUESTIONNAIRE")){
			if(vo.getIsEnabled() == 1){
			if(TextUtils.isEmpty(vo.getModuleName())){
			vo.setModuleName("问卷调查");
			}
			}
		}
		if(vo.getModuleType().equals("SHARED_SEAT")){
			if(vo.getIsEnabled() == 1){
			if(TextUtils.isEmpty(vo.getModuleName())){
			vo.setModuleName("座次安排");
			}
			}
		}
		if(vo.getModuleType().equals("SHARED_MAP")){
			if(vo.getIsEnabled() == 1){
			if(TextUtils.isEmpty(vo.getModuleName())){
			vo.setModuleName("交通地图");
			}
			}
		}
		
	}
	
	/**
	 * initView must run first because it loads vo, and sysMeeting reads vo's web id; the loading
	 * dialog is dismissed later in initMenu's onPostExecute.
	 */
	@Override
	protected void onServiceConnected() {
		initView();
		UIHelper.showLoadingDialog(this, "正在加载，请稍候...", false);
		sysMeeting();
	}
	
	/**
	 * Runs syncMeeting off the main thread. Its callback reloads vo, redraws the header and
	 * requests the modules; if syncMeeting throws, the modules are still requested from the catch
	 * block, using the vo that is already loaded.
	 */
	public void sysMeeting(){
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					mService.syncMeeting(vo.getWebId(), new IResponseListener() {
						@Override
						public void onResponse(GeneralResult gr) { 
							if(mService.getDB() != null){
							// Reloads after the sync so the header shows the synced values; if
							// there is no database, the previous vo is kept.
							vo = mService.getDB().queryMeetingById(id);
							}
							initView();
							initMenu();
						}
					});
				} catch (Exception e) {
					initMenu();
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
			}
		}.execute();
	}
	
	/**
	 * Resets lstImageItem before the request so a new grid does not append to old cells.
	 * onPostExecute dismisses the loading dialog once doInBackground returns, whether or not the
	 * request threw.
	 */
	private void initMenu() {
		lstImageItem = new ArrayList<HashMap<String, Object>>();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					mService.getMeetingModules(vo.getWebId(), new IResponseListener() {
						@Override
						public void onResponse(GeneralResult gr) {
							// A result of 0 means success; an entity that is not a List is ignored
							// without a message, and a non-zero result shows the server's reason
							// in a toast.
							if(gr.getResult() == 0) {
								Object obj = gr.getEntity();
								if(obj instanceof List && handler != null) { 
									list = (List<MeetingModuleVo>)obj;
									handler.sendEmptyMessage(0);
								}
							} else {
								Toast.makeText(MeetingAllInfoActivity.this, gr.getReason(), Toast.LENGTH_SHORT).show();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				UIHelper.dismissLoadingDialog();
			}
		}.execute();
	}
	
	/**
	 * Reloads vo and fills the header. The logo URL is empty when vo is null or the file name is
	 * null, empty or the literal "null"; otherwise a name "a.png" gives DOWNLOAD_URL +
	 * "?downloadFileName=a.png". ImageLoadUtil gets metting_bj as its fallback drawable. The text
	 * fields are set only when vo is non-null.
	 */
	private void initView() {
		vo = mService.getDB().queryMeetingById(id);
		TextView name = (TextView) findViewById(R.id.meeting_all_info_name);
		TextView date = (TextView) findViewById(R.id.meeting_all_info_create_date);
		TextView address = (TextView) findViewById(R.id.meeting_all_info_address);
		ImageView meetingListRowImage = (ImageView) findViewById(R.id.meeting_list_row_image);
		String meetingLogoUrl = null;
		if(null == vo || vo.getLogoStoreFileName() ==null || StringUtils.isEmpty(vo.getLogoStoreFileName()) || "null".equals(vo.getLogoStoreFileName())) {
			meetingLogoUrl = "";
		} else {
			meetingLogoUrl = String.format("%s?downloadFileName=%s", SocketOperator.DOWNLOAD_URL, vo.getLogoStoreFileName());
		}
		ImageLoadUtil.loadBitmap(meetingLogoUrl, meetingListRowImage , R.drawable.metting_bj);
		if(vo != null) {
			name.setText(vo.getMeetingName());
			// Shows "时间:" followed by the start and end times, each trimmed to minutes by
			// DateTimeUtils and joined with "--".
			date.setText("时间:" + DateTimeUtils.trimToMinutes(vo.getStartTime()) 
					+ "--" + DateTimeUtils.trimToMinutes(vo.getEndTime()));
			// A null address is shown as "地点:" with nothing after it.
			address.setText("地点:" + (vo.getAddress()!=null?vo.getAddress():""));
		}
		
	}
	
	/**
	 * Writes into the field map, so the caller must put a fresh map there first. The drawable is
	 * chosen by module type; a CUSTOM module instead uses one of eight icon names. An unknown type
	 * or icon leaves the cell with no "ItemImage" entry.
	 */
	public void setGroupImage(int i,String moduleType, MeetingModuleVo vo){
		if(moduleType.equals("SHARED_BASE_INFO")){
			map.put("ItemImage", R.drawable.meeting_info);
		}else if(moduleType.equals("SHARED_SHARE_FILE")){
			map.put("ItemImage", R.drawable.share_file);
		}else if(moduleType.equals("SHARED_GROUP")){
			map.put("ItemImage", R.drawable.meeting_group);
		}else if(moduleType.equals("SHARED_CHAT")){
			map.put("ItemImage", R.drawable.youyun);
		}else if(moduleType.equals("SHARED_MEAL")){
			map.put("ItemImage", R.drawable.eat);
		}else if(moduleType.equals("SHARED_ACCOMMODATION")){
			map.put("ItemImage", R.drawable.stay);
		}else if(moduleType.equals("SHARED_REGISTER")){
			map.put("ItemImage", R.drawable.meeting_register);
		}else if(moduleType.equals("SHARED_SUBMIT")){
			map.put("ItemImage", R.drawable.submit_bak);
		}else if(moduleType.equals("SHARED_SCENERY")){
			map.put("ItemImage", R.drawable.local_mien);
		}else if(moduleType.equals("SHARED_WEATHER")){
			map.put("ItemImage", R.drawable.weather);
		}else if(moduleType.equals("SHARED_QUESTIONNAIRE")){
			map.put("ItemImage", R.drawable.shared_question);
		}else if(moduleType.equals("SHARED_REWARD")){
			map.put("ItemImage", R.drawable.shared_reward);
		}else if(moduleType.equals("SHARED_VOTE")){
			map.put("ItemImage", R.drawable.shared_vote);
		}else if(moduleType.equals("SHARED_MAP")){
			map.put("ItemImage", R.drawable.shared_map);
		}else if(moduleType.equals("SHARED_MEMBER")){
			map.put("ItemImage", R.drawable.share_member);
		}else if(moduleType.equals("SHARED_SEAT")){
			map.put("ItemImage", R.drawable.seat);
		}else if(moduleType.equals("CUSTOM")){
			if(vo.getIcon().equals("clock")){
				map.put("ItemImage", R.drawable.clock_menu);
			}else if(vo.getIcon().equals("code")){
				map.put("ItemImage", R.drawable.code);
			}else if(vo.getIcon().equals("count")){
				map.put("ItemImage", R.drawable.count);
			}else if(vo.getIcon().equals("location")){
				map.put("ItemImage", R.drawable.location_cust);
			}else if(vo.getIcon().equals("mark")){
				map.put("ItemImage", R.drawable.mark);
			}else if(vo.getIcon().equals("point")){
				map.put("ItemImage", R.drawable.point);
			}else if(vo.getIcon().equals("shopcar")){
				map.put("ItemImage", R.drawable.shopcar);
			}else if(vo.getIcon().equals("trend")){
				map.put("ItemImage", R.drawable.trend);
			}
		}
		// The label is copied at this point, so any default name must already be applied.
		// "ItemType" keeps the module object itself.
		map.put("ItemText", vo.getModuleName());
		map.put("ItemType", vo);
	}
	
	@Override
	public void topBak(View view) {
		finish();
	}
	
	/**
	 * Back finishes the activity; false is returned for every key, so each event is still reported
	 * as unhandled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
	
	/**
	 * Passes the meeting address as "city", the same extra the SHARED_WEATHER cell sends.
	 */
	public void forWeather(View view) {
		Intent intent = new Intent(this, WeatherActivity.class);
		intent.putExtra("city", vo.getAddress());
		startActivity(intent);
	}

	/**
	 * Reads the module from the tapped cell's tag, which must be a RelativeLayout tagged with a
	 * MeetingModuleVo. It records the visit and then opens a screen by module type. Types with no
	 * branch, such as SHARED_REGISTER and SHARED_SUBMIT, only record the visit.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long rowId) {
		RelativeLayout relativeLayout = (RelativeLayout) view;
		MeetingModuleVo meetingModulevo = (MeetingModuleVo) relativeLayout.getTag();
		mService.visiteModule(meetingModulevo.getMeetingId(), meetingModulevo.getId(), null);
			if(meetingModulevo.getModuleType().equals("SHARED_BASE_INFO")){
				Intent intent = new Intent(MeetingAllInfoActivity.this, BaseInfoActivity.class);
				// Base info, share file, group and member screens get the local id under "id";
				// accommodation, meal and seat screens get the same id under "meetingId".
				intent.putExtra("id", id);
				intent.putExtra("moduleName", meetingModulevo.getModuleName());
				intent.putExtra("isShowMember", isShowMember);
				startActivity(intent);
			}else if(meetingModulevo.getModuleType().equals("SHARED_SHARE_FILE")){
				Intent intent = new Intent(MeetingAllInfoActivity.this,ShareFileListActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("moduleName", meetingModulevo.getModuleName());
				startActivity(intent);
			}else if(meetingModulevo.getModuleType().equals("SHARED_GROUP")){
				// isBelong chooses the create-side member screen instead of the plain member
				// screen.
				Intent intent = new Intent(MeetingAllInfoActivity.this,isBelong?CreateMeetingGroupMemberActivity.class:MeetingGroupMemberActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("moduleName", meetingModulevo.getModuleName());
				startActivity(intent);
			}else if(meetingModulevo.getModuleType().equals("SHARED_WEATHER")){
				Intent intent = new Intent(MeetingAllInfoActivity.this, WeatherActivity.class);
				intent.putExtra("city", vo.getAddress());
				intent.putExtra("moduleName", meetingModulevo.getModuleName());
				startActivity(intent);
			}else if(meetingModulevo.getModuleType().equals("SHARED_ACCOMMODATION")){
				if(isBelong){
					Intent intent = new Intent(MeetingAllInfoActivity.this,HotelInfoListActivity.class);
					intent.putExtra("meetingId", id);
					intent.putExtra("moduleName", meetingModulevo.getModuleName());
					startActivity(intent);
				}else{
					Intent intent = new Intent(MeetingAllInfoActivity.this,MeetingCheckInActivity.class);
					intent.putExtra("meetingId", id);
					intent.putExtra("moduleName", meetingModulevo.getModuleName());
					startActivity(intent);
				}
			}else if(meetingModulevo.getModuleType().equals("SHARED_MEAL")){
				if(isBelong){
					Intent intent = new Intent(MeetingAllInfoActivity.this,MealInfoListActivity.class);
					intent.putExtra("meetingId", id);
					intent.putExtra("moduleName", meetingModulevo.getModuleName());
					startActivity(intent);
				}else{
					Intent intent = new Intent(MeetingAllInfoActivity.this,MeetingMealActivity.class);
					intent.putExtra("meetingId", id);
					intent.putExtra("moduleName", meetingModulevo.getModuleName());
					startActivity(intent);
				}
			}else if(meetingModulevo.getModuleType().equals("SHARED_CHAT")){
				Intent intent = new Intent(MeetingAllInfoActivity.this,MeetingGroupChartActivity.class);
				// The chat screen gets vo.getId() under "meetingId" instead of the intent's id.
				intent.putExtra("meetingId", vo.getId());
				intent.putExtra("moduleName", meetingModulevo.getModuleName());
				intent.putExtra("isShowMember", isShowMember);
				// Marks the meeting's group chat as read before opening it, but only while the
				// service is bound.
				if(mService != null)mService.getDB().setGroupChatReaded(0,vo.getWebId());
				startActivity(intent);
			}else if(meetingModulevo.getModuleType().equals("SHARED_SCENERY")){
				UIHelper.showScenery(this, vo.getWebId());
			}else if(meetingModulevo.getModuleType().equals("SHARED_QUESTIONNAIRE")){
				UIHelper.showQuestionnaire(this, vo.getWebId(),meetingModulevo.getModuleName(),isBelong);
			}else if(meetingModulevo.getModuleType().equals("SHARED_REWARD")){
				UIHelper.showPrizeModule(this,vo.getWebId(),meetingModulevo.getModuleName(),isBelong);
			}else if(meetingModulevo.getModuleType().equals("SHARED_VOTE")){
				UIHelper.showVoteModule(this, vo.getWebId(),meetingModulevo.getModuleName(),isBelong);
			}else if(meetingModulevo.getModuleType().equals("SHARED_MAP")){
				Intent intent = new Intent(this, MapActivity.class);
				// Latitude and longitude are cast to double so the map screen receives double
				// extras.
				intent.putExtra("mLat",(double) vo.getLat());
				intent.putExtra("mLon",(double) vo.getLng());
				intent.putExtra("moduleName",meetingModulevo.getModuleName());
				intent.putExtra("address",vo.getAddress());
				startActivity(intent);
			}else if(meetingModulevo.getModuleType().equals("SHARED_MEMBER")){
				Intent intent = new Intent(MeetingAllInfoActivity.this,MemberListActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("moduleName", meetingModulevo.getModuleName());
				startActivity(intent);
			}else if(meetingModulevo.getModuleType().equals("SHARED_SEAT")){
				if(isBelong){
					Intent intent = new Intent(MeetingAllInfoActivity.this,CreateMeetingSetActivity.class);
					intent.putExtra("meetingId", id);
					intent.putExtra("moduleName", meetingModulevo.getModuleName());
					startActivity(intent);
				}else{
					Intent intent = new Intent(MeetingAllInfoActivity.this,MeetingSetActivity.class);
					intent.putExtra("meetingId", id);
					intent.putExtra("moduleName", meetingModulevo.getModuleName());
					startActivity(intent);
				}
			}else if(meetingModulevo.getModuleType().equals("CUSTOM")){
				// A custom module is opened by its moduleId rather than its row id.
				UIHelper.showCustomModule(this, vo.getWebId(),meetingModulevo.getModuleId());
			}
	}
}
