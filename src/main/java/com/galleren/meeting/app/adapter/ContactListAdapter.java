/*
 * Shows each meeting as a row with a logo, a name trimmed to 15 characters and a member count. The
 * logo URL is built from the download endpoint plus the stored file name. The fallback drawable
 * depends on whether the meeting is a telephone meeting. Name colour marks whether the member
 * module is enabled.
 */
package com.galleren.meeting.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.navisdk.util.common.StringUtils;
import com.galleren.meeting.app.R;
import com.galleren.meeting.app.interfaces.IAppManager;
import com.galleren.meeting.app.interfaces.impl.SocketOperator;
import com.galleren.meeting.app.util.ImageLoadUtil;
import com.galleren.meeting.app.util.LogUtils;
import com.galleren.meeting.app.vo.MeetingVo;

import java.util.List;

public class ContactListAdapter extends ArrayAdapter<MeetingVo> {

	private List<MeetingVo> vos;

	private Text holder;

	private IAppManager mService;

	private Context context;

	public void setAppManager(IAppManager am) {
		mService = am;
	}

	/**
	 * A constructor. Initializes items and contexts.
	 * 
	 * @param context_
	 *            Context reference
	 * @param objects
	 *            List of the meetings
	 */
	public ContactListAdapter(Context context_, List<MeetingVo> objects) {
		super(context_, 0, objects);
		this.vos = objects;
		context = context_;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.meeting_contact_item, parent, false);

			holder = new Text();
			holder.name = (TextView) convertView.findViewById(R.id.contact_name);
			holder.count = (TextView) convertView.findViewById(R.id.contact_count);
			holder.mLogo = (ImageView) convertView.findViewById(R.id.contact_img);

			convertView.setTag(holder);
		} else {
			holder = (Text) convertView.getTag();
		}
		// getItem reads ArrayAdapter's storage, which is the same list kept in vos.
		MeetingVo vo = getItem(position);
	
		LogUtils.i("!----->"+vo.getLogoStoreFileName());
		// Fallback image for ordinary meetings; telephone meetings switch to phone_meeting.
		int defaultLogResourceId = R.drawable.metting_bj;
		if (vo.isTelMeeting()) {
			defaultLogResourceId = R.drawable.phone_meeting;
		}
		String meetingLogoUrl;
		
		// Null, empty or the literal text "null" all mean no logo, and an empty URL is passed to
		// the loader.
		if(vo.getLogoStoreFileName()==null||StringUtils.isEmpty(vo.getLogoStoreFileName())||"null".equals(vo.getLogoStoreFileName())){
			meetingLogoUrl="";
		}else{
			// A file name a.png gives DOWNLOAD_URL?downloadFileName=a.png; the name is inserted as
			// is, without URL encoding.
			meetingLogoUrl = String.format(
					"%s?downloadFileName=%s",
					SocketOperator.DOWNLOAD_URL,
					vo.getLogoStoreFileName());
		}

		ImageLoadUtil.loadBitmap(meetingLogoUrl, holder.mLogo, defaultLogResourceId);
		
		int webId = vo.getWebId();
		// The meeting's webId travels on the logo view's tag.
		holder.mLogo.setTag(webId);
		// Gray text marks meetings whose member module is disabled.
		if (vo.isMemberModuleEnabled()) {
			holder.name.setTextColor(Color.BLACK);
		} else {
			holder.name.setTextColor(Color.GRAY);
		}
		// A 20-character name shows its first 15 characters followed by ...; names of 15
		// characters or fewer show whole.
		holder.name.setText(vo.getMeetingName().length() > 15 ? vo.getMeetingName().substring(0, 15) + "..." : vo.getMeetingName());
		holder.count.setText("[ " + vo.getMemberCount() + "人 ]");

		return convertView;
	}

	class Text {
		public TextView name;
		public TextView count;
		public ImageView mLogo;
	}

	/**
	 * Indexes vos directly, the same list getItem uses.
	 */
	public MeetingVo getMeetingVO(int index) {
		return vos.get(index);
	}

}
