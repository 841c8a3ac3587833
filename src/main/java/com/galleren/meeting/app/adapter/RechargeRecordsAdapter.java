/*
 * Lists recharge records: each row shows a title built from the amount, the date, the amount
 * itself and the payment type. A month header appears only on records whose isShow flag is set, so
 * the data list decides where each month group starts. Rows are recycled through a ViewHolder, and
 * every bind sets all fields, including the header's visibility.
 */
package com.galleren.meeting.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.vo.RechargeRecordsVo;

import java.util.List;

public class RechargeRecordsAdapter extends ArrayAdapter<RechargeRecordsVo> {

    private List<RechargeRecordsVo> vos;
    public RechargeRecordsAdapter(Context context, List<RechargeRecordsVo> rechargeRecordsVos) {
        super(context, 0, rechargeRecordsVos);
        this.vos = rechargeRecordsVos;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RechargeRecordsVo vo = vos.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.recharge_records_row , parent , false);
            holder = new ViewHolder();
            holder.titleTextView = (TextView) convertView.findViewById(R.id.recharge_title);
            holder.typeTextView = (TextView) convertView.findViewById(R.id.pay_type);
            holder.dateTextView = (TextView) convertView.findViewById(R.id.recharge_date);
            holder.numTextView = (TextView) convertView.findViewById(R.id.recharge_num);
            holder.monthTextView = (TextView) convertView.findViewById(R.id.month);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The title wraps the recharge amount in a fixed prefix and a currency-unit suffix. The
        // amount itself also goes into the separate amount field below.
        holder.titleTextView.setText("充值"+vo.getRechargeMoney()+"元");
        holder.dateTextView.setText(vo.getRechargeDate());
        holder.numTextView.setText(vo.getRechargeMoney());
        holder.typeTextView.setText(vo.getPayType());
        // A flagged record shows its month followed by the month suffix: month 3 shows "3月".
        // Otherwise the header is hidden, which is needed because a recycled row may have shown
        // it.
        if(vo.isShow()){
           holder.monthTextView.setText(vo.getMonth()+"月");
           holder.monthTextView.setVisibility(View.VISIBLE);
        }else{
            holder.monthTextView.setVisibility(View.GONE);
        }
        
        return convertView;
    }
    class ViewHolder {
        public TextView titleTextView;
        public TextView typeTextView;
        public TextView dateTextView;
        public TextView numTextView;
        public TextView monthTextView;
    }
}
