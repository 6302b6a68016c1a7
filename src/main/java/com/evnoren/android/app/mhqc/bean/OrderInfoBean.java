/*
 * Holds one order summary: ordercode, applystatus, orderstatus, status, username, several money
 * amounts, createtime, orderreceiveinfo and a pay-window flag. Fields and accessors are declared
 * in mixed order, with paymoney at the end, but each String has its own getter and setter and
 * stays null until set. It implements Serializable, and every field is a String or boolean.
 */
package com.evnoren.android.app.mhqc.bean;

import java.io.Serializable;

/**
 * 订单
 */
public class OrderInfoBean implements Serializable {

    /// <summary>
    /// 订单编号
    /// </summary>
    private String ordercode;
    /// 申报状态
    /// </summary>
    private String applystatus;
    /// <summary>
    /// 学生姓名
    /// </summary>
    private String username;
    /// <summary>
    /// 总额
    /// </summary>
    private String totalmoney;
    /**
     * totalmoney, havepay, paymoney and orderearnestaccount are independent text amounts. None is
     * computed from the others, so any sum or remainder must be worked out by the caller after
     * parsing them.
     */
    public String getTotalmoney() {
        return totalmoney;
    }
    public void setTotalmoney(String totalmoney) {
        this.totalmoney = totalmoney;
    }
    /// 订单状态
    /// </summary>
    private String orderstatus;
    /// <summary>
    /// 物流状态 
    /// </summary>
    private String status;
    /// <summary>
    /// 已支付学费 
    /// </summary>
    private String havepay;
    /// <summary>
    /// 定金金额
    /// </summary>
    private String orderearnestaccount;
    /// <summary>
    /// 下单时间
    /// </summary>
    private String createtime;
    /// <summary>
    ///订单详情邮寄信息
    /// </summary>
    private String orderreceiveinfo;
    public String getOrderreceiveinfo() {
        return orderreceiveinfo;
    }
    public void setOrderreceiveinfo(String orderreceiveinfo) {
        this.orderreceiveinfo = orderreceiveinfo;
    }
    public String getCreatetime() {
        return createtime;
    }
    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    /**
     * Unlike every other field, this one has a default. It reads true until
     * setBetweenPayTime(false) is called, so a freshly built bean counts as inside the pay window.
     */
    private boolean isBetweenPayTime = true;

    public boolean isBetweenPayTime() {
        return isBetweenPayTime;
    }

    /**
     * The setter is named without the is prefix. Its parameter name differs from the field, so the
     * assignment reaches the field without a this qualifier.
     */
    public void setBetweenPayTime(boolean betweenPayTime) {
        isBetweenPayTime = betweenPayTime;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getOrderstatus() {
        return orderstatus;
    }

    public void setOrderstatus(String orderstatus) {
        this.orderstatus = orderstatus;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOrderearnestaccount() {
        return orderearnestaccount;
    }

    public void setOrderearnestaccount(String orderearnestaccount) {
        this.orderearnestaccount = orderearnestaccount;
    }

    public String getOrdercode() {
        return ordercode;
    }

    public void setOrdercode(String ordercode) {
        this.ordercode = ordercode;
    }

    public String getHavepay() {
        return havepay;
    }

    public void setHavepay(String havepay) {
        this.havepay = havepay;
    }

    public String getApplystatus() {
        return applystatus;
    }

    public void setApplystatus(String applystatus) {
        this.applystatus = applystatus;
    }

    private String paymoney;

    public String getPaymoney() {
        return paymoney;
    }

    public void setPaymoney(String paymoney) {
        this.paymoney = paymoney;
    }
}
