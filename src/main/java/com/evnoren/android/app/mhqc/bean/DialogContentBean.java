package com.evnoren.android.app.mhqc.bean;

/**
 * 订单Dialog之历史操作单教师bean
 */
public class DialogContentBean {

    /**
     * 教师名字
     */
    private String name;

    /**
     * 日期和时间
     */
    private String time;

    /**
     * 内容
     */
    private String content;
}
