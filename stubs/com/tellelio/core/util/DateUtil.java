// Stand-in for the framework's date helper.
package com.tellelio.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtil {

	public static String formatDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
