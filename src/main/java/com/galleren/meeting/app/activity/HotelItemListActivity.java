/*
 * Lists the rooms of one hotel from the "|"-separated text built by HotelInfoListActivity, with a
 * shortened hotel address as the title.
 */
package com.galleren.meeting.app.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.adapter.HotelItemListAdapter;

public class HotelItemListActivity extends BaseActivity{
	
	private String hotelItemArray = "";
	private String[] hotelItems;
	private String address = "";
	private TextView topTextView;
	private HotelItemListAdapter adapter;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_item_list);
		address = getIntent().getStringExtra("hotelAddress");
		hotelItemArray = getIntent().getStringExtra("hotelItemArray");
		initView();
	}
	
	public void initView() {
		listView = (ListView) findViewById(R.id.hotel_item_list);
		topTextView = (TextView) findViewById(R.id.top_content_text);
		// Addresses longer than six characters show the first six plus "...", so an
		// eight-character address loses its last two.
		topTextView.setText(address.length() > 6 ? address.substring(0,6) + "..." : address);
		
		// The pipe is escaped because split takes a regex. The empty piece after the final "|" is
		// dropped, so "101 A|102 C|" gives two rows.
		hotelItems = hotelItemArray.split("\\|");
		
		adapter = new HotelItemListAdapter(this, hotelItems);
		listView.setAdapter(adapter);
	}

}
