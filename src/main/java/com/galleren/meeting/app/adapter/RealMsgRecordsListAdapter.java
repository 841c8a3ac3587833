/*
 * Shows the private chat list: each row holds the peer's name, portrait, a preview of the last
 * message, the send time and an unread-count badge. A portrait is read from a local download
 * folder when the file exists, and is otherwise requested through the IAppManager given to
 * setAppManager, which must be set before any row needs a download. Rows are recycled through a
 * ViewHolder that also owns the row's BadgeView. The image view's tag carries the current portrait
 * name, so a late download only updates a row that still shows the same user.
 */
package com.galleren.meeting.app.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.interfaces.IAppManager;
import com.galleren.meeting.app.interfaces.IDownloadedListener;
import com.galleren.meeting.app.util.SmileUtils;
import com.galleren.meeting.app.view.BadgeView;
import com.galleren.meeting.app.vo.PrivateChatListVo;
import com.galleren.meeting.app.vo.UserVo;

import java.io.File;
import java.util.List;

public class RealMsgRecordsListAdapter extends ArrayAdapter<PrivateChatListVo> {

	private Context context;

    private List<PrivateChatListVo> vos;
    
    private IAppManager mService;
    
    public void setAppManager(IAppManager am){
        this.mService=am;
    }
    
    public RealMsgRecordsListAdapter(Context context, List<PrivateChatListVo> vos) {
        super(context, 0, vos);
        this.vos = vos;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PrivateChatListVo vo = vos.get(position);
        UserVo user=vo.getUser();
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.real_msg_records_list_row_h , parent , false);
            holder = new ViewHolder();
            holder.nameTextView = (TextView) convertView.findViewById(R.id.call_name);
            holder.contentTextView = (TextView) convertView.findViewById(R.id.call_phone);
            holder.sendTimeTextView = (TextView) convertView.findViewById(R.id.call_time_text);
            holder.group_member_img=(ImageView)convertView.findViewById(R.id.group_member_img);
            holder.linnearLayout=(LinearLayout)convertView.findViewById(R.id.group_member_img_layout);
            // The badge is created once per inflated row, attached to the portrait layout and
            // reused with the holder, so each bind must explicitly show or hide it.
            holder.badgeView=new BadgeView(context, holder.linnearLayout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // The row remembers whose portrait it shows, so a late download for an earlier binding
        // leaves it alone.
        holder.group_member_img.setTag(user==null?null:user.getPortraitFileStoreName());
        if(user!=null){
            // A null or empty real name falls back to the target phone number.
            holder.nameTextView.setText(TextUtils.isEmpty(user.getRealname())?vo.getTargetPhone():user.getRealname());
            if(!TextUtils.isEmpty(user.getPortraitFileStoreName())){
                // Portraits are looked up by store name inside a fixed download directory.
                File logo = new File("/mnt/sdcard/jshb/meeting_download",user.getPortraitFileStoreName());
                if(logo.exists()){
                    holder.group_member_img.setImageURI(Uri.fromFile(logo)); 
                }else{
                    // The default icon shows until the download is ready. The listener writes into
                    // the image view captured here only while it still shows this portrait, and
                    // ignores a null file.
                    final ImageView portraitView = holder.group_member_img;
                    final String storeName = user.getPortraitFileStoreName();
                    portraitView.setImageResource(R.drawable.member_icon_friends);
                    mService.downloadFile(storeName, null, new IDownloadedListener() {
                        @Override
                        public void onReady(File file) {
                            if(file != null && portraitView != null && storeName.equals(portraitView.getTag())){
                                    portraitView.setImageURI(Uri.fromFile(file));
                            }
                        }
                    }, null);
                }
            }else{
                holder.group_member_img.setImageResource(R.drawable.member_icon_friends);
            }
         }else{
             holder.nameTextView.setText(TextUtils.isEmpty(vo.getRealname())?vo.getTargetPhone():vo.getRealname());
             holder.group_member_img.setImageDrawable(null);
         }
         // Type 2 shows a voice placeholder and type 1 an image placeholder. Every other type
         // renders the content as text, with emoticon spans from SmileUtils.
         if(vo.getType()==2){
            holder.contentTextView.setText("[语音]");
         }else if(vo.getType()==1){
            holder.contentTextView.setText("[图片]");
         }else{
            Spannable span = SmileUtils.getSmiledText(context, vo.getContent());
            holder.contentTextView.setText(span, TextView.BufferType.SPANNABLE);
         }
         try {
            holder.sendTimeTextView.setText(vo.getSendTime());
        } catch (Exception e) {
            holder.sendTimeTextView.setText(vo.getSendTime());
        }
         
         // A positive unread count is shown on the badge: 3 unread shows "3". Zero or a negative
         // count hides the badge.
         if(vo.getUnreadCount()>0){
             holder.badgeView.setText(""+vo.getUnreadCount());
             holder.badgeView.show();
         }else{
             holder.badgeView.hide();
         }
         
        return convertView;
    }

    /**
     * Splits a number of seconds into hours, minutes and seconds without zero padding, so 3725
     * gives "1:2:5". A negative input gives negative parts.
     */
    public String getTime(int time){
        int hour = time / 3600;
        int temp = time % 3600;
        int min = temp / 60;
        int sec = temp % 60;
        return hour + ":"+min+":"+sec;
    }
    
    class ViewHolder {
        public LinearLayout linnearLayout;
        public BadgeView badgeView;
        public TextView nameTextView;
        public TextView contentTextView;
        public TextView sendTimeTextView;
        public ImageView group_member_img;
    }
}
