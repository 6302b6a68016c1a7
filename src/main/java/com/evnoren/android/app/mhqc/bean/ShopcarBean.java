/*
 * Describes one shopping-cart line: book details such as title, author, ISBN and price, plus cart
 * and product fields such as the cart id, deposit amount, course and subject names, product type,
 * id and quantity. All values are private Strings reached through getters and setters. It does not
 * override equals, hashCode or toString, so two instances are equal only if they are the same
 * object.
 */
package com.evnoren.android.app.mhqc.bean;

import java.io.Serializable;

/**
 * Serializable with only String fields, so an instance can be serialized without any extra
 * handling.
 */
public class ShopcarBean implements Serializable{

    private String COURSEBOOKID;
    private String BOOKID;
    private String AUTHOR;
    private String AWARD;
    private String ISBN;
    private String PUBLISHEDDATE;
    private String ICON;
    private String FAVOURITEID;
    private String PUBLISHING;

    /**
     * The fields from here down describe the cart entry itself; the fields above repeat the book's
     * own details.
     */
    private String SHOPINGCARID;
    /**
     * Amounts such as this one and PRICE are strings, so any total has to parse them and decide
     * how to handle null or malformed text.
     */
    private String EARNESTMONEYAMOUNT;
    private String BOOKNAME;
    private String PRICE;
    private String SUBJECTNAME;
    private String COURSENAME;
    private String STUDENTRATE;
    private String PRODUCTTYPE;
    private String PRODUCTID;
    /**
     * The quantity is text as well. Incrementing it means parsing it, changing the number and
     * writing it back through the setter.
     */
    private String PRODUCTNUM;

    public String getCOURSEBOOKID() {
        return COURSEBOOKID;
    }

    public void setCOURSEBOOKID(String COURSEBOOKID) {
        this.COURSEBOOKID = COURSEBOOKID;
    }

    public String getBOOKID() {
        return BOOKID;
    }

    public void setBOOKID(String BOOKID) {
        this.BOOKID = BOOKID;
    }

    public String getAUTHOR() {
        return AUTHOR;
    }

    public void setAUTHOR(String AUTHOR) {
        this.AUTHOR = AUTHOR;
    }

    public String getAWARD() {
        return AWARD;
    }

    public void setAWARD(String AWARD) {
        this.AWARD = AWARD;
    }

    public String getISBN() {
        return ISBN;
    }

    public void setISBN(String ISBN) {
        this.ISBN = ISBN;
    }

    public String getPUBLISHEDDATE() {
        return PUBLISHEDDATE;
    }

    public void setPUBLISHEDDATE(String PUBLISHEDDATE) {
        this.PUBLISHEDDATE = PUBLISHEDDATE;
    }

    public String getICON() {
        return ICON;
    }

    public void setICON(String ICON) {
        this.ICON = ICON;
    }

    public String getFAVOURITEID() {
        return FAVOURITEID;
    }

    public void setFAVOURITEID(String FAVOURITEID) {
        this.FAVOURITEID = FAVOURITEID;
    }

    public String getPUBLISHING() {
        return PUBLISHING;
    }

    public void setPUBLISHING(String PUBLISHING) {
        this.PUBLISHING = PUBLISHING;
    }

    public String getSHOPINGCARID() {
        return SHOPINGCARID;
    }

    public void setSHOPINGCARID(String SHOPINGCARID) {
        this.SHOPINGCARID = SHOPINGCARID;
    }

    public String getEARNESTMONEYAMOUNT() {
        return EARNESTMONEYAMOUNT;
    }

    public void setEARNESTMONEYAMOUNT(String EARNESTMONEYAMOUNT) {
        this.EARNESTMONEYAMOUNT = EARNESTMONEYAMOUNT;
    }

    public String getBOOKNAME() {
        return BOOKNAME;
    }

    public void setBOOKNAME(String BOOKNAME) {
        this.BOOKNAME = BOOKNAME;
    }

    public String getPRICE() {
        return PRICE;
    }

    public void setPRICE(String PRICE) {
        this.PRICE = PRICE;
    }

    public String getSUBJECTNAME() {
        return SUBJECTNAME;
    }

    public void setSUBJECTNAME(String SUBJECTNAME) {
        this.SUBJECTNAME = SUBJECTNAME;
    }

    public String getCOURSENAME() {
        return COURSENAME;
    }

    public void setCOURSENAME(String COURSENAME) {
        this.COURSENAME = COURSENAME;
    }

    public String getSTUDENTRATE() {
        return STUDENTRATE;
    }

    public void setSTUDENTRATE(String STUDENTRATE) {
        this.STUDENTRATE = STUDENTRATE;
    }

    public String getPRODUCTTYPE() {
        return PRODUCTTYPE;
    }

    public void setPRODUCTTYPE(String PRODUCTTYPE) {
        this.PRODUCTTYPE = PRODUCTTYPE;
    }

    public String getPRODUCTID() {
        return PRODUCTID;
    }

    public void setPRODUCTID(String PRODUCTID) {
        this.PRODUCTID = PRODUCTID;
    }

    public String getPRODUCTNUM() {
        return PRODUCTNUM;
    }

    public void setPRODUCTNUM(String PRODUCTNUM) {
        this.PRODUCTNUM = PRODUCTNUM;
    }
}
