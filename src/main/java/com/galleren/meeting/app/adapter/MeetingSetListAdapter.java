/*
 * Lists seat arrangements, one row per SeatArrangementVo, showing the conference room, address,
 * row and seat, topics and remarks, and a link to a seating chart. getView inflates or reuses a
 * row and first makes every optional section visible. It then hides each section whose data is
 * empty. Tapping the chart link opens ShareFileShowActivity with a preview url built from the
 * stored image file name.
 */
package com.galleren.meeting.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.activity.ShareFileShowActivity;
import com.galleren.meeting.app.vo.SeatArrangementVo;

import java.util.List;

public class MeetingSetListAdapter extends ArrayAdapter<SeatArrangementVo>{

	private List<SeatArrangementVo> vos;
	private Context context;
	/**
	 * Holds the holder of the row being bound; each getView call reassigns it before using it.
	 */
	private ViewHolder viewHolder;

	
	
	public MeetingSetListAdapter(Context context, List<SeatArrangementVo> objects) {
		super(context, 0, objects);
		this.vos = objects;
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.meeting_set_row, parent, false);

			viewHolder = new ViewHolder();

			viewHolder.date = (TextView) convertView.findViewById(R.id.meeting_meal_date);
			viewHolder.address=(TextView)convertView.findViewById(R.id.meeting_meal_address);
			viewHolder.whichOne=(TextView) convertView.findViewById(R.id.meeting_meal_whicth_one);

			viewHolder.setWhichOne=(TextView) convertView.findViewById(R.id.meeting_set_whicth_one);
			viewHolder.oneText=(TextView) convertView.findViewById(R.id.meal_book);
			viewHolder.twoText=(TextView) convertView.findViewById(R.id.meeting_meal_other);

			viewHolder.oneTitle=(TextView) convertView.findViewById(R.id.one_title);
			viewHolder.twoTitle=(TextView) convertView.findViewById(R.id.two_title);
			viewHolder.one=(TableRow) convertView.findViewById(R.id.meal_row_one);
			viewHolder.two=(TableRow) convertView.findViewById(R.id.meal_row_tow);
			viewHolder.three=(TableRow) convertView.findViewById(R.id.meal_row_three);
			viewHolder.four=(TableRow) convertView.findViewById(R.id.meal_row_four);

			viewHolder.meeting_meal_address_layout=(LinearLayout) convertView.findViewById(R.id.meeting_meal_address_layout);
			viewHolder.meeting_meal_whicth_one_layout=(LinearLayout) convertView.findViewById(R.id.meeting_meal_whicth_one_layout);
			viewHolder.meeting_set_whicth_one_layout=(LinearLayout) convertView.findViewById(R.id.meeting_set_whicth_one_layout);


			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A recycled row may still have sections hidden for a previous item, so all three are
		// reset to visible before the checks below hide the empty ones.
		viewHolder.meeting_meal_address_layout.setVisibility(View.VISIBLE);
		viewHolder.meeting_meal_whicth_one_layout.setVisibility(View.VISIBLE);
		viewHolder.meeting_set_whicth_one_layout.setVisibility(View.VISIBLE);


		SeatArrangementVo vo = getItem(position);
		
		// Captured as final so the click listener sees this item's file name. When the name is
		// empty the chart section is hidden and the listener only shows a toast.
		final String name=vo.getSeatImgStoreFileName();
		if(TextUtils.isEmpty(name)){
			viewHolder.meeting_set_whicth_one_layout.setVisibility(View.GONE);
		}
		viewHolder.setWhichOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(TextUtils.isEmpty(name)){
					Toast.makeText(MeetingSetListAdapter.this.context, "无座次分布图...", 1000).show();
				}else{

					// The url is relative; for example, a name of abc.png gives
					// previewHtml?fileStoreName=abc.png&fileType=8, which is passed to the
					// activity as the url extra.
					String url="previewHtml?fileStoreName="+name+"&fileType=8";
					Intent i=new Intent(MeetingSetListAdapter.this.context,ShareFileShowActivity.class);
					i.putExtra("url",url);
					MeetingSetListAdapter.this.context.startActivity(i);
				}
			}
		});
		//会议室
		viewHolder.date.setText(vo.getConferenceRoom());
		viewHolder.address.setText(vo.getAddress());
		if(TextUtils.isEmpty(vo.getAddress())){
			viewHolder.meeting_meal_address_layout.setVisibility(View.GONE);
		}
		// The four table rows are reset to visible for the same recycling reason as the layouts
		// above.
		viewHolder.one.setVisibility(View.VISIBLE);
		viewHolder.two.setVisibility(View.VISIBLE);
		viewHolder.three.setVisibility(View.VISIBLE);
		viewHolder.four.setVisibility(View.VISIBLE);

		// Row and seat numbers are joined with their units: row 3 and seat 12 give 3排12号, and a
		// row alone gives 3排. If both are empty the seat section is hidden.
		String seatText="";
		if(!TextUtils.isEmpty(vo.getRowNumber())){
			seatText=seatText+vo.getRowNumber()+"排";
		}
		if(!TextUtils.isEmpty(vo.getSeatNumber())){
			seatText=seatText+vo.getSeatNumber()+"号";
		}
		viewHolder.whichOne.setText(seatText);
		if(TextUtils.isEmpty(seatText)||seatText.length()<1){
			viewHolder.meeting_meal_whicth_one_layout.setVisibility(View.GONE);
		}
		

		viewHolder.oneTitle.setText("相关议题");
		viewHolder.twoTitle.setText("备注");
		
		
		
		// Four cases decide the detail rows. No topics and no remarks hides rows one to four.
		// Remarks only hides rows two and three and leaves the text to the block below. Topics
		// only hides rows two and three and puts the topics in twoText. Both keeps every row and
		// puts the topics in oneText.
		if(TextUtils.isEmpty(vo.getTopics())){
			viewHolder.three.setVisibility(View.GONE);
			viewHolder.two.setVisibility(View.GONE);
			if(TextUtils.isEmpty(vo.getDescription())){
				viewHolder.one.setVisibility(View.GONE);
				viewHolder.four.setVisibility(View.GONE);
			}
		}else{
			if(TextUtils.isEmpty(vo.getDescription())){
				viewHolder.three.setVisibility(View.GONE);
				viewHolder.two.setVisibility(View.GONE);
				viewHolder.twoText.setText(vo.getTopics());
			}else{
				viewHolder.oneText.setText(vo.getTopics());
			}
		}
		
		// When remarks are present they always go to twoText, and when there are no topics the
		// first title is relabelled 备注 instead of 相关议题.
		if(!TextUtils.isEmpty(vo.getDescription())){
			if(TextUtils.isEmpty(vo.getTopics())){
				viewHolder.oneTitle.setText("备注");
			}
			viewHolder.twoText.setText(vo.getDescription());
		}

		return convertView;
	}
	
	
	

	private class ViewHolder {
		private TextView date;
		private TextView address;
		private TextView whichOne;
		private TextView setWhichOne;//座次分布图
		private TextView oneText;//相关议题
		private TextView twoText;//备注
		private TableRow one;
		private TableRow two;
		private TableRow three;
		private TableRow four;

		private TextView oneTitle;
		private TextView twoTitle;
		
		private LinearLayout meeting_meal_address_layout;
		private LinearLayout meeting_meal_whicth_one_layout;
		private LinearLayout meeting_set_whicth_one_layout;

	}
}
