/*
 * Turns a count of seconds into a zero-padded clock string, and formats the current moment as a
 * date-time string.
 */
package com.example.a7invensun.aseeglasses.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
    //秒数转为 时 : 分 : 秒，超过一天时前面带天数
    public static String secondToTime(long second){
        String time="";
        // Example: 90061 seconds gives d=1, h=1, m=1, s=1, so the method returns "1 : 01 : 01 :
        // 01"; the day field is never padded.
        long d=second/86400;
        long h=(second % 86400)/3600;
        long m=(second%3600)/60;
        long s=second%60;
        String strH=""+h;
        String strM=""+m;
        String strS=""+s;
        if (h<10){
            strH="0"+h;
        }if (m<10){
            strM="0"+m;
        }if (s<10){
            strS="0"+s;
        }if (d>0){
            time=d+" : "+strH+" : "+strM+" : "+strS;
        }else {
            time=strH+" : "+strM+" : "+strS;
        }
        return time;
    }
    //测试开始时间
    public static String startTsetTime(){
        Date currentTime=new Date(System.currentTimeMillis());
        // Uses the device's default locale and time zone.
        SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(currentTime);
    }
}
