/*
 * Carries the full detail of one book as twelve String fields with a getter and setter each and no
 * other logic. PRICE and PUBLISHEDDATE are kept as text exactly as set, so any formatting or
 * arithmetic on them is left to the caller, and an unset field reads as null.
 */
package com.evnoren.android.app.mhqc.bean;

/**
 * 书籍详情
 */
public class BookDetailBean {
    /**
     * Shares nine field names with AddBookBean. That class has ICON, which is absent here; this
     * one adds SUBJECTAPP, DIRECTORY and INTRODUCTION.
     */
    private String BOOKNAME;
    private String BOOKID;
    private String ISBN;
    private String AUTHOR;
    private String PRICE;
    private String PUBLISHING;
    private String PUBLISHEDDATE;
    private String AWARD;
    private String SUBJECTAPP;//适用专业
    private String DIRECTORY;//教材内容
    private String INTRODUCTION;//本书说明
    private String FAVOURITEID;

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

    public String getISBN() {
        return ISBN;
    }

    public void setISBN(String ISBN) {
        this.ISBN = ISBN;
    }

    public String getAUTHOR() {
        return AUTHOR;
    }

    public void setAUTHOR(String AUTHOR) {
        this.AUTHOR = AUTHOR;
    }

    public String getPRICE() {
        return PRICE;
    }

    public void setPRICE(String PRICE) {
        this.PRICE = PRICE;
    }

    public String getPUBLISHING() {
        return PUBLISHING;
    }

    public void setPUBLISHING(String PUBLISHING) {
        this.PUBLISHING = PUBLISHING;
    }

    public String getPUBLISHEDDATE() {
        return PUBLISHEDDATE;
    }

    public void setPUBLISHEDDATE(String PUBLISHEDDATE) {
        this.PUBLISHEDDATE = PUBLISHEDDATE;
    }

    public String getAWARD() {
        return AWARD;
    }

    public void setAWARD(String AWARD) {
        this.AWARD = AWARD;
    }

    public String getSUBJECTAPP() {
        return SUBJECTAPP;
    }

    public void setSUBJECTAPP(String SUBJECTAPP) {
        this.SUBJECTAPP = SUBJECTAPP;
    }

    public String getDIRECTORY() {
        return DIRECTORY;
    }

    public void setDIRECTORY(String DIRECTORY) {
        this.DIRECTORY = DIRECTORY;
    }

    public String getINTRODUCTION() {
        return INTRODUCTION;
    }

    public void setINTRODUCTION(String INTRODUCTION) {
        this.INTRODUCTION = INTRODUCTION;
    }

    public String getFAVOURITEID() {
        return FAVOURITEID;
    }

    /**
     * Setting this changes no other field; BOOKID, ISBN and FAVOURITEID are independent values
     * that must each be set on their own.
     */
    public void setFAVOURITEID(String FAVOURITEID) {
        this.FAVOURITEID = FAVOURITEID;
    }
}
