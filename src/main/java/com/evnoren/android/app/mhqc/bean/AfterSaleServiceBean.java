package com.evnoren.android.app.mhqc.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 售后服务单
 */
public class AfterSaleServiceBean implements Serializable {

    /**
     * 订单编号
     */
    private String orderId;

    /**
     * 订单状态(= 订单  申报)
     */
    private String orderStatus;

    /**
     * 操作状态(= 订单 售后)
     */
    private String serviceType;

    /**
     * 教材图片
     */
    private Bitmap book;
    /**
     * The book price is held as text, like the earnest amount and quantity that follow.
     */
    private String bookPrice;

    /**
     * 定金金额
     */
    private String bookEarnest;

    /**
     * 教材名称
     */
    private String bookName;

    /**
     * 教材数量
     */
    private String bookNum;
}
