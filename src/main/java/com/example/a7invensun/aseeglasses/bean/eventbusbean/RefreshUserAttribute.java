package com.example.a7invensun.aseeglasses.bean.eventbusbean;

/*
*            当用户属性发生变化时，刷新ui
* */

public class RefreshUserAttribute {
}
