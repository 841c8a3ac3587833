/*
 * Side panel with three rows: contacts and QR code each open an activity, and share shows a popup
 * anchored to the share row. The popup is created once per inflated view and reused on every tap.
 * Clicks are matched by view identity rather than by id.
 */
package com.galleren.meeting.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galleren.meeting.app.R;
import com.galleren.meeting.app.activity.ComContactActivity;
import com.galleren.meeting.app.activity.QrCodeActivity;
import com.galleren.meeting.app.view.SharePopupWindow;

public class RightFragment extends Fragment implements OnClickListener {
	private RelativeLayout layout_right_contact, layout_right_qr,
			layout_right_share;
	private SharePopupWindow share;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With a null root, the layout_ attributes on the layout's root element are not turned
		// into layout params.
		View view = inflater.inflate(R.layout.right_content, null);
		layout_right_contact = (RelativeLayout) view
				.findViewById(R.id.layout_right_contact);
		layout_right_qr = (RelativeLayout) view
				.findViewById(R.id.layout_right_qr);
		layout_right_share = (RelativeLayout) view
				.findViewById(R.id.layout_right_share);
		layout_right_contact.setOnClickListener(this);
		layout_right_qr.setOnClickListener(this);
		layout_right_share.setOnClickListener(this);
		share = new SharePopupWindow(getActivity());
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onClick(View v) {
		if (v == layout_right_contact) {
			getActivity().startActivity(
					new Intent(getActivity(), ComContactActivity.class));
		} else if (v == layout_right_qr) {
			getActivity().startActivity(
					new Intent(getActivity(), QrCodeActivity.class));
		} else if (v == layout_right_share) {
			share.showPopupWindow(layout_right_share);
		}
	}
}
