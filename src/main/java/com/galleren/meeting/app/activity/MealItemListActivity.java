/*
 * Shows every entry of one meal id, with a header taken from the first entry and a button path to
 * its seat chart. The entries come from MealInfoListActivity's static map, so data appears only
 * while that map still holds the id.
 */
package com.galleren.meeting.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.adapter.MealItemListAdapter;
import com.galleren.meeting.app.vo.MealVo;

import java.util.ArrayList;
import java.util.List;

public class MealItemListActivity extends BaseActivity {
    private int mealId;
    private TextView mealDate, mealBook, mealAddress;
    private List<MealVo> list = new ArrayList<MealVo>();
    private MealItemListAdapter adapter;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meal_item_list);
        // 0 is used when the extra is missing; the views are filled later, from
        // onServiceConnected.
        mealId = getIntent().getIntExtra("mealId", 0);
    }

    public void initView() {
        mealDate = (TextView) findViewById(R.id.meeting_meal_date);
        mealBook = (TextView) findViewById(R.id.meal_book);
        mealAddress = (TextView) findViewById(R.id.meal_info_address);
        listView = (ListView) findViewById(R.id.meal_item_list);
        list = MealInfoListActivity.map.get(mealId);
        if (list != null && list.size() > 0) {
            MealVo mealVo = list.get(0);
            mealDate.setText(mealVo.getMealTime() + " " + mealVo.getMealType());
            mealBook.setText(mealVo.getMealMenu());
            mealAddress.setText(mealVo.getAddress());
        }
        adapter = new MealItemListAdapter(this, list, mService.getPhone());
        listView.setAdapter(adapter);
    }

    public void toPic(View v) {
        if (list != null && list.size() > 0 && list.get(0) != null) {
            MealVo mealVo = list.get(0);
            // Only the first entry's seat image is checked; with no file store name a toast is
            // shown instead of opening the viewer.
            if (TextUtils.isEmpty(mealVo.getSeatImgFileStoreName())) {
                Toast.makeText(this, "无桌位分布图...", 1000).show();
            } else {
                // The URL is relative and carries the store name plus a fixed file type;
                // ShareFileShowActivity receives it under the "url" key.
                String url = "previewHtml?fileStoreName=" + mealVo.getSeatImgFileStoreName() + "&fileType=8";
                Intent intent = new Intent(MealItemListActivity.this, ShareFileShowActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        // initView runs here rather than in onCreate because the adapter needs
        // mService.getPhone().
        initView();
    }
}
