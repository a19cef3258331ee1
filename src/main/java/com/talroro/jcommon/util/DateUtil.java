/*
 * Static helpers that turn millisecond durations and epoch-millisecond timestamps into display
 * strings, and parse two of those string shapes back. Each formatting method builds a new
 * SimpleDateFormat per call, so output follows the default locale and time zone and no formatter
 * is shared between threads. Several methods take an int type that picks a separator style, and
 * unknown values fall back to a default pattern. getWeekRange builds on getYMD, and
 * convertRecordTime reshapes getFullTime's pattern into getFullTimeWithSecond's.
 */
package com.talroro.jcommon.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    /**
     * Formats a millisecond duration as HH:mm:ss, padding each field to two digits; integer
     * division drops any sub-second rest. Hours do not wrap at 24: 3725000 ms gives totalSec 3725,
     * hour 1, minute 2, second 5, so 01:02:05, while 360000000 ms gives 100:00:00.
     */
    public static String getHMSTime(int length){
        StringBuilder stringBuilder = new StringBuilder();
        int totalSec = length / 1000;
        int hour = totalSec / 3600;
        int minute = totalSec % 3600 / 60;
        int second = totalSec % 3600 % 60;

        stringBuilder.append(hour < 10 ? "0" + hour : hour)
                .append(minute < 10 ? ":0" + minute : ":" + minute)
                .append(second < 10 ? ":0" + second : ":" + second);

        return stringBuilder.toString();
    }

    /**
     * 获取 年月日，时分
     */
    public static String getFullTime(long timeLong){

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        Date date = new Date(timeLong);


        return simpleDateFormat.format(date);
    }

    /**
     * Types 1 to 3 pick '-', '.' or '/' as the separator; type 4 and any other value give the
     * Chinese month/day form.
     */
    public static String getMD(long currenttime, int type) {

        SimpleDateFormat simpleDateFormat;
        switch (type) {
            case 1:
                simpleDateFormat = new SimpleDateFormat("MM-dd");
                break;
            case 2:
                simpleDateFormat = new SimpleDateFormat("MM.dd");
                break;
            case 3:
                simpleDateFormat = new SimpleDateFormat("MM/dd");
                break;
            case 4:
                simpleDateFormat = new SimpleDateFormat("MM月dd日");
                break;
            default:
                simpleDateFormat = new SimpleDateFormat("MM月dd日");
                break;
        }

        return simpleDateFormat.format(new Date(currenttime));
    }

    /**
     * 获取 时分
     */
    public static String getHM(long timeLong){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        Date date = new Date(timeLong);

        return simpleDateFormat.format(date);
    }

    public static String getFullTimeWithSecond(long timeLong){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(timeLong);

        return simpleDateFormat.format(date);
    }

    /**
     * 由年月日时分的string转换成long
     * @param ymdhm 时间
     * @return 时间毫秒数，无法解析时为 0
     */
    public static long getLongTimeWithYMDHM(String ymdhm){
        Date date = null;
        try {
            // Same pattern as getFullTime, so its output parses back to the same minute, with
            // seconds and milliseconds zero.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
            date = simpleDateFormat.parse(ymdhm);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date == null ? 0 : date.getTime();
    }

    /**
     * 由年月日的string转换成long
     * @param ymd 时间
     * @return 时间毫秒数，无法解析时为 0
     */
    public static long getLongTimeWithYMD(String ymd){
        Date date = null;
        try {
            // Matches getYMD type 2 output; the result is midnight of that day in the default time
            // zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
            date = simpleDateFormat.parse(ymd);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date == null ? 0 : date.getTime();
    }

    /**
     * Gives mm:ss with no hour field, so minutes keep counting past 59: 3725000 ms becomes 3725 s,
     * minute 62, second 5, giving 62:05.
     */
    public static String getMSTimeLength(int length){
        String time;
        length = length /1000;
        int minute = length / 60;
        if (minute < 10){
            time = "0"+minute;
        }else {
            time = minute +"";
        }

        int second = length % 60;
        if (second < 10){
            time = time + ":0"+second;
        }else {
            time = time +":"+second;
        }

        return time;
    }

    /**
     * 获取时间 月日星期
     */
    public static String getMDETime(long timeLong){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日 E");

        return simpleDateFormat.format(new Date(timeLong));
    }

    /**
     * 获取 年月日星期
     * @return yyyy年MM月dd日 E
     */
    public static String getYMDETime(long timeLong){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 E");
        return simpleDateFormat.format(new Date(timeLong));
    }


    /**
     * 获取 年月日
     */
    public static String getYMD(long timeLong,int type){
        // Non-positive timestamps, including the 0 the parse helpers return on failure, give an
        // empty string instead of a date.
        if (timeLong <= 0){
            return "";
        }

        SimpleDateFormat simpleDateFormat;
        // Type 1 and unknown values share the dashed pattern; 2 gives dots, 3 slashes and 4 the
        // Chinese year/month/day form.
        switch (type){
            case 1:
                simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                break;
            case 2:
                simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
                break;
            case 3:
                simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
                break;
            case 4:
                simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
                break;
            default:
                simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                break;
        }

        return simpleDateFormat.format(new Date(timeLong));
    }

    /**
     * 获取 年月
     */
    public static String getYM(long timeLong, int type) {
        if (timeLong <= 0) {
            return "";
        }

        SimpleDateFormat simpleDateFormat;
        switch (type) {
            case 1:
                simpleDateFormat = new SimpleDateFormat("yyyy-MM");
                break;
            case 2:
                simpleDateFormat = new SimpleDateFormat("yyyy.MM");
                break;
            case 3:
                simpleDateFormat = new SimpleDateFormat("yyyy/MM");
                break;
            case 4:
                simpleDateFormat = new SimpleDateFormat("yyyy年MM月");
                break;
            default:
                simpleDateFormat = new SimpleDateFormat("yyyy-MM");
                break;
        }

        return simpleDateFormat.format(new Date(timeLong));
    }

    public static String convertRecordTime(String time){
         // Turns getFullTime's dotted yyyy.MM.dd HH:mm into yyyy-MM-dd HH:mm:00. The dot is
         // escaped because replaceAll takes a regular expression, where a bare dot would match
         // every character.
         return time.replaceAll("\\.","-") + ":00";
    }

    /**
     * Packs month, day, hour, minute and second into one int; the largest value, 1231235959, stays
     * below Integer.MAX_VALUE, and parseInt drops a leading zero month, so January gives nine
     * digits. Calls in the same second of different years give the same id.
     */
    public static int getTimeId(long time){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMddHHmmss");
        String str = simpleDateFormat.format(new Date(time));
        return Integer.parseInt(str);
    }

    /**
     * Picks a label by the first calendar field that differs: year gives the full date, day of
     * year gives month-day, then hours ago, then minutes ago, else within one minute. Fields are
     * compared, not elapsed time, so now 14:05 against 12:50 the same day gives 2小时前, and against
     * 14:02 gives 3分钟前.
     */
    public static String getArticleDisplayTime(long updateDate) {
        Calendar nowCalendar = Calendar.getInstance();
        int nowYear = nowCalendar.get(Calendar.YEAR);
        int nowDay = nowCalendar.get(Calendar.DAY_OF_YEAR);
        int nowHour = nowCalendar.get(Calendar.HOUR_OF_DAY);
        int nowMinute = nowCalendar.get(Calendar.MINUTE);

        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTime(new Date(updateDate));
        int updateYear = dateCalendar.get(Calendar.YEAR);
        int updateDay = dateCalendar.get(Calendar.DAY_OF_YEAR);
        int updateHour = dateCalendar.get(Calendar.HOUR_OF_DAY);
        int updateMinute = dateCalendar.get(Calendar.MINUTE);

        if (updateYear != nowYear) {
            return new SimpleDateFormat("yyyy-MM-dd").format(dateCalendar.getTime());
        } else if (updateDay != nowDay) {
            return new SimpleDateFormat("MM-dd").format(dateCalendar.getTime());
        } else if (updateHour != nowHour) {
            return String.format("%s小时前", nowHour - updateHour);
        } else if (updateMinute != nowMinute) {
            return String.format("%s分钟前", nowMinute - updateMinute);
        } else {
            return "1分钟内";
        }
    }

    public static String getWeek(long time){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("E");
        return simpleDateFormat.format(new Date(time));
    }


    /**
     * Moves the given Calendar back to its week's Monday, treating Sunday as the last day, and
     * returns the same mutated instance with its time of day kept. DAY_OF_WEEK runs from SUNDAY 1
     * to SATURDAY 7, so Thursday (5) shifts by 2 - 5 = -3 days.
     */
    public static Calendar getMonday(Calendar cal) {
        if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            cal.add(Calendar.DATE, -6);
        } else {
            cal.add(Calendar.DATE, 2 - cal.get(Calendar.DAY_OF_WEEK));
        }
        return cal;
    }

    /**
     * Moves the Calendar forward to the Sunday ending that Monday-first week and returns it;
     * Monday (2) gains 8 - 2 = 6 days, and Sunday stays put.
     */
    public static Calendar getSunday(Calendar cal) {
        if (cal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            cal.add(Calendar.DATE, 8 - cal.get(Calendar.DAY_OF_WEEK));
        }
        return cal;
    }

    /**
     * Builds a 'Monday — Sunday' label for the current week by stepping whole days of 86400000 ms
     * from now, so both ends keep the current time of day; on a Wednesday, Monday is now minus 2
     * days and Sunday now plus 4.
     */
    public String getWeekRange() {
        long mondayMillis = 0;
        long sundayMillis = 0;
        int addTime = 0;

        long timeMillis = System.currentTimeMillis() + addTime * 86400000L;
        Calendar cd = Calendar.getInstance();
        cd.setTimeInMillis(timeMillis);
        int dayWeek = cd.get(Calendar.DAY_OF_WEEK);

        switch (dayWeek) {
            case Calendar.MONDAY:
                mondayMillis = timeMillis;
                sundayMillis = mondayMillis + 6 * 86400000L;
                break;

            case Calendar.TUESDAY:
                mondayMillis = timeMillis - 86400000L;
                sundayMillis = timeMillis + 5 * 86400000L;
                break;
            case Calendar.WEDNESDAY:
                mondayMillis = timeMillis - 2 * 86400000L;
                sundayMillis = timeMillis + 4 * 86400000L;
                break;
            case Calendar.THURSDAY:
                mondayMillis = timeMillis - 3 * 86400000L;
                sundayMillis = timeMillis + 3 * 86400000L;
                break;
            case Calendar.FRIDAY:
                mondayMillis = timeMillis - 4 * 86400000L;
                sundayMillis = timeMillis + 2 * 86400000L;
                break;
            case Calendar.SATURDAY:
                mondayMillis = timeMillis - 5 * 86400000L;
                sundayMillis = timeMillis + 86400000L;
                break;
            case Calendar.SUNDAY:
                mondayMillis = timeMillis - 6 * 86400000L;
                sundayMillis = timeMillis;
                break;
        }

        return DateUtil.getYMD(mondayMillis, 2) + " — "
                + DateUtil.getYMD(sundayMillis, 2);
    }
}
