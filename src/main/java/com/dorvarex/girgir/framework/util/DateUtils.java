/*
 * Static helpers for dates in the yyyy/MM/dd pattern, whole-year ages and image URLs with a resize
 * query appended; the constructor throws, so the class cannot be instantiated.
 */
package com.dorvarex.girgir.framework.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    public DateUtils() {
        throw new UnsupportedOperationException("cannot instantiate!!");
    }

    public static long parseDate(String date) {
        SimpleDateFormat myFmt = new SimpleDateFormat("yyyy/MM/dd");
        // Starting from now means an unparseable string yields the current time instead of an
        // error; a parsed date is local midnight in the default time zone.
        Date date2 = new Date();
        try {
            date2 = myFmt.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date2.getTime();
    }

    public static long yearsSince(final long timeStamp) {
        // Counts 365-day years of 31,536,000,000 ms each, ignoring leap days, and truncates: one
        // millisecond short of that gives 0.
        return (System.currentTimeMillis() - timeStamp) / (365 * 24 * 60 * 60 * 1000L );
    }

    public static String resizeImageUrl(final String s, int width, int height) {
        if (s == null) {
            return null;
        }
        String formattedUrl = s;
        if (TextUtils.isEmpty(s)) {
            formattedUrl = "";
        } else {
            // If either dimension is 0 the URL is left unchanged; "a.jpg" with 200 and 100 becomes
            // "a.jpg?x-oss-process=image/resize,w_200,h_100".
            if (width != 0 && height != 0) {
                final StringBuilder builder = new StringBuilder();
                builder.append(formattedUrl)
                        .append("?x-oss-process=image/resize,w_")
                        .append(width)
                        .append(",h_")
                        .append(height);
                LogUtil.Logger.info("formatUrl", "url:" + builder.toString());
                formattedUrl = builder.toString();
            }
        }
        return formattedUrl;
    }

    public static String formatDate(long timeStamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        Date date = new Date(timeStamp);
        return sdf.format(date);
    }
}
