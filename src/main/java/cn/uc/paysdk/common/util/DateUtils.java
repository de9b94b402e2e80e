/*
 * Formats a date by a pattern with a new SimpleDateFormat on each call, in the default locale and
 * time zone.
 */
package cn.uc.paysdk.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
