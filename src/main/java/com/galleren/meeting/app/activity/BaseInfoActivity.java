/*
 * Shows one meeting's details and its agenda. onCreate sets up the views and the web view, then
 * binds to the message service. When the binding completes, onServiceConnected fills the header
 * from the local database record, loads or downloads the logo, and requests the agenda list. The
 * agenda response stores the list in vos and posts message 0, so that initialData runs on the
 * handler's thread. initialData either renders an HTML agenda in the web view, or groups the
 * entries by date into groups, children and childrenMap, which the inner adapter then reads.
 */
package com.galleren.meeting.app.activity;

import android.app.ExpandableListActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.interfaces.IAppManager;
import com.galleren.meeting.app.interfaces.IDownloadedListener;
import com.galleren.meeting.app.interfaces.impl.DefaultResponseListener;
import com.galleren.meeting.app.service.MessageService;
import com.galleren.meeting.app.util.DateTimeUtils;
import com.galleren.meeting.app.view.ProgressWebView;
import com.galleren.meeting.app.vo.AgendaVo;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.app.vo.MeetingVo;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BaseInfoActivity extends ExpandableListActivity {
	public static final String ID_KEY = "id";
	/**
	 * Empty until initialData fills them. An adapter installed with no agendas therefore reports
	 * zero groups instead of failing on null arrays.
	 */
	private String[] groups = new String[0];
	private String[][] children = new String[0][];
	private HashMap<String, String> groupMap = new HashMap<String, String>();// 分组Map
	/**
	 * Keyed by the group index followed by the child index, as decimal text: group 1, child 2
	 * gives "12". getChildView looks up each row's AgendaVo with this same key.
	 */
	private HashMap<String, AgendaVo> childrenMap = new HashMap<String, AgendaVo>();
	private ExpandableListAdapter mAdapter;
	private ImageView imageView;
	private TextView textView;
	/**
	 * Shared by every getChildView and getGroupView call, and overwritten on each one. These
	 * fields only hold the row currently being built.
	 */
	private View view;
	private TextView project;
	private TextView date;
	private TextView address;
	private int id;
	private TextView mName;
	private TextView mTime;
	private ImageView mLogo;
	private TextView mAddress;
	private TextView mMember;
	private MeetingVo vo;
	/**
	 * Set when the binding completes and cleared on disconnect. Everything in onServiceConnected
	 * depends on it being non-null.
	 */
	protected IAppManager mService;
	private List<AgendaVo> vos = new ArrayList<AgendaVo>();
	private TextView noAgendaText;
	private ProgressWebView agnda_list_text;

	private TextView top_name;
	private boolean isShowMember = false;
	private RelativeLayout toMemberListLayout;
	private ServiceConnection sConn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = ((MessageService.MessageBinder) service).getService();

			// Data loading starts here rather than in onCreate because it needs mService.
			BaseInfoActivity.this.onServiceConnected();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_info);
		toMemberListLayout = (RelativeLayout) findViewById(R.id.toMemberListLayout);
		mName = (TextView) findViewById(R.id.meeting_all_info_name);
		mTime = (TextView) findViewById(R.id.meeting_all_info_create_date);
		mLogo = (ImageView) findViewById(R.id.base_info_logo);
		mAddress = (TextView) findViewById(R.id.meeting_info_address);
		mMember = (TextView) findViewById(R.id.meeting_info_member);
		noAgendaText = (TextView) findViewById(R.id.no_agnda_list_text);
		agnda_list_text = (ProgressWebView) findViewById(R.id.agnda_list_text);
		agnda_list_text.setHapticFeedbackEnabled(false);
		agnda_list_text.requestFocus();
		WebSettings webSettings = agnda_list_text.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		top_name = (TextView) findViewById(R.id.top_name);
		top_name.setText(getIntent().getStringExtra("moduleName"));
		// The implicit action is limited to this app's own package by setPackage. BIND_AUTO_CREATE
		// starts the service if it is not running, and sConn receives the result.
		bindService(new Intent("com.galleren.meeting.app.service.MessageService").setPackage(getPackageName()), sConn,
				Context.BIND_AUTO_CREATE);
	}

	public void topBak(View view) {
		finish();
	}

	/**
	 * vo is only assigned in onServiceConnected, so this handler relies on the binding having
	 * completed. Meetings of type 2 never open the map.
	 */
	public void toMap(View view) {
		if (vo.getMeetingType() != 2) {
			Intent intent = new Intent(this, MapActivity.class);
			intent.putExtra("mLat", (double) vo.getLat());
			intent.putExtra("mLon", (double) vo.getLng());
			intent.putExtra("address", vo.getAddress());
			intent.putExtra("moduleName", "交通地图");
			startActivity(intent);
		}
	}

	public void toMemberGroup(View view) {
		Intent intent = new Intent(this, MemberListActivity.class);
		// Passes the same meeting id that this screen read from its intent.
		intent.putExtra(ID_KEY, id);
		startActivity(intent);
	}

	@Override
	public void onGroupCollapse(int groupPosition) {
		super.onGroupCollapse(groupPosition);
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		super.onGroupExpand(groupPosition);
	}

	protected void onServiceConnected() {
		// A missing extra gives id 0, which is then looked up like any other id.
		id = getIntent().getIntExtra(ID_KEY, 0);
		isShowMember = getIntent().getBooleanExtra("isShowMember", false);
		// The member list entry stays visible only when the caller passes isShowMember as true.
		if (!isShowMember) {
			toMemberListLayout.setVisibility(View.GONE);
		}
		// The header comes from the local database. Only the logo and the agendas involve the
		// network.
		vo = mService.getDB().queryMeetingById(id);
		mName.setText(vo.getMeetingName());
		mAddress.setText(vo.getAddress());
		mTime.setText(String.format("时间: %s -- %s", DateTimeUtils.trimToMinutes(vo.getStartTime()),
				DateTimeUtils.trimToMinutes(vo.getEndTime())));
		mMember.setText(String.format("与会人员(%d人)", vo.getMemberCount()));
		// The logo is looked up by its store name in a fixed download directory. If it is not
		// there, it is downloaded, and the listener sets the image only when a file comes back.
		if (!TextUtils.isEmpty(vo.getLogoStoreFileName())) {
			File logo = new File("/mnt/sdcard/jshb/meeting_download", vo.getLogoStoreFileName());
			if (logo.exists()) {
				setImageSource(mLogo, logo);
			} else {
				mService.downloadFile(vo.getLogoStoreFileName(), null, new IDownloadedListener() {
					@Override
					public void onReady(File file) {
						if (file != null && mLogo != null)
							setImageSource(mLogo, file);
					}
				}, null);
			}

		}

		// Agendas are requested by the meeting's webId, not by the local id.
		mService.getAgendas(vo.getWebId(), new DefaultResponseListener() {
			@Override
			public void onResponse(GeneralResult gr) {
				// A nonzero result is a failure. Its reason is toasted, and vos keeps its previous
				// contents.
				if (gr.getResult() != 0) {
					Toast.makeText(getApplicationContext(), gr.getReason(), Toast.LENGTH_SHORT)
							.show();
				} else {
					// The entity is cast to a list of AgendaVo. The message hands the work to the
					// handler, which was created on the activity's thread, so initialData touches
					// views from that thread.
					vos = (List<AgendaVo>) gr.getEntity();
					if (handler != null)
						handler.sendEmptyMessage(0);
				}
			}
		});
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				initialData();
				break;
			}
		};
	};

	public void initialData() {
		try {
			// With an empty list, noAgendaText stays visible and groups stays empty. The adapter
			// is still installed below.
			if (vos.size() > 0) {
				noAgendaText.setVisibility(View.GONE);
				HashMap<String, List<AgendaVo>> groupDateMap = new HashMap<String, List<AgendaVo>>();

				boolean isHtmlAgenda = false;
				List<String> keyList = new ArrayList<String>();
				int i = 0;
				while (i < vos.size()) {
					AgendaVo vo = vos.get(i);
					// An agenda without date and time carries its content as an HTML page
					if (TextUtils.isEmpty(vo.getAgendaDate()) && TextUtils.isEmpty(vo.getAgendaTime())) {
						// The first entry of this kind ends the scan with break. Later entries are
						// ignored, and no date groups are built.
						isHtmlAgenda = true;
						agnda_list_text.setVisibility(View.VISIBLE);
						// Replaces the style block with a viewport meta tag. Because "." does not
						// match line breaks, a style block spanning several lines is left
						// unchanged.
						String html = vo.getAgendaProject().replaceAll("<style.+</style>", "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=0.5, maximum-scale=5.0, user-scalable=yes\">");
						// Injects a script before the closing head tag. Markup without that tag
						// passes through unchanged.
						html = html.replace("</head>", "<script type=\"text/javascript\" src=\"http://meeting.example/meeting/js/android-image.js\"></script></head>");
						// The base URL lets relative links and images inside the HTML resolve
						// against the server.
						agnda_list_text.loadDataWithBaseURL("http://meeting.example:80/meeting/", html, "text/html", "utf-8", null);
						Log.v("Meeting", html);
						break;
					}
					// keyList records dates in first-seen order, because the HashMap has no order.
					// For example, dates A, B, A give keyList [A, B], with group A holding two
					// entries.
					if (!groupDateMap.containsKey(vo.getAgendaDate())) {
						List<AgendaVo> list = new ArrayList<AgendaVo>();
						list.add(vo);
						groupDateMap.put(vo.getAgendaDate(), list);
						keyList.add(vo.getAgendaDate());
					} else {
						groupDateMap.get(vo.getAgendaDate()).add(vo);
					}

					// Only reached for entries that were grouped; the HTML path leaves the loop
					// through break instead.
					i++;
				}
				if (!isHtmlAgenda) {
					groups = new String[groupDateMap.size()];
					children = new String[groupDateMap.size()][];
					for (i = 0; i < keyList.size(); i++) {
						groups[i] = keyList.get(i);
						List<AgendaVo> agendaList = groupDateMap.get(keyList.get(i));
						children[i] = new String[agendaList.size()];
						for (int j = 0; j < agendaList.size(); j++) {
							AgendaVo agendaVo = agendaList.get(j);
							// Each child string is the date, five spaces, then the project.
							// getChild returns it, but getChildView draws rows from childrenMap
							// instead.
							children[i][j] = new StringBuilder(String.valueOf(keyList.get(i))).append("     ").append(agendaVo.getAgendaProject()).toString();
							childrenMap.put(new StringBuilder(String.valueOf(i)).append(j).toString(), agendaVo);
						}
					}
				}
			}
		} catch (Exception e) {
			// After any exception the adapter is still installed, using whatever groups and
			// children hold at that point.
			e.printStackTrace();
		}

		// A new adapter is created on every call. The default group indicator is removed because
		// getGroupView draws its own image.
		mAdapter = new MyExpandableListAdapter();
		getExpandableListView().setGroupIndicator(null);
		setListAdapter(mAdapter);
		registerForContextMenu(getExpandableListView());
	}

	protected void setImageSource(ImageView iv, Bitmap bitmap) {
		iv.setImageBitmap(bitmap);
	}

	protected void setImageSource(ImageView iv, File file) {
		iv.setImageURI(Uri.fromFile(file));
	}

	protected void setImageSource(ImageView iv, InputStream is) {
		// Whatever decodeStream returns is set directly, so a stream that cannot be decoded clears
		// the image.
		iv.setImageBitmap(BitmapFactory.decodeStream(is));
	}

	/**
	 * Reads the outer activity's groups, children and childrenMap directly, so it must be created
	 * after initialData has filled them.
	 */
	public class MyExpandableListAdapter extends BaseExpandableListAdapter {

		public Object getChild(int groupPosition, int childPosition) {
			return children[groupPosition][childPosition];
		}

		public long getChildId(int groupPosition, int childPosition) {
			// Ids are just positions. hasStableIds returns true on that basis.
			return childPosition;
		}

		public int getChildrenCount(int groupPosition) {
			return children[groupPosition].length;
		}

		public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			// Reuses the recycled row when one is given, and inflates a new one otherwise.
			view = convertView;
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.meeting_agenda_row, null);
			}

			// Uses the same key format that initialData used when it filled childrenMap.
			AgendaVo agendaVo = childrenMap.get(new StringBuilder(String.valueOf(groupPosition)).append(childPosition).toString());
			project = (TextView) view.findViewById(R.id.meeting_agenda_row_name);
			project.setText(agendaVo.getAgendaProject());
			project.setTextSize(15);
			
			
			date = (TextView) view.findViewById(R.id.meeting_agenda_row_date);
			date.setText(agendaVo.getAgendaTime());
			date.setTextSize(15);
			address = (TextView) view.findViewById(R.id.meeting_agenda_row_address);
			if (!TextUtils.isEmpty(agendaVo.getAgendaPlace())) {
				address.setText("(" + agendaVo.getAgendaPlace() + ")");
				address.setTextSize(15);
			} else {
				// Clears the text so a recycled row does not keep the previous agenda's place.
				address.setText("");
			}
			return view;
		}

		public Object getGroup(int groupPosition) {
			return groups[groupPosition];
		}

		public int getGroupCount() {
			return groups.length;
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
				ViewGroup parent) {
			view = convertView;
			if (convertView == null) {
				view = getLayoutInflater().inflate(R.layout.baseinfo_fathergroup_item_all, null);
			}

			imageView = (ImageView) view.findViewById(R.id.agenda_img);
			// The selected flag is set in both branches because a recycled view keeps the state it
			// had before.
			if (isExpanded) {
				imageView.setSelected(true);
			} else {
				imageView.setSelected(false);
			}
			textView = (TextView) view.findViewById(R.id.agenda_date);
			textView.setText(getGroup(groupPosition).toString());
			return view;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public boolean hasStableIds() {
			return true;
		}

		@Override
		public void onGroupCollapsed(int groupPosition) {

		}

		@Override
		public void onGroupExpanded(int groupPosition) {

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the bindService call in onCreate.
		unbindService(sConn);
	}

}
