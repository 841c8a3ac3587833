/*
 * Binds a list of PromotionVo items to rows that show a shortened promotion title and an icon that
 * reflects whether the promotion has been read. getView inflates the row layout only when no view
 * is offered for reuse. It stores a ViewHolder in the view's tag so recycled rows skip the
 * findViewById lookups. Every bind sets the text, the icon's selected state and the text colour,
 * so a recycled row never keeps a previous item's read state.
 */
package com.galleren.meeting.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.provider.LocalDbHandler;
import com.galleren.meeting.app.vo.PromotionVo;

import java.util.List;

public class PromotionListAdapter extends ArrayAdapter<PromotionVo> {

    protected LocalDbHandler dbHandler;
    public void setDB(LocalDbHandler db){
        this.dbHandler=db;
    }

	private Context context;

    private List<PromotionVo> vos;
    public PromotionListAdapter(Context context, List<PromotionVo> vos) {
        super(context, 0, vos);
        this.vos = vos;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PromotionVo vo = vos.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.promotion_list_row , parent , false);
            holder = new ViewHolder();
            holder.nameTextView = (TextView) convertView.findViewById(R.id.promotion_title);
            holder.imageView = (ImageView) convertView.findViewById(R.id.promotion_info_location);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Titles longer than eight characters are cut and marked with an ellipsis: "ABCDEFGHIJ"
        // shows as "ABCDEFGH...". getPromotionTitle must not return null here.
        holder.nameTextView.setText(vo.getPromotionTitle().length()>8?vo.getPromotionTitle().substring(0,8)+"...":vo.getPromotionTitle());
        Log.d("PromotionListAdapter","isReaded-->"+vo.getIsReaded());
        // Only a read flag of exactly 1 counts as read: it selects the icon and uses the normal
        // text colour. Any other value is treated as unread, with a red title and an unselected
        // icon.
        if(vo.getIsReaded() == 1){
            holder.imageView.setSelected(true);
            holder.nameTextView.setTextColor(this.context.getResources().getColor(R.color.meeting_logon_text));
        }else{
            holder.imageView.setSelected(false);
            holder.nameTextView.setTextColor(this.context.getResources().getColor(R.color.red2));
        }
        return convertView;
    }
    class ViewHolder {
        public TextView nameTextView;
        public ImageView imageView;
    }
}
