/*
 * Holds one book entry as ten String fields, each with its own getter and setter, plus a toString
 * that prints some of them. Nothing is checked or converted, so PRICE and PUBLISHEDDATE stay text
 * exactly as set, and any field not yet set reads as null.
 */
package com.evnoren.android.app.mhqc.bean;

public class AddBookBean {

    private String FAVOURITEID;
    private String PUBLISHEDDATE;
    private String ISBN;
    private String BOOKID;
    private String AUTHOR;
    private String ICON;
    private String BOOKNAME;
    private String PRICE;
    private String PUBLISHING;
    private String AWARD;

    public String getAWARD() {
        return AWARD;
    }

    public void setAWARD(String AWARD) {
        // The parameter has the same name as the field, so the this qualifier is what stores the
        // value. Without it the parameter would be assigned to itself and the field would stay
        // null.
        this.AWARD = AWARD;
    }

    @Override
    public String toString() {
        // Only AUTHOR, ICON, BOOKNAME, PRICE and PUBLISHING are printed; FAVOURITEID, BOOKID,
        // ISBN, PUBLISHEDDATE and AWARD are left out. An unset field shows in quotes as
        // AUTHOR='null'.
        return "AddBookBean{" +
                "AUTHOR='" + AUTHOR + '\'' +
                ", ICON='" + ICON + '\'' +
                ", BOOKNAME='" + BOOKNAME + '\'' +
                ", PRICE='" + PRICE + '\'' +
                ", PUBLISHING='" + PUBLISHING + '\'' +
                '}';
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

    public String getPUBLISHING() {
        return PUBLISHING;
    }

    public void setPUBLISHING(String PUBLISHING) {
        this.PUBLISHING = PUBLISHING;
    }
}
