/*
 * Converts between epoch milliseconds, Date objects and formatted text.
 */
package com.evvabex.libcore.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date conversions; every time value is in milliseconds.
 */
public class MTimeTool {
    /**
     * This instance is shared, and SimpleDateFormat keeps internal state while formatting, so
     * milliseconds2String locks on whichever format it is given.
     */
    public static final SimpleDateFormat DEFAULT_SDF_YMD = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    public static String milliseconds2String(long milliseconds, SimpleDateFormat format) {
        synchronized (format) {
            return format.format(new Date(milliseconds));
        }
    }

    /**
     * Returns -1 when the text does not match the pattern.
     */
    public static long string2Milliseconds(String time, String pattern) {
        try {
            // A fresh formatter per call needs no lock; a null text or pattern also ends in -1.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(time).getTime();
        } catch (ParseException | NullPointerException e) {
            return -1;
        }
    }

    public static Date milliseconds2Date(long milliseconds) {
        return new Date(milliseconds);
    }
}
