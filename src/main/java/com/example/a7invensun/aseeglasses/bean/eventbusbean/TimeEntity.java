/*
 * Wraps one timer display string, set and read through its accessor pair.
 */
package com.example.a7invensun.aseeglasses.bean.eventbusbean;

/*
*   定时器时间显示
*
*
* */

public class TimeEntity {

    String time;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
