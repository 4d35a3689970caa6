package com.example.a7invensun.aseeglasses.bean.eventbusbean;

/*
*            录制界面中用户属性发生变化时，刷新ui
* */

public class RecordRefreshUserAttribute {
}
