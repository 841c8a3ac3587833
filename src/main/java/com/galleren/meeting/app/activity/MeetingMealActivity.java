/*
 * Shows the meals of one meeting. onCreate reads the meeting id and finds the views. Once the
 * service is connected, the meeting is looked up locally, a progress dialog is shown and the meals
 * are requested. The listener first posts message 1 to close the dialog and, on success, stores
 * the list and posts message 0. The handler's case 0 sorts the meals and builds the adapter, or
 * shows the no-meal text when the list is empty.
 */
package com.galleren.meeting.app.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.adapter.MeetingMealListAdapter;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.util.ComparatoMealVo;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.app.vo.MealVo;
import com.galleren.meeting.app.vo.MeetingVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @ClassName: MeetingMealActivity
 * @Description: (用餐项列表界面)
 */
public class MeetingMealActivity extends BaseActivity {
    private ListView mealList;
    private MeetingMealListAdapter adapter;
    private int id = -1;
    private MeetingVo meetingVo;
    private MealVo mealVo;
    /**
     * Set to null after dismissal, so a later message 1 does nothing.
     */
    private ProgressDialog progress;
    private TextView noMealText;
    private TextView top_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meeting_meal_list);
        id = getIntent().getIntExtra("meetingId", -1);
        initView();
        top_name=(TextView) findViewById(R.id.top_name);
        top_name.setText(getIntent().getStringExtra("moduleName"));
    }

    @Override
    public void topBak(View v) {
        this.finish();
    }

    public void initView() {
        mealList = (ListView) findViewById(R.id.meal_list);
        noMealText = (TextView) findViewById(R.id.no_meeting_meal_list_text);
    }

    @Override
    protected void onServiceConnected() {
        meetingVo = mService.getDB().queryMeetingById(id);
        
		 // When no local meeting matches the id, no dialog is shown and no request is made.
		 if(meetingVo!=null){
        progress = ProgressDialog.show(this, "", "正在加载,请稍候...");
        mService.getMeals(meetingVo.getWebId(), mService.getPhone(),new IResponseListener() {

            @Override
            public void onResponse(GeneralResult gr) {
                // Message 1 is posted before the result is checked, so the dialog closes on
                // failure as well as on success.
                handler.sendEmptyMessage(1);
                if (gr.getResult() == 0) {
                    Object obj = gr.getEntity();
                    if (obj instanceof List) {
                        if (handler != null) {
                            list = (List<MealVo>) obj;
                            handler.sendEmptyMessage(0);
                        }
                    }
                } else {
                    // On failure only the toast appears; list keeps its earlier contents and no
                    // message 0 is sent.
                    Toast.makeText(MeetingMealActivity.this, "获取用餐信息失败!",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
		 }
    }

    /**
     * Shared between the response listener, which replaces it, and the handler, which reads and
     * sorts it.
     */
    private List<MealVo> list = new ArrayList<MealVo>();

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                Log.v("Meeting", list.size() + "mealsize");
                if (list.size() > 0) {
                    noMealText.setVisibility(View.GONE);
                    ComparatoMealVo comparatoMealVo=new ComparatoMealVo();
                    // The list is sorted in place, in the order ComparatoMealVo defines, before
                    // the adapter receives it.
                    Collections.sort(list, comparatoMealVo);
                    // A new adapter is built on each message 0 and given the phone from the
                    // service together with the sorted list.
                    adapter = new MeetingMealListAdapter(MeetingMealActivity.this,list,mService.getPhone());
                    mealList.setAdapter(adapter);
                } else {
                    // An empty result hides the list and shows the no-meal text instead.
                    mealList.setVisibility(View.GONE);
                    noMealText.setVisibility(View.VISIBLE);
                }
                break;
                case 1:
                    if (progress != null) {
                        progress.dismiss();
                        progress = null;
                    }
                    break;
            }
        }
    };

    

}
