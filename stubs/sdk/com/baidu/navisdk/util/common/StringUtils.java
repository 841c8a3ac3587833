// Stand-in for the Baidu navigation SDK's util.common.StringUtils: isEmpty is true for null or "".
package com.baidu.navisdk.util.common;

public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
