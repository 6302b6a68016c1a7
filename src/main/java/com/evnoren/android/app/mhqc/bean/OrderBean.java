/*
 * Holds one order line as nine String fields with a getter and setter each. They are two status
 * codes, a book's quantity, unit price, deposit, name, id and cover URL, and proapplystatus. Codes
 * and amounts are kept as the text that was set, with no parsing or range check, so a code outside
 * the listed values is stored as is.
 */
package com.evnoren.android.app.mhqc.bean;

/**
 * 订单bean
 */
public class OrderBean {

    /**
     * 申报状态
     * 1-待申报, 2-申报中, 3-已申报, 4-申报驳回
     */
    private String applystatus;

    /**
     * 物流状态
     * 1-新订单，未审核 2-审核不通过 3-已出货（当数据库中到货状态为“已签单”,申请类型为售后时，才可以申请售后)
     */
    private String auditstatus;

    /**
     * 教材数量
     */
    private String productnum;

    /**
     * 教材单价
     */
    private String productpice;

    /**
     * 教材定金
     */
    private String orderearnestaccount;

    /**
     * 教材名称
     */
    private String productname;

    /**
     * 校方申请单状态
     */
    private String proapplystatus;

    /**
     * 教材id
     */
    private String productid;

    /**
     * 封面图url
     */
    private String ICON;

    public String getApplystatus() {
        return applystatus;
    }

    public void setApplystatus(String applystatus) {
        this.applystatus = applystatus;
    }

    public String getAuditstatus() {
        return auditstatus;
    }

    /**
     * Since auditstatus is text, a test for code 3 is "3".equals(getAuditstatus()). This returns
     * false, rather than throwing, while the field is null.
     */
    public void setAuditstatus(String auditstatus) {
        this.auditstatus = auditstatus;
    }

    public String getProductnum() {
        return productnum;
    }

    public void setProductnum(String productnum) {
        this.productnum = productnum;
    }

    /**
     * The getter keeps the field's spelling productpice. A line total needs both strings parsed:
     * productnum "2" and productpice "35.5" give 2 * 35.5 = 71.0.
     */
    public String getProductpice() {
        return productpice;
    }

    public void setProductpice(String productpice) {
        this.productpice = productpice;
    }

    public String getOrderearnestaccount() {
        return orderearnestaccount;
    }

    public void setOrderearnestaccount(String orderearnestaccount) {
        this.orderearnestaccount = orderearnestaccount;
    }

    public String getProductname() {
        return productname;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public String getProapplystatus() {
        return proapplystatus;
    }

    public void setProapplystatus(String proapplystatus) {
        this.proapplystatus = proapplystatus;
    }

    public String getProductid() {
        return productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public String getICON() {
        return ICON;
    }

    public void setICON(String ICON) {
        this.ICON = ICON;
    }
}
