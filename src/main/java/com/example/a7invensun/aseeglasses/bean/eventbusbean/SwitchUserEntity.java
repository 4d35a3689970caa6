/*
 * Event holding the chosen participant's user name. The name cannot change once the event is
 * built.
 */
package com.example.a7invensun.aseeglasses.bean.eventbusbean;

/*
*            切换参试者时发送，携带所选用户名
* */

public class SwitchUserEntity {

    private String username;

    public SwitchUserEntity(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}
