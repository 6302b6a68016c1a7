/*
 * Represents one book row as fifteen String fields with getters and setters: order quantity,
 * several IDs, book data, course name, two status codes and a cover icon. It implements
 * Serializable and every field is a String, so Java serialization can write instances without
 * extra code.
 */
package com.evnoren.android.app.mhqc.bean;

import java.io.Serializable;

public class MyTeachBookBean implements Serializable {

    /**
     * ROW_ID, TEACHERBOOKID, COURSEBOOKID and BOOKID are four separate identifiers. None is
     * computed from another, so each must be set on its own.
     */
    private String ROW_ID;
    /**
     * The quantity is text, so arithmetic needs Integer.parseInt. For example, "3" gives 3, while
     * "3.0" or null throws an exception.
     */
    private String ORDERQTY;
    private String TEACHERBOOKID;
    private String COURSEBOOKID;
    private String ISBN;
    private String BOOKNAME;
    private String BOOKID;
    private String PRICE;
    private String AUTHOR;
    private String PUBLISHING;
    private String COURSENAME;
    private String PUBLISHEDDATE;
    /**
     * This ISSTATUS means something different from the field of the same name in ClassBookBean, so
     * a value copied between the two beans changes meaning.
     */
    private String ISSTATUS;//用于是否投稿的判断（0,未投稿，1,投稿）
    private String USETYPE;//用藏类型0.征订，1.备用
    private String ICON;

    public String getICON() {
        return ICON;
    }

    public void setICON(String ICON) {
        this.ICON = ICON;
    }

    /**
     * Returns the code exactly as set. A test therefore compares text, as
     * "1".equals(getUSETYPE()), which stays false while the field is unset.
     */
    public String getUSETYPE() {
        return USETYPE;
    }

    public void setUSETYPE(String USETYPE) {
        this.USETYPE = USETYPE;
    }

    public String getISSTATUS() {
        return ISSTATUS;
    }

    public void setISSTATUS(String ISSTATUS) {
        this.ISSTATUS = ISSTATUS;
    }

    public String getPUBLISHEDDATE() {
        return PUBLISHEDDATE;
    }

    public void setPUBLISHEDDATE(String PUBLISHEDDATE) {
        this.PUBLISHEDDATE = PUBLISHEDDATE;
    }

    public String getCOURSENAME() {
        return COURSENAME;
    }

    public void setCOURSENAME(String COURSENAME) {
        this.COURSENAME = COURSENAME;
    }

    public String getAUTHOR() {
        return AUTHOR;
    }

    public void setAUTHOR(String AUTHOR) {
        this.AUTHOR = AUTHOR;
    }

    public String getPUBLISHING() {
        return PUBLISHING;
    }

    public void setPUBLISHING(String PUBLISHING) {
        this.PUBLISHING = PUBLISHING;
    }

    public String getROW_ID() {
        return ROW_ID;
    }

    public void setROW_ID(String ROW_ID) {
        this.ROW_ID = ROW_ID;
    }

    public String getORDERQTY() {
        return ORDERQTY;
    }

    public void setORDERQTY(String ORDERQTY) {
        this.ORDERQTY = ORDERQTY;
    }

    public String getTEACHERBOOKID() {
        return TEACHERBOOKID;
    }

    public void setTEACHERBOOKID(String TEACHERBOOKID) {
        this.TEACHERBOOKID = TEACHERBOOKID;
    }

    public String getCOURSEBOOKID() {
        return COURSEBOOKID;
    }

    public void setCOURSEBOOKID(String COURSEBOOKID) {
        this.COURSEBOOKID = COURSEBOOKID;
    }

    public String getISBN() {
        return ISBN;
    }

    public void setISBN(String ISBN) {
        this.ISBN = ISBN;
    }

    public String getBOOKNAME() {
        return BOOKNAME;
    }

    public void setBOOKNAME(String BOOKNAME) {
        this.BOOKNAME = BOOKNAME;
    }

    public String getBOOKID() {
        return BOOKID;
    }

    public void setBOOKID(String BOOKID) {
        this.BOOKID = BOOKID;
    }

    public String getPRICE() {
        return PRICE;
    }

    public void setPRICE(String PRICE) {
        this.PRICE = PRICE;
    }
}
