/*
 * Pins the expected behaviour of StringUtils and TimeUtils with worked inputs, and checks that the
 * four balance status constants are distinct.
 */
package com.solmeren.base.utils;

import static org.junit.Assert.*;

import com.solmeren.base.constant.Constants;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Test
    public void stringUtilsRules() {
        assertTrue(StringUtils.isEmptyOrSpace(null));
        assertTrue(StringUtils.isEmptyOrSpace(" \t\n"));
        assertFalse(StringUtils.isEmptyOrSpace(" a"));
        // Spaces and punctuation are dropped while letters and Chinese characters stay.
        assertEquals("abc中", StringUtils.StringFilter("a b-c中!"));
        // The empty string counts as all digits, while a decimal point does not.
        assertTrue(StringUtils.isDigit(""));
        assertTrue(StringUtils.isDigit("0123"));
        assertFalse(StringUtils.isDigit("12.5"));
        // Values get two decimals, rounded, except that a whole number drops its decimals: 3.0
        // gives 3 but 3.5 gives 3.50.
        assertEquals("3", StringUtils.keepTwo(3.0));
        assertEquals("3.46", StringUtils.keepTwo(3.456));
        assertEquals("3.50", StringUtils.keepTwo(3.5));
        // Values are compared at two decimals: 1.004 and 1.001 both sit at 1.00, and 2.675 is
        // treated as equal to 2.67, not 2.68.
        assertEquals(0, StringUtils.compareTwoDouble(1.004, 1.001));
        assertEquals(0, StringUtils.compareTwoDouble(2.675, 2.67));
        assertEquals(-1, StringUtils.compareTwoDouble(1.0, 1.01));
        assertTrue(StringUtils.isEnter(" \n"));
        assertFalse(StringUtils.isEnter(" \t"));
        // Groups split on underscores and parts on dashes. The second and fourth parts of a group
        // become name:value, and the too-short last group is dropped.
        assertEquals("颜色:红 尺码:L", StringUtils.getSpecificationString("a-颜色-b-红_c-尺码-d-L_x-y"));
        assertEquals("", StringUtils.getSpecificationString(null));
        assertEquals("ab\tc", StringUtils.trimSpace("a b\tc"));
        // Parsing truncates toward zero. Unparsable text gives 0 from toInt but null from toFloat.
        assertEquals(3, StringUtils.toInt("3.9"));
        assertEquals(-2, StringUtils.toInt("-2.7"));
        assertEquals(0, StringUtils.toInt("x"));
        assertNull(StringUtils.toFloat("x"));
        assertEquals(2.5, StringUtils.toDouble(2.5f), 0);
        assertTrue(StringUtils.toBoolean("TRUE"));
        assertFalse(StringUtils.toBoolean("yes"));
        assertEquals("", StringUtils.checkNull(null));
    }

    @Test
    public void timeUtilsRules() {
        // 1700000000 s is 2023-11-15 06:13:20 in GMT+8
        assertEquals("2023-11-15 06:13", TimeUtils.formatTime("1700000000", "yyyy-MM-dd HH:mm"));
        // Text that is not a count of seconds is returned unchanged, as is a date that does not
        // match the input pattern.
        assertEquals("abc", TimeUtils.formatTime("abc", "yyyy"));
        assertEquals("11-15", TimeUtils.formatTime("2023-11-15", "yyyy-MM-dd", "MM-dd"));
        assertEquals("15/11", TimeUtils.formatTime("15/11", "yyyy-MM-dd", "MM-dd"));
        assertEquals("2023-11-15 06:13", TimeUtils.converToDateStr(1700000000, "yyyy-MM-dd HH:mm"));
        // Months differ by base: getMonthBySeconds counts from 1, while getYMD, which takes
        // milliseconds, returns the zero-based month 10 for the same instant.
        assertEquals(11, TimeUtils.getMonthBySeconds(1700000000));
        assertArrayEquals(new int[]{2023, 10, 15}, TimeUtils.getYMD(1700000000000L));
        assertEquals(15, TimeUtils.getDay(1700000000));

        String ref = "1700000000";
        // Against the reference, 10000 s earlier is the same day, 26000 s earlier crosses midnight
        // into yesterday, and 200000 s earlier is older. The third argument chooses whether a
        // time, a full date or only the label is added.
        assertEquals("今天", TimeUtils.formatNewsTime("1699990000", ref));
        assertEquals("今天03:26", TimeUtils.formatNewsTime("1699990000", ref, 1));
        assertEquals("03:26", TimeUtils.formatNewsTime("1699990000", ref, 3));
        assertEquals("昨天", TimeUtils.formatNewsTime("1699974000", ref));
        assertEquals("昨天23:00", TimeUtils.formatNewsTime("1699974000", ref, 2));
        assertEquals("昨天", TimeUtils.formatNewsTime("1699974000", ref, 3));
        assertEquals("11-12", TimeUtils.formatNewsTime("1699800000", ref));
        assertEquals("2023-11-12 22:40", TimeUtils.formatNewsTime("1699800000", ref, 1));
        assertEquals("2023-11-12", TimeUtils.formatNewsTime("1699800000", ref, 3));
        assertEquals("", TimeUtils.formatNewsTime("0", ref));
        // day 1: yesterday rolls back into the previous month (2023-12-01 08:00 vs 2023-11-30 20:00)
        assertEquals("昨天", TimeUtils.formatNewsTime("1701345600", "1701388800"));

        TimeUtils t = new TimeUtils();
        // stringForTime takes milliseconds and omits the hour part under an hour: 62000 ms is 1
        // min 2 s.
        assertEquals("01:02:03", t.stringForTime(3723000));
        assertEquals("01:02", t.stringForTime(62000));
        // formatSecondTime also takes milliseconds here: 602000 ms is 10 min 2 s.
        assertEquals("00:00", TimeUtils.formatSecondTime(0));
        assertEquals("01:02:03", TimeUtils.formatSecondTime(3723000));
        assertEquals("10:02", TimeUtils.formatSecondTime(602000));
        // 90061 s is 86400 + 3600 + 60 + 1. Once a day is present, zero units still show; below a
        // day, leading zero units are dropped.
        assertEquals("1天1小时1分1秒", TimeUtils.secondToTime(90061));
        assertEquals("1天0小时0分0秒", TimeUtils.secondToTime(86400));
        assertEquals("1分1秒", TimeUtils.secondToTime(61));
    }

    @Test
    public void balanceStatusesAreDistinct() {
        assertEquals(4, new HashSet<>(Arrays.asList(Constants.BALANCE_STATUS_WAIT_CHECK, Constants.BALANCE_STATUS_CHECKED,
                Constants.BALANCE_STATUS_CANCELED, Constants.BALANCE_STATUS_CHECKED_FAIL)).size());
    }
}
