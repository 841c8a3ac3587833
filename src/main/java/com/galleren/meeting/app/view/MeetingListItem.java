/*
 * Inflates the meeting_list_row layout into this LinearLayout and fills its name, time and address
 * text views from one MeetingVo, once, in the constructor.
 */
package com.galleren.meeting.app.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.vo.MeetingVo;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class MeetingListItem extends LinearLayout {

    private static final String[] type_ = {"上班", "下班"};

    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static final SimpleDateFormat sdf_ = new SimpleDateFormat("HH:mm:ss");

    private static final DecimalFormat df2 = new DecimalFormat("0.00");


    public MeetingListItem(Context context, MeetingVo vo) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as the root attaches the row's views as children, so the findViewById calls
        // below find them; the lookups must come after this call.
        inflater.inflate(R.layout.meeting_list_row, this);
        TextView tvName = (TextView) findViewById(R.id.meeting_list_row_name);
        TextView tvCreateDate = (TextView) findViewById(R.id.meeting_list_row_create_date);
        TextView tvAddress = (TextView) findViewById(R.id.meeting_list_row_address);

        tvName.setText(vo.getMeetingName());
        // The getter values are joined as returned, so a start of 09:00 and an end of 10:00 show
        // as "时间:09:00--10:00".
        tvCreateDate.setText("时间:" + vo.getStartTime() + "--" + vo.getEndTime());
        tvAddress.setText("时间:" + vo.getAddress());
    }


}
