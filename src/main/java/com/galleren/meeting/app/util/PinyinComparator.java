/*
 * Comparator used to sort the contact list by the letter each contact was given.
 */
package com.galleren.meeting.app.util;

import com.galleren.meeting.app.vo.MobileContactVo;

import java.util.Comparator;

/**
 * Orders contacts by their sort letter A-Z, with "#" (no letter) last.
 */
public class PinyinComparator implements Comparator<MobileContactVo> {

	@Override
	public int compare(MobileContactVo o1, MobileContactVo o2) {
		String s1 = o1.getSortLetters();
		String s2 = o2.getSortLetters();
		// Equal letters return 0 first, so two "#" contacts tie rather than both being pushed
		// last. Both letters must be non-null.
		if (s1.equals(s2)) {
			return 0;
		} else if ("#".equals(s1)) {
			return 1;
		} else if ("#".equals(s2)) {
			return -1;
		} else {
			// This is plain string order, so "B" comes before "C". Letters must share the same
			// case for A-Z order.
			return s1.compareTo(s2);
		}
	}
}
