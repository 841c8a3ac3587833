/*
 * A TextView styled as a red rounded pill that attaches itself to a target view in its
 * constructor; callers then set its text and call show or hide. Where the badge goes depends on
 * the target. A RelativeLayout or FrameLayout takes the badge as a child pinned to its top right.
 * Any other view inside a ViewGroup is first wrapped in a new FrameLayout. A view without a
 * ViewGroup parent gets no badge at all.
 */
package com.galleren.meeting.app.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A small red count shown at the top right of a target view. It is hidden until show().
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setGravity(Gravity.CENTER);
		// Only horizontal padding is set, so the height stays at the 18dp given by the layout
		// params.
		int pad = dip(4);
		setPadding(pad, 0, pad, 0);
		// An 18dp minimum width with a 9dp corner radius makes a one-digit count a circle and a
		// longer count a pill.
		setMinWidth(dip(18));
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		bg.setCornerRadius(dip(9));
		setBackgroundDrawable(bg);
		setVisibility(View.GONE);
		// Unless the target is itself a RelativeLayout or FrameLayout, it must already be inside
		// its parent at this point, or no badge is attached.
		applyTo(target);
	}

	private void applyTo(View target) {
		if (target instanceof RelativeLayout) {
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, dip(18));
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			((RelativeLayout) target).addView(this, lp);
		} else if (target instanceof FrameLayout) {
			((FrameLayout) target).addView(this, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, dip(18), Gravity.TOP | Gravity.RIGHT));
		} else if (target.getParent() instanceof ViewGroup) {
			// Any other view is wrapped in a frame that takes its place and its layout, so the badge
			// can sit over it.
			ViewGroup parent = (ViewGroup) target.getParent();
			// The frame takes the target's index, layout params and id, so RelativeLayout rules
			// that name that id now position the frame.
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams lp = target.getLayoutParams();
			// The target must leave its parent before it can join the frame, because a view has
			// only one parent.
			parent.removeView(target);
			FrameLayout container = new FrameLayout(getContext());
			container.setId(target.getId());
			parent.addView(container, index, lp);
			// The target fills the frame, and the badge, added after it, draws on top of it.
			container.addView(target, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			container.addView(this, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, dip(18), Gravity.TOP | Gravity.RIGHT));
		}
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	private int dip(float dp) {
		// Rounds to the nearest pixel: 18dp at density 1.5 gives 27.5, which becomes 27.
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}
}
