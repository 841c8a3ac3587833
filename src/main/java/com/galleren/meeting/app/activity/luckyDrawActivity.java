/*
 * Shows the lucky-draw list for one meeting, whose id, ownership flag and title arrive as Intent
 * extras. onCreate binds the shared static list to the adapter. Once the service connects, message
 * 0 to the handler makes initView reload the list from the local database, and queryLuckDraw then
 * asks the service for the draws. When that reply succeeds, an empty result first clears the local
 * draw tables, and then message 0 triggers another reload. The screen therefore shows stored data
 * first and then whatever the database holds after the server call.
 */
package com.galleren.meeting.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.adapter.LuckyDrawListAdapter;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.app.vo.LuckyDrawVo;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 抽奖列表
 */
public class luckyDrawActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView luckyDrawListView; // 抽奖列表
	private LuckyDrawListAdapter adapter; // 抽奖列表适配器
	private TextView noLuckyDrawText; // 无历史抽奖记录
	/**
	 * Public and static, and the adapter is built on this same instance, so initView refills it in
	 * place instead of replacing it.
	 */
	public static List<LuckyDrawVo> list = new ArrayList<LuckyDrawVo>(); // 抽奖列表集合
	private TextView top_name; // 标题
	private int meetingId; // 会议id
	/**
	 * Public and static; overwritten from the Intent on every onCreate, defaulting to false when
	 * the extra is absent.
	 */
	public static boolean isBelong = false; // 判断该会议是否属于该用户的

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lucky_draw_list);
		// Defaults to 0 when the extra is absent.
		meetingId = getIntent().getIntExtra("meetingId", 0);
		isBelong = getIntent().getBooleanExtra("isBelong", false);
		luckyDrawListView = (ListView) findViewById(R.id.lucky_draw_list);
		adapter = new LuckyDrawListAdapter(this, list);
		luckyDrawListView.setAdapter(adapter);
		luckyDrawListView.setOnItemClickListener(this);
		noLuckyDrawText = (TextView) findViewById(R.id.no_lucky_list_text);
		top_name = (TextView) findViewById(R.id.top_name);
		top_name.setText(getIntent().getStringExtra("moduleName"));
	}

	/**
	 * Created with the activity on the main thread, so initView updates views there even when
	 * queryLuckDraw's callback arrives on another thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				initView();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 初始化View
	 */
	public void initView() {
		// While the service has no database, the refresh is skipped and the list and empty-state
		// text stay as they were.
		if (mService.getDB() != null) {
			List<LuckyDrawVo> listVOs = mService.getDB().queryLuckyDraws(meetingId);
			if (listVOs.size() > 0) {
				noLuckyDrawText.setVisibility(View.GONE); // 存在历史抽奖记录
			} else {
				noLuckyDrawText.setVisibility(View.VISIBLE); // 不存在历史抽奖记录
			}
			// Clearing and refilling the same list object keeps the adapter's reference valid, and
			// notifyDataSetChanged then redraws the rows.
			list.clear();
			list.addAll(listVOs);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 获取抽奖列表
	 */
	public void queryLuckDraw() {
		mService.queryLuckyDraws(meetingId, new IResponseListener() {
			public void onResponse(GeneralResult result) {
				// Only result code 0 is acted on; any other code leaves the screen unchanged.
				if (result.getResult() == 0) {
					@SuppressWarnings("unchecked")
					List<LuckyDrawVo> listVos = (List<LuckyDrawVo>) result.getEntity();
					// An empty server list wipes the local draw tables, so the reload that follows
					// shows the empty-state text.
					if (listVos.size() < 1) {
						if (mService.getDB() != null) {
							mService.getDB().cleanLuckyTables();
						}
					}
					if (handler != null) {
						handler.sendEmptyMessage(0);
					}
				}
			}
		});
	}

	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
		// Shows stored draws at once, then fetches fresh ones; both steps need mService, which is
		// why they wait for the connection.
		handler.sendEmptyMessage(0);
		queryLuckDraw();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(luckyDrawActivity.this, LuckyDrawItemActivity.class);
		// Passes the row position, which indexes the static list, plus the user's phone from the
		// service.
		intent.putExtra("index", position);
		intent.putExtra("phone", mService.getPhone());
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static list outlives the activity, so it is emptied here to keep this meeting's
		// entries out of the next instance.
		list.clear();
	}

}
