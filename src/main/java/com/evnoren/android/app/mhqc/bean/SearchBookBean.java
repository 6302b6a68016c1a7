/*
 * Describes one book found by a search: its title, identifiers, price, publication details,
 * descriptive text and an icon reference, all as strings. Equality and hashing depend on BOOKNAME
 * alone. As a result, collections such as HashSet or List.contains treat two results with the same
 * title as the same book, even when their other fields differ.
 */
package com.evnoren.android.app.mhqc.bean;

import java.io.Serializable;

/**
 * Serializable, and all of its fields are Strings, so a whole instance can be serialized as it is.
 */
public class SearchBookBean implements Serializable{

    /**
     * BOOKNAME is the only field that equals and hashCode read, so changing it after the object
     * has been placed in a HashSet or used as a HashMap key leaves it in the wrong bucket.
     */
    private String BOOKNAME;
    private String BOOKID;
    private String PRICE;
    private String PUBLISHING;
    private String ISBN;
    private String AUTHOR;
    private String PUBLISHEDDATE;
    private String AWARD;
    private String SUBJECTAPP;
    private String DIRECTORY;
    private String INTRODUCTION;
    private String FAVOURITEID;
    private String ICON;
    /**
     * COURSEBOOKID is stored and has accessors, but toString does not print it, and neither does
     * it print ICON.
     */
    private String COURSEBOOKID;

    public String getCOURSEBOOKID() {
        return COURSEBOOKID;
    }

    public void setCOURSEBOOKID(String COURSEBOOKID) {
        this.COURSEBOOKID = COURSEBOOKID;
    }

    public String getFAVOURITEID() {
        return FAVOURITEID;
    }

    public void setFAVOURITEID(String FAVOURITEID) {
        this.FAVOURITEID = FAVOURITEID;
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

    public String getPUBLISHING() {
        return PUBLISHING;
    }

    public void setPUBLISHING(String PUBLISHING) {
        this.PUBLISHING = PUBLISHING;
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

    public String getICON() {
        return ICON;
    }

    public void setICON(String ICON) {
        this.ICON = ICON;
    }


    @Override
    public int hashCode() {
        // The hash is 31 * 1 plus the name's hash. For example, a null BOOKNAME gives 31 + 0 = 31,
        // and a name whose hashCode is 5 gives 36. This stays consistent with equals, because
        // equal names always produce equal hashes.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((BOOKNAME == null) ? 0 : BOOKNAME.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing getClass rather than using instanceof means an instance of a subclass is never
        // equal to a SearchBookBean, even when the titles match.
        if (getClass() != obj.getClass())
            return false;
        SearchBookBean other = (SearchBookBean) obj;
        // Two null titles count as equal. A null title and a non-null title are never equal, and
        // this check also avoids calling equals on null.
        if (BOOKNAME == null) {
            if (other.BOOKNAME != null)
                return false;
        } else if (!BOOKNAME.equals(other.BOOKNAME))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "SearchBookBean{" +
                "BOOKNAME='" + BOOKNAME + '\'' +
                ", BOOKID='" + BOOKID + '\'' +
                ", PRICE='" + PRICE + '\'' +
                ", PUBLISHING='" + PUBLISHING + '\'' +
                ", ISBN='" + ISBN + '\'' +
                ", AUTHOR='" + AUTHOR + '\'' +
                ", PUBLISHEDDATE='" + PUBLISHEDDATE + '\'' +
                ", AWARD='" + AWARD + '\'' +
                ", SUBJECTAPP='" + SUBJECTAPP + '\'' +
                ", DIRECTORY='" + DIRECTORY + '\'' +
                ", INTRODUCTION='" + INTRODUCTION + '\'' +
                ", FAVOURITEID='" + FAVOURITEID + '\'' +
                '}';
    }
}
