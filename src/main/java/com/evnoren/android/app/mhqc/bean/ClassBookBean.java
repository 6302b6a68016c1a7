/*
 * Describes one book tied to a course with fourteen String fields, each with a getter and setter.
 * They cover COURSEBOOKID, course name and type, book data, ISSTATUS and FAVOURITEID. No field is
 * parsed or checked, so status codes, prices and dates pass through as the text that was set.
 */
package com.evnoren.android.app.mhqc.bean;

/**
 * 推荐书籍
 */
public class ClassBookBean {

    /**
     * Kept apart from BOOKID; neither is derived from the other, so each must be set separately.
     */
    private String COURSEBOOKID;
    //    是否收藏（0未收藏，1已收藏）
    private String ISSTATUS;
    private String BOOKNAME;
    private String BOOKID;
    private String ISBN;
    private String PUBLISHING;
    private String PRICE;
    private String ICON;
    private String AUTHOR;
    private String COURSENAME;
    private String PUBLISHEDDATE;
    private String COURSETYPE;

    /**
     * Held independently of ISSTATUS, so setting one leaves the other unchanged; the two agree
     * only if both are updated together.
     */
    private String FAVOURITEID;

    private String AWARD;

    public String getISSTATUS() {
        return ISSTATUS;
    }

    /**
     * Because the status is text, a check must compare strings. For example,
     * "1".equals(getISSTATUS()) is false, not an exception, while the field is still null, and
     * comparing it with the int 1 would not compile.
     */
    public void setISSTATUS(String ISSTATUS) {
        this.ISSTATUS = ISSTATUS;
    }

    public String getFAVOURITEID() {
        return FAVOURITEID;
    }

    public void setFAVOURITEID(String FAVOURITEID) {
        this.FAVOURITEID = FAVOURITEID;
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

    public String getPUBLISHING() {
        return PUBLISHING;
    }

    public void setPUBLISHING(String PUBLISHING) {
        this.PUBLISHING = PUBLISHING;
    }

    public String getAUTHOR() {
        return AUTHOR;
    }

    public void setAUTHOR(String AUTHOR) {
        this.AUTHOR = AUTHOR;
    }

    public String getICON() {
        return ICON;
    }

    public void setICON(String ICON) {
        this.ICON = ICON;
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

    public String getISBN() {
        return ISBN;
    }

    public void setISBN(String ISBN) {
        this.ISBN = ISBN;
    }

    public String getBOOKID() {
        return BOOKID;
    }

    public void setBOOKID(String BOOKID) {
        this.BOOKID = BOOKID;
    }

    public String getCOURSEBOOKID() {
        return COURSEBOOKID;
    }

    public void setCOURSEBOOKID(String COURSEBOOKID) {
        this.COURSEBOOKID = COURSEBOOKID;
    }

    public String getCOURSENAME() {
        return COURSENAME;
    }

    public void setCOURSENAME(String COURSENAME) {
        this.COURSENAME = COURSENAME;
    }

    public String getCOURSETYPE() {
        return COURSETYPE;
    }

    public void setCOURSETYPE(String COURSETYPE) {
        this.COURSETYPE = COURSETYPE;
    }
}
