/*
 * Event holding a list position and that row's new checked state.
 * AttributesFragment.onCheckAttribute uses the position to index its attribute list.
 */
package com.example.a7invensun.aseeglasses.bean.eventbusbean;

/*
*            属性列表中某一项的勾选状态改变
* */

public class CheckBean {

    private int position;

    private boolean checked;

    public CheckBean(int position, boolean checked) {
        this.position = position;
        this.checked = checked;
    }

    public int getPosition() {
        return position;
    }

    public boolean isChecked() {
        return checked;
    }
}
