/*
 * Lists shared files with a shortened name, the size in K and the upload time trimmed to minutes.
 * Each row's thumbnail toggles whether that file is selected. Selected file ids live in selectMap,
 * which is keyed by id rather than by position, so the selection follows the file when row views
 * are recycled; getSelectItem reads it back out. Rows read their item through getItem, while
 * addAll and getShareFileVo work directly on vos, the list passed to super.
 */
package com.galleren.meeting.app.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.interfaces.IAppManager;
import com.galleren.meeting.app.provider.LocalDbHandler;
import com.galleren.meeting.app.util.DateTimeUtils;
import com.galleren.meeting.app.vo.ShareFileVo;

import java.text.DecimalFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: ShareFileListAdapter
 * @Description: 共享文档的适配器
 * 
 */
public class ShareFileListAdapter extends ArrayAdapter<ShareFileVo> {

	protected LocalDbHandler dbHandler;
	private List<ShareFileVo> vos;
	private Context context;
	private DecimalFormat df = new DecimalFormat("0.00");
	/**
	 * Key and value are both the file id; a present key means the file is selected.
	 */
	private Map<Integer, Integer> selectMap = new HashMap<>();
	private ViewHolder viewHolder;
	private IAppManager mService;

	public ShareFileListAdapter(Context context, List<ShareFileVo> objects) {
		super(context, 0, objects);
		this.vos = objects;
		this.context = context;
		dbHandler = new LocalDbHandler(context);
	}

	
	/**
	 * Copies the stored ids into an array in HashMap iteration order, so callers get them in no
	 * set order. An empty selection yields an empty array.
	 */
	public Integer[] getSelectItem(){
		Integer[] selectArray = new Integer[selectMap.size()];
		int i = 0;
		for (Integer key : selectMap.keySet()) {
			selectArray[i++] = selectMap.get(key);
		}
		return selectArray;
	}
	
	public void setAppManager(IAppManager am) {
		this.mService = am;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShareFileVo vo = getItem(position);
		final int id = vo.getId();

		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.meeting_share_file_row, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.meeting_share_file_row_name);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.meeting_share_file_row_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ShareFileListAdapter.ViewHolder) convertView.getTag();
		}
		final RelativeLayout btn = (RelativeLayout)convertView.findViewById(R.id.share_file_thumbnail);
		// The first child's selected state is reset from selectMap on every bind, because a
		// recycled view may still show the previous file's state.
		btn.getChildAt(0).setSelected(selectMap.containsKey(id));
		
		// A new listener replaces the old one on each bind, so a click always acts on the id of
		// the file currently bound to this row.
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ImageView imageView = (ImageView)btn.getChildAt(0);
				if (imageView.isSelected()){
					imageView.setSelected(false);
					// Integer.valueOf makes this call remove by key; an int argument would pick
					// the wrong overload.
					selectMap.remove(Integer.valueOf(id));
				}else {
					selectMap.put(id, id);
					imageView.setSelected(true);
				}
				Log.v("Meeting", "id" + id);
			}
		});
		
		// Names shorter than 13 characters show whole; anything longer is cut to 13 characters
		// plus "...". A name of exactly 13 characters therefore shows in full with "..." added.
		viewHolder.name
				.setText(vo.getFileName().length() < 13 ? vo.getFileName()
						: vo.getFileName().substring(0, 13) + "...");
		// The size is divided by 1024 and shown with two decimals, so 1536 gives "1.50K".
		viewHolder.content.setText("大小 : " + df.format(vo.getFileSize() / 1024.0)
				+ "K    上传时间 : " + DateTimeUtils.trimToMinutes(vo.getCreateTime()));
		return convertView;
	}

	@Override
	@TargetApi(11)
	public void addAll(Collection<? extends ShareFileVo> collection) {
		vos.addAll(collection);
		notifyDataSetChanged();
	}

	public ShareFileVo getShareFileVo(int position) {
		return vos.get(position);
	}

	private class ViewHolder {
		TextView name;
		TextView content;
	}
}
