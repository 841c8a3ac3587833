/*
 * Shows option strings as checkboxes whose state lives in checks, one int per option, where 1
 * means checked and 0 unchecked. The array is seeded from selects in the constructor. Every toggle
 * writes the row's slot and passes the whole array, wrapped in a GeneralResult, to the listener
 * set by onCheck. setClickable decides whether rows bound afterwards accept taps.
 */
package com.galleren.meeting.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.vo.GeneralResult;

public class SubjectListAdapter extends ArrayAdapter<String> {

	private String TAG = "SubjectListAdapter";

	private String[] vos;
	private String[] selects;
	private int[] checks;
	private IResponseListener listener;
	private boolean isClickable;
	private ViewHolder holder;

	public SubjectListAdapter(Context context, String[] objects,
			String[] selects) {
		super(context, 0, objects);
		this.vos = objects;
		// One slot per option, all starting at 0 (unchecked).
		checks = new int[vos.length];
		this.selects = selects;
		// Only entries equal to "1" mark an option as checked, once, so a later bind keeps what the
		// user changed. A selects array shorter than the options leaves the remaining options unseeded.
		for (int i = 0; selects != null && i < selects.length && i < checks.length; i++) {
			if (selects[i].equals("1")) {
				checks[i] = 1;
			}
		}
	}

	/**
	 * Returns the live array, not a copy, so callers see later toggles and any changes they make
	 * show on the next bind.
	 */
	public int[] getChecks() {
		return checks;
	}

	public void onCheck(IResponseListener listener) {
		this.listener = listener;
	}

	public void setClickable(boolean isClickable) {
		this.isClickable = isClickable;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		String vo = vos[position];

		Log.d(TAG, "position-->" + position);

		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.subject_list_row, parent, false);
			holder = new ViewHolder();
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.subject_check);
			holder.boxText = (TextView) convertView.findViewById(R.id.boxText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.checkBox.setText(vo);
		holder.checkBox.setPadding(40, 0, 0, 0);

		// The old listener is detached before setChecked, so restoring a recycled row's state does
		// not fire the previous row's listener and overwrite its slot or notify.
		holder.checkBox.setOnCheckedChangeListener(null);
		Log.d(TAG, "checks[" + position + "]-->" + checks[position]);

		if (checks[position] == 1) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}

		// With false, the box ignores taps and only shows the state taken from checks.
		holder.checkBox.setClickable(isClickable);

		holder.checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {

							// position is the row bound here, so each toggle writes only that
							// option's slot.
							checks[position] = 1;

						} else {
							checks[position] = 0;

						}

						GeneralResult result = new GeneralResult();
						result.setEntity(checks);
						// onCheck must have been called before the user toggles a box, because
						// listener is called without a null check.
						listener.onResponse(result);
					}
				});

		return convertView;
	}

	class ViewHolder {
		public CheckBox checkBox;
		public TextView boxText;
	}

}
