/*
 * Searches the phone's contacts as the user types, and lets the user call or message a match by
 * phone or through the app's network service. Each text change runs queryContacts on a background
 * task and refills the list shared with MobileContactListAdapter. A row's call or message button
 * stores that row's number and name in initPhoneNumber and initPhoneName, then reveals an overlay
 * whose options read those fields. Network options go through isUser, which checks the local
 * database and then the server for the contact's account before opening a private chat, starting a
 * VoIP call or offering an invitation. The list, adapter and text watcher are set up only once the
 * service connects, so mService is in place before any search.
 */
package com.galleren.meeting.app.activity;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.interfaces.IAppManager;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.interfaces.impl.DefaultResponseListener;
import com.galleren.meeting.app.util.Constants;
import com.galleren.meeting.app.util.PrefHelper;
import com.galleren.meeting.app.util.UIHelper;
import com.galleren.meeting.app.util.UIHelper.OnYesOrNoClickListener;
import com.galleren.meeting.app.view.BadgeView;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.app.vo.MobileContactVo;
import com.galleren.meeting.app.vo.UserVo;
import com.galleren.meeting.app.voip.CCPHelper;
import com.galleren.meeting.app.voip.CallOutActivity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 手机通讯录搜索
 */
public class MobileContactListSearchActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Intent action string equal to this class's fully qualified name.
	 */
	public static final String ACTION = "com.galleren.meeting.app.activity.MobileContactListSearchActivity";
	Button clearButton, bakButton;
	EditText searchEditText;
	private Context context;
	private ListView listView;
	/**
	 * Backing list shared with the adapter; searchMeeting clears and refills it in place, so the
	 * adapter shows the new rows after notifyDataSetChanged.
	 */
	private List<MobileContactVo> list;
	private MobileContactListAdapter adapter;

	/**
	 * 拨打电话选择对话框
	 */
	private RelativeLayout call_select_layout;
	/**
	 * Overlay shown by a row's message button; like call_select_layout, a tap on its background
	 * hides both overlays.
	 */
	private RelativeLayout msg_select_layout;
	/**
	 * 网络电话
	 */
	private RelativeLayout network_telephone;
	/**
	 * 手机号码
	 */
	private RelativeLayout same_as_telephone;
	/**
	 * 手机短信
	 */
	private RelativeLayout msg_telephone;
	// 是否能拔打networkcall
	private boolean isCanCall;
	/**
	 * Option in the message overlay that sends an in-app message through msgByNet instead of an
	 * SMS.
	 */
	private RelativeLayout real_msg_telephone;
	/**
	 * 当前选中联系人的电话号码
	 */
	private String initPhoneNumber = "";
	/**
	 * 当前选中联系人的名字
	 */
	private String initPhoneName = "";

	/**
	 * Each overlay option first hides both overlays and then runs its action, so the overlay is
	 * gone before any new screen starts. Contacts are not loaded here; initView runs later from
	 * onServiceConnected.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_member_list_search_activity);

		context = this;

		call_select_layout = (RelativeLayout) this
				.findViewById(R.id.call_select_layout);
		call_select_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hidnCallSelectLayout();
			}
		});

		msg_select_layout = (RelativeLayout) this
				.findViewById(R.id.msg_select_layout);
		msg_select_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hidnCallSelectLayout();
			}
		});

		network_telephone = (RelativeLayout) this
				.findViewById(R.id.network_telephone);
		network_telephone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hidnCallSelectLayout();
				callByNet();
			}
		});

		same_as_telephone = (RelativeLayout) this
				.findViewById(R.id.same_as_telephone);
		same_as_telephone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hidnCallSelectLayout();
				callByMobile();
			}
		});

		msg_telephone = (RelativeLayout) this.findViewById(R.id.msg_telephone);
		msg_telephone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hidnCallSelectLayout();
				msgByMobile();
			}
		});
		real_msg_telephone = (RelativeLayout) this
				.findViewById(R.id.real_msg_telephone);
		real_msg_telephone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hidnCallSelectLayout();
				msgByNet();
			}
		});

		// VoIP permission is read from preferences once, here; later changes to those preferences
		// are not seen while this activity lives.
		isCanCall = initVoIp(this);
	}

	/**
	 * Called from onServiceConnected, so mService is set when it is handed to the adapter. The
	 * adapter is built only the first time, and later calls reuse it with its list. queryContacts
	 * with an empty name returns an empty list without touching the contacts provider, so the list
	 * starts empty until the user types.
	 */
	public void initView() {
		searchEditText = (EditText) findViewById(R.id.searchEditText);
		searchEditText.addTextChangedListener(mTextWatcher);
		clearButton = (Button) findViewById(R.id.button_clear);
		bakButton = (Button) findViewById(R.id.meeting_list_search_bak);
		bakButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.meeting_search_list);
		if (adapter == null) {
			try {
				list = queryContacts("");
				adapter = new MobileContactListAdapter(this, list);
				adapter.setAppManager(mService);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		listView.setAdapter(adapter);
	}

	/**
	 * Builds a loose pattern by putting '%' after every character and then wrapping it in '%'. For
	 * "ab" the argument is "%a%b%%", which matches any display name or number holding an a
	 * followed later by a b, such as "Alan Cobb". An empty name skips the query. Each result is
	 * one phone row, so a contact with two numbers appears twice.
	 */
	public List<MobileContactVo> queryContacts(String name) throws Exception {
		StringBuilder buffer = new StringBuilder("");
		for (int i = 0; i < name.length(); i++) {
			buffer.append(name.charAt(i) + "%");
		}
		String fuzzyName = buffer.toString();
		List<MobileContactVo> contacts = new ArrayList<MobileContactVo>();
		if (fuzzyName.equals("")) {
		} else {
			Log.v("meeting", ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
					+ " LIKE '%"
					+ fuzzyName
					+ "%'"
					+ " or "
					+ ContactsContract.CommonDataKinds.Phone.NUMBER
					+ " LIKE " + "'%" + fuzzyName + "%'");
			// Both placeholders get the same pattern and are passed as selection arguments, so the
			// typed text is bound rather than spliced into the SQL; the Log.v line above only
			// prints an equivalent statement.
			String[] phoneWherePara = new String[] { "%" + fuzzyName + "%",
					"%" + fuzzyName + "%" };
			String[] PHONES_PROJECTION = new String[] {
					Phone._ID,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
					Phone.NUMBER};

			Cursor phoneCursor = this.getContentResolver().query(
					Phone.CONTENT_URI,
					PHONES_PROJECTION,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
							+ " LIKE ?" + " or "
							+ Phone.NUMBER + " LIKE ?",
					phoneWherePara, null);
			while (phoneCursor.moveToNext()) {
				MobileContactVo linkManVo = new MobileContactVo();
				// This is the phone data row's id, not the contact's id.
				int contactID = phoneCursor.getInt(phoneCursor
						.getColumnIndex(Phone._ID));
				linkManVo.setId(contactID);
				linkManVo.setPhotoId(0L);
				String contactName = phoneCursor
						.getString(phoneCursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
				linkManVo.setName(contactName);
				// Column 2 is Phone.NUMBER in the projection above; spaces are removed, so "555
				// 0100" becomes "5550100".
				String phoneNumber = phoneCursor.getString(2);
				phoneNumber = phoneNumber.replace(" ", "");
				linkManVo.setPhone(phoneNumber);

				contacts.add(linkManVo);
			}
			// The cursor is opened and closed only on this path; the empty-name branch never opens
			// one.
			phoneCursor.close();
			return contacts;
		}
		return contacts;
	}

	/**
	 * Binds each contact to contact_member_item, showing the name and wiring the row's call and
	 * message buttons to the activity's overlays. It holds a reference to the same list that the
	 * activity refills.
	 */
	class MobileContactListAdapter extends ArrayAdapter<MobileContactVo> {
		private static final String TAG = "linkmanListAdapter";
		/**
		 * Holds the holder of the row bound most recently; getView reassigns it on every call.
		 */
		private ViewHolder viewHolder;
		private Context context;
		private List<MobileContactVo> lists;
		private IAppManager mService;

		public void setAppManager(IAppManager appManager) {
			this.mService = appManager;
		}

		public MobileContactListAdapter(Context context,
				List<MobileContactVo> objects) {
			super(context, 0, objects);
			this.context = context;
			this.lists = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// New rows are inflated and get a ViewHolder stored as their tag, while recycled rows
			// reuse theirs, so findViewById runs once per row view.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.contact_member_item, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.memberImg = (ImageView) convertView
						.findViewById(R.id.group_member_img);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.member_name);

				viewHolder.callBtn = (RelativeLayout) convertView
						.findViewById(R.id.call_btn);
				viewHolder.messageBtn = (RelativeLayout) convertView
						.findViewById(R.id.message_btn);

				viewHolder.linnearLayout = (LinearLayout) convertView
						.findViewById(R.id.group_member_img_layout);
				// A BadgeView is attached to the image layout once per inflated row and is not
				// updated in getView.
				viewHolder.badgeView = new BadgeView(context,
						viewHolder.linnearLayout);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();

			}
			final MobileContactVo mvo = lists.get(position);
			final String contactPhone = mvo.getPhone();
			final String contactName = mvo.getName();
			Bitmap bmp = null;
			Uri contactUri;
			// Rows built by queryContacts always carry photo id 0, so they always get the default
			// icon here.
			if (mvo.getPhotoId() > 0) {
				contactUri = ContentUris.withAppendedId(
						ContactsContract.Contacts.CONTENT_URI, mvo.getId());
				InputStream input = ContactsContract.Contacts
						.openContactPhotoInputStream(
								context.getContentResolver(), contactUri);
				bmp = BitmapFactory.decodeStream(input);
			} else {
				bmp = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.member_icon_friends);
			}

			// Listeners are replaced on every bind because a recycled view would otherwise keep
			// the previous contact's number and name.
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
			public BadgeView badgeView;
			private RelativeLayout callBtn;
			private RelativeLayout messageBtn;
			public LinearLayout linnearLayout;
		}
	}

	/**
	 * onTextChanged starts a search on every edit, including the clear button's reset to empty
	 * text; afterTextChanged shows the clear button only while the box holds text.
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
			if (searchEditText.getText().toString() == null
					|| searchEditText.getText().toString().equals("")) {
				clearButton.setVisibility(View.INVISIBLE);
			} else {
				clearButton.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_clear:
			// Setting empty text fires mTextWatcher, which runs searchMeeting with an empty string
			// and hides this button.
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
		// The list is cleared at once; contacts are read on a background thread and, if the box
		// still holds this text, replace the list's contents on the main thread.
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

				@Override
				protected void onPostExecute(List<MobileContactVo> result) {
					// Drops results that no longer fit the box. If the user typed "ab" and then
					// "abc" and the "ab" query finishes last, its text no longer matches, so the
					// list keeps the "abc" result. A failed query returns null and leaves the list
					// empty.
					if (result != null && name.equals(searchEditText.getText().toString())) {
						list.clear();
						list.addAll(result);
						adapter.notifyDataSetChanged();
					}
				}
			}.execute();

		} else {

			// For empty text queryContacts returns no rows, so nothing is added; the refresh goes
			// through handler message 0, so notifyDataSetChanged runs on the main thread.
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

				@Override
				protected void onPostExecute(Void result) {
				}

			}.execute();

		}

	}

	/**
	 * Created with the activity on the main thread, so its messages are handled there; what 0
	 * refreshes the list and any other value is ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Back finishes the activity; every key returns false, so other keys are reported as
	 * unhandled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		}
		return false;
	}

	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
		initView();
	}

	/**
	 * 判断用户是否具备语音通话
	 * 
	 * @param context_
	 */
	public boolean initVoIp(Context context_) {
		String Sub_Account = PrefHelper.getStringValue(context_,
				Constants.Sub_Account);
		String Sub_Token = PrefHelper.getStringValue(context_,
				Constants.Sub_Token);
		String VoIP_ID = PrefHelper.getStringValue(context_, Constants.VoIP_ID);
		String VoIP_PWD = PrefHelper.getStringValue(context_,
				Constants.VoIP_PWD);

		// All four stored values (sub account, token, VoIP id and password) must be non-empty; one
		// missing value disables network calls.
		if (!TextUtils.isEmpty(Sub_Account) && !TextUtils.isEmpty(Sub_Token)
				&& !TextUtils.isEmpty(VoIP_ID) && !TextUtils.isEmpty(VoIP_PWD)) {
			return true;
		}
		return false;
	}

	/**
	 * 拨打手机号码的函数
	 * 
	 * @param phone 将要被拨打的号码
	 * @param name 将要被拨打人的名字
	 */
	public void callPhone(String phone, String name) {
		// ACTION_CALL dials at once without a confirmation screen and needs the call permission;
		// the number comes from initPhoneNumber as it is stored in the contact row.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_CALL);
		Uri data = Uri.parse("tel:" + phone);
		intent.setData(data);
		startActivity(intent);
	}

	private boolean isShowLayout = false;

	/**
	 * 隐藏对话框
	 */
	public void hidnDialog(View view) {
		hidnCallSelectLayout();
	}

	/**
	 * 显示拨打电话对话框
	 */
	public void showCallSelectLayout() {
		isShowLayout = true;
		call_select_layout.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示发送消息对话框
	 */
	public void showMsgSelectLayout() {
		isShowLayout = true;
		msg_select_layout.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏拨打电话和发送消息对话框
	 */
	public void hidnCallSelectLayout() {
		isShowLayout = false;
		call_select_layout.setVisibility(View.GONE);
		msg_select_layout.setVisibility(View.GONE);
	}

	/**
	 * 用手机拨打电话
	 */
	public void callByMobile() {
		callPhone(initPhoneNumber, initPhoneName);
	}

	/**
	 * 从手机发送短信
	 */
	public void msgByMobile() {
		sendSMS(initPhoneNumber);
	}

	// 发送短信
	private void sendSMS(String phone) {
		// The smsto: scheme with ACTION_SENDTO opens a messaging app addressed to the number, with
		// an empty body prefilled.
		Uri smsToUri = Uri.parse("smsto:" + phone);
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		intent.putExtra("sms_body", "");
		startActivity(intent);
	}

	/**
	 * 网络发送消息
	 */
	public void msgByNet() {
		// Type 1 in isUser means open a private chat.
		isUser(1);
	}

	/**
	 * 网络拨打电话
	 */
	public void callByNet() {
		// Type 2 in isUser means try a VoIP call.
		isUser(2);
	}

	/**
	 * 开始网络语音通话
	 * 
	 * @param phone
	 * @param name
	 */
	void startVoipCall(String phone, final String name) {
		// Looks up the callee's account in the local database first; when it is absent, the server
		// is asked and the first user it returns is used. In both cases a call starts only if that
		// user has a VoIP account and CCPHelper reports online. The intent carries the VoIP
		// account, the mode "voip_talk", the given name and the phone stored on the user record.
		UserVo speakUserVo = mService.getDB()
				.queryUserSubAccount(phone);
		if (speakUserVo == null) {
			Toast.makeText(this, "正在获取对方通讯号码!!", Toast.LENGTH_SHORT).show();
			mService.queryUserSubAccount(phone, null,
					new IResponseListener() {
						@Override
						public void onResponse(GeneralResult gr) {
							// A non-zero result or an empty list ends here with no further message
							// to the user.
							if (gr.getResult() == 0) {
								List<UserVo> list = (List<UserVo>) gr
										.getEntity();
								if (list.size() > 0) {
									UserVo userVo = list.get(0);
									if (TextUtils
											.isEmpty(userVo.getVoipAccount())) {
										Toast.makeText(
												MobileContactListSearchActivity.this,
												"对方未开通网络通话!!",
												Toast.LENGTH_SHORT).show();
										return;
									}
									if (CCPHelper.getInstance().isOnline()) {
										Intent intent = new Intent(
												MobileContactListSearchActivity.this,
												CallOutActivity.class);
										intent.putExtra("VoIPInput", userVo
												.getVoipAccount());
										intent.putExtra("mode", "voip_talk");
										intent.putExtra("callName", name);
										intent.putExtra("callPhone",
												userVo.getPhone());
										startActivity(intent);
									} else {
										Toast.makeText(
												MobileContactListSearchActivity.this,
												"正在初始化网络电话!!",
												Toast.LENGTH_LONG).show();
									}
								}
							}
						}
					});
		} else {
			if (TextUtils.isEmpty(speakUserVo.getVoipAccount())) {
				Toast.makeText(this, "对方未开通网络通话!!", Toast.LENGTH_SHORT).show();
				return;
			}
			if (CCPHelper.getInstance().isOnline()) {
				Intent intent = new Intent(this, CallOutActivity.class);
				intent.putExtra("VoIPInput", speakUserVo.getVoipAccount());
				intent.putExtra("mode", "voip_talk");
				intent.putExtra("callName", name);
				intent.putExtra("callPhone", speakUserVo.getPhone());
				startActivity(intent);
			} else {
				Toast.makeText(this, "正在初始化网络电话!!", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 开始私聊
	 */
	public void sendRealMessage() {
		// Follows the same lookup order as isUser with type 1. A successful server reply with no
		// usable user leads to the invitation dialog, and a failed reply does nothing.
		UserVo speakUserVo = mService.getDB()
				.queryUserSubAccount(initPhoneNumber);
		if (speakUserVo != null) {
			Intent intent = new Intent(this,
					MeetingPrivateChartActivity.class);
			intent.putExtra("userPhone", initPhoneNumber);
			intent.putExtra("userName", initPhoneName);
			// The chat with this number is marked read for the signed-in phone before the chat
			// screen opens.
			mService.getDB().setPrivateChatReaded(
					initPhoneNumber, mService.getPhone());
			startActivity(intent);
		} else {
			mService.queryUserSubAccount(initPhoneNumber, null,
					new IResponseListener() {
						@Override
						public void onResponse(GeneralResult gr) {
							List<UserVo> list = new ArrayList<UserVo>();

							if (gr.isSuccess()) {
								list = (List<UserVo>) gr.getEntity();
								if (list.size() > 0) {// 所交流的人是会议云用户
									UserVo userVo = list.get(0);
									if (userVo != null && this != null) {
										Intent intent = new Intent(
												getApplicationContext(),
												MeetingPrivateChartActivity.class);
										intent.putExtra("userPhone",
												initPhoneNumber);
										intent.putExtra("userName",
												initPhoneName);
										mService.getDB()
												.setPrivateChatReaded(
														initPhoneNumber,
														mService.getPhone());
										startActivity(intent);
										return;
									}
								}
								inviteFriend();
							}
						}
					});
		}
	}

	/**
	 * 通过邀请短信的方式加入
	 */
	private void inviteFriend() {
		// Asks before sending; only the invite button calls the service, which sends the
		// invitation to initPhoneNumber and reports either success or the server's reason in a
		// toast.
		UIHelper.showConfirmDialog(context, "邀请", "取消",
				"TA还不是会议云用户，是否邀请TA加入？",
				new OnYesOrNoClickListener() {
					@Override
					public void onYesClick(Object inputOrSelect) {
						mService.inviteFriend(initPhoneNumber,
								new DefaultResponseListener() {
									@Override
									public void onResponse(GeneralResult gr) {
										if (gr.getResult() == 0) {
											Toast.makeText(
													getApplicationContext(),
													"邀请好友短信已发送",
													Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(
													getApplicationContext(),
													gr.getReason(),
													Toast.LENGTH_SHORT).show();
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
	 * Type 1 opens a private chat, and any other value tries a VoIP call, which also needs
	 * isCanCall. A user found in the local database is acted on at once. Otherwise the server is
	 * queried: a non-null first user gets the same handling, an empty list offers an invitation,
	 * and a non-zero result does nothing.
	 */
	public void isUser(final int type) {
		UserVo speakUserVo = mService.getDB()
				.queryUserSubAccount(initPhoneNumber);
		if (speakUserVo != null) {
			if (type == 1) {
				Intent intent = new Intent(this,
						MeetingPrivateChartActivity.class);
				intent.putExtra("userPhone", initPhoneNumber);
				intent.putExtra("userName", initPhoneName);
				mService.getDB().setPrivateChatReaded(
						initPhoneNumber, mService.getPhone());
				startActivity(intent);
			} else {
				if (isCanCall) {
					startVoipCall(initPhoneNumber, initPhoneName);
				} else {
					Toast.makeText(this, "您无通话权限!!", Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			mService.queryUserSubAccount(initPhoneNumber, null,
					new IResponseListener() {
						@Override
						public void onResponse(GeneralResult gr) {
							if (gr.getResult() == 0) {
								List<UserVo> list = (List<UserVo>) gr
										.getEntity();
								if (list.size() > 0) {
									UserVo userVo = list.get(0);
									if (userVo != null && this != null) {
										if (type == 1) {
											Intent intent = new Intent(
													MobileContactListSearchActivity.this,
													MeetingPrivateChartActivity.class);
											intent.putExtra("userPhone",
													initPhoneNumber);
											intent.putExtra("userName",
													initPhoneName);
											mService.getDB()
													.setPrivateChatReaded(
															initPhoneNumber,
															mService.getPhone());
											startActivity(intent);
										} else {
											if (isCanCall) {
												startVoipCall(initPhoneNumber,
														initPhoneName);
											} else {
												Toast.makeText(
														MobileContactListSearchActivity.this,
														"您无通话权限!!",
														Toast.LENGTH_SHORT)
														.show();
											}
										}
									} else {
										inviteFriend();
									}
								} else {
									inviteFriend();
								}
							}
						}
					});
		}
	}

}
