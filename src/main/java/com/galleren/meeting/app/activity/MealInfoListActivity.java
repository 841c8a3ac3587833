/*
 * Shows the meals of one meeting as a list with one row per meal id, and opens a detail screen for
 * a tapped row. onCreate reads the meeting id and title from the intent. Once the service
 * connects, the meeting is looked up locally and its meals are requested by the meeting's web id
 * behind a spinner. A successful response stores the raw list and posts message 0. The handler
 * then groups entries by meal id into the static map, sorts one representative per group and binds
 * the adapter. The static map is what MealItemListActivity reads for its rows, and it is emptied
 * in onDestroy.
 */
package com.galleren.meeting.app.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.adapter.MealListAdapter;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.util.ComparatoMealVo;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.app.vo.MealVo;
import com.galleren.meeting.app.vo.MeetingVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MealInfoListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * 会议所在宾馆中的用餐所有信息 map key为mealId，value为List的MealVo对象
     */
    public static Map<Integer, List> map = new HashMap<Integer, List>();
    private int id;
    private MeetingVo meetingVo;
    private ListView mealList;
    private TextView top_name,noMealText;
    private MealListAdapter adapter;


    /**
     * 会议利顿用餐的所有用餐人员List
     */
    private List<MealVo> list = new ArrayList<MealVo>();
    /**
     * 会议所用用餐人员表示集合，String 为字符串拼接，显示在桌数下面
     */
    private Map<Integer, StringBuffer> itemMap = new HashMap<Integer, StringBuffer>();
    /**
     * 会议用餐显示的List，listView适配器
     */
    private List<MealVo> nameList = new ArrayList<MealVo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meal_list);
        // -1 is used when the extra is missing; the meal request only runs if queryMeetingById
        // returns a meeting for this id.
        id = getIntent().getIntExtra("meetingId", -1);//会议ID
        initView();
        top_name = (TextView) findViewById(R.id.top_name);
        top_name.setText(getIntent().getStringExtra("moduleName"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler appends to any list the map already holds for an id, so clearing here keeps
        // one visit's meals from being added to the next visit's groups.
        map.clear();
    }

    @Override
    public void topBak(View view) {
        finish();
    }

    /**
     * 会议所用用餐人员表示，拼接为：桌号 人员1、人员2|
     *
     * @param mealVo
     */
    public String putItemMap(MealVo mealVo) {
        // For table number 3 with members A and B this yields "3 A、B|": every name but the last is
        // followed by 、, and the trailing bar ends the table so several tables can be chained in
        // one buffer; an empty member list gives "3 |".
        StringBuffer sb1 = new StringBuffer();
        sb1.append(mealVo.getTableNumber() + " ");
        for (int j = 0; j < mealVo.getMembers().size(); j++) {
            MealVo.MealMemberVo memeberVo = mealVo.getMembers().get(j);
            if (j == mealVo.getMembers().size() - 1) {
                sb1.append(memeberVo.getRealname());
            } else {
                sb1.append(memeberVo.getRealname() + "、");
            }
        }
        sb1.append("|");
        return sb1.toString();
    }


    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        meetingVo = mService.getDB().queryMeetingById(id);
        if (meetingVo != null) {
            final ProgressDialog dialog = new ProgressDialog(MealInfoListActivity.this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
            dialog.setMessage("请求数据");
            dialog.show();

            AsyncTask<Void, Void, Void> async = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        mService.getMeals(meetingVo.getWebId(), null, new IResponseListener() {

                            @Override
                            public void onResponse(GeneralResult gr) {
                                // Only a result of 0 whose entity is a List reaches the handler;
                                // any other result shows a toast, and a 0 result with a non-List
                                // entity does nothing, so the list keeps its previous contents
                                // either way.
                                if (gr.getResult() == 0) {
                                    Object obj = gr.getEntity();
                                    if (obj instanceof List) {
                                        if (handler != null) {
                                            list = (List<MealVo>) obj;
                                            handler.sendEmptyMessage(0);
                                        }
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), "获取住房信息失败!", Toast.LENGTH_SHORT).show();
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
                    if (null != dialog) {
                        dialog.dismiss();
                    }
                }
            };
            async.execute();
        }

    }

    /**
     * The no-argument constructor binds this handler to the thread that builds the activity, the
     * main thread, so handleMessage can update the views directly.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // An empty response sets no adapter and leaves the no-meal text as the layout
                    // shows it.
                    if (list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            MealVo mealVo = list.get(i);
                            List meallist = map.get(mealVo.getId());
                            StringBuffer sb = itemMap.get(mealVo.getId());// 人员名字存储箱
                            // The first entry for an id starts both a new group and its name
                            // buffer, while later entries with that id join the group and append
                            // their table string; for ids 5, 5, 7 the map ends as {5: [first,
                            // second], 7: [third]}.
                            if (meallist == null) {
                                meallist = new ArrayList<MealVo>();
                                sb = new StringBuffer();
                                meallist.add(mealVo);
                                if (mealVo.getMembers() != null) {
                                    sb.append(putItemMap(mealVo));// 人员名字存入箱中）
                                }
                                map.put(mealVo.getId(), meallist);
                                itemMap.put(mealVo.getId(), sb);
                            } else {
                                meallist.add(mealVo);
                                if (mealVo.getMembers() != null) {
                                    sb.append(putItemMap(mealVo));// 人员名字存入箱中）
                                }
                            }
                        }
                        // Only the first entry of each group becomes a row, so the list shows one
                        // line per meal id.
                        Iterator iteratorName = map.keySet().iterator();
                        while (iteratorName.hasNext()) {
                            Integer key = Integer.valueOf(iteratorName.next().toString());
                            nameList.add((MealVo) map.get(key).get(0));
                        }
                        noMealText.setVisibility(View.GONE);
                        ComparatoMealVo comparatoMealVo = new ComparatoMealVo();
                        Collections.sort(nameList, comparatoMealVo);// list排序
                        Collections.reverse(nameList);// list倒序
                        adapter = new MealListAdapter(MealInfoListActivity.this, nameList);
                        mealList.setAdapter(adapter);
                        mealList.setOnItemClickListener(MealInfoListActivity.this);
                    }
                    break;
            }
        }
    };

    public void initView() {
        mealList = (ListView) findViewById(R.id.meal_list);
        noMealText = (TextView) findViewById(R.id.no_meal_list_text);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // nameList is the adapter's backing list, so the position indexes it directly; the detail
        // screen then finds the whole group again by this meal id in the static map.
        MealVo mealVo = nameList.get(position);
        if (null != mealVo) {
            Intent intent = new Intent(MealInfoListActivity.this, MealItemListActivity.class);
            intent.putExtra("mealId", mealVo.getId());
            startActivity(intent);
        }
    }

}
