/*
 * Comparator used to sort meal lists into time order.
 */
package com.galleren.meeting.app.util;

import com.galleren.meeting.app.vo.MealVo;

import java.util.Comparator;

/**
 * Orders meals by meal time ("yyyy-MM-dd HH:mm:ss" compares as text), then by id.
 */
public class ComparatoMealVo implements Comparator<MealVo> {

	@Override
	public int compare(MealVo lhs, MealVo rhs) {
		// A missing time counts as empty text, so it sorts before every real time.
		String t1 = lhs.getMealTime() == null ? "" : lhs.getMealTime();
		String t2 = rhs.getMealTime() == null ? "" : rhs.getMealTime();
		int c = t1.compareTo(t2);
		if (c != 0) {
			return c;
		}
		// Meals with the same time fall back to ascending id, so their order is still fixed.
		return lhs.getId() < rhs.getId() ? -1 : (lhs.getId() == rhs.getId() ? 0 : 1);
	}
}
