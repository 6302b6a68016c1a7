/*
 * Holds a parsed result made of a code, a message and a list of book records, each with
 * descriptive fields, identifiers and status text. It has the same code/msg/data shape as the
 * course-class result, but here each Data is a flat record rather than a parent of another list.
 * Data is Serializable, so a single record can be serialized apart from its outer result. Most
 * fields are public and can be set either directly or through setters.
 */
package com.evnoren.android.app.mhqc.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The outer wrapper only carries the response status and the record list; it has no logic beyond
 * its accessors and toString.
 */
public class ResultCourseClassDetailBean implements Serializable {

    public String code;
    public String msg;
    /**
     * Null until assigned. Each element is an independent Data record, and the list imposes no
     * rule against duplicates.
     */
    public List<Data> data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ResultCourseClassDetailBean{" +
                "code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * A flat record in which every field except isSelect is a String, so prices, counts and dates
     * all stay unparsed text.
     */
    public static class Data implements Serializable {

        /**
         * Defaults to false and is printed first by toString. Its accessors are named isSelect()
         * and setIsSelect().
         */
        public boolean isSelect;

        public String ICON;
        public String AUTHOR;
        public String AWARD;
        public String BOOKNAME;
        /**
         * PRICE is kept as text, so numeric formatting or summing must parse it first and handle
         * null or non-numeric values.
         */
        public String PRICE;
        public String ORDERCOUNT;
        public String PUBLISHING;
        public String ISBN;
        public String PUBLISHEDDATE;
        public String USERNAME;
        public String SUBJECTAPP;
        /**
         * CANCELPARAMS and the next field, CHAEGEPARAMS, are opaque strings. This class only
         * stores them and does not interpret them.
         */
        public String CANCELPARAMS;
        public String CHAEGEPARAMS;
        public String statusinfo;
        /**
         * Java names are case-sensitive, so coursebookid here and the private COURSEBOOKID further
         * down are two distinct fields. Each has its own accessor pair, and setting one leaves the
         * other unchanged.
         */
        public String coursebookid;
        public String classcoursebookid;
        public String FAVOURITEID;

        public String BOOKID;
        /**
         * DIRECTORY, INTRODUCTION and COURSEBOOKID are private, unlike the other fields, so they
         * can only be reached through their getters and setters.
         */
        private String DIRECTORY;
        private String INTRODUCTION;
        private String COURSEBOOKID;

        public boolean isSelect() {
            return isSelect;
        }

        public void setIsSelect(boolean isSelect) {
            this.isSelect = isSelect;
        }

        public String getICON() {
            return ICON;
        }

        public void setICON(String ICON) {
            this.ICON = ICON;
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

        public String getORDERCOUNT() {
            return ORDERCOUNT;
        }

        public void setORDERCOUNT(String ORDERCOUNT) {
            this.ORDERCOUNT = ORDERCOUNT;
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

        public String getPUBLISHEDDATE() {
            return PUBLISHEDDATE;
        }

        public void setPUBLISHEDDATE(String PUBLISHEDDATE) {
            this.PUBLISHEDDATE = PUBLISHEDDATE;
        }

        public String getUSERNAME() {
            return USERNAME;
        }

        public void setUSERNAME(String USERNAME) {
            this.USERNAME = USERNAME;
        }

        public String getSUBJECTAPP() {
            return SUBJECTAPP;
        }

        public void setSUBJECTAPP(String SUBJECTAPP) {
            this.SUBJECTAPP = SUBJECTAPP;
        }

        public String getCANCELPARAMS() {
            return CANCELPARAMS;
        }

        public void setCANCELPARAMS(String CANCELPARAMS) {
            this.CANCELPARAMS = CANCELPARAMS;
        }

        public String getCHAEGEPARAMS() {
            return CHAEGEPARAMS;
        }

        public void setCHAEGEPARAMS(String CHAEGEPARAMS) {
            this.CHAEGEPARAMS = CHAEGEPARAMS;
        }

        public String getStatusinfo() {
            return statusinfo;
        }

        public void setStatusinfo(String statusinfo) {
            this.statusinfo = statusinfo;
        }

        public String getCoursebookid() {
            return coursebookid;
        }

        public void setCoursebookid(String coursebookid) {
            this.coursebookid = coursebookid;
        }

        public String getClasscoursebookid() {
            return classcoursebookid;
        }

        public void setClasscoursebookid(String classcoursebookid) {
            this.classcoursebookid = classcoursebookid;
        }

        public String getFAVOURITEID() {
            return FAVOURITEID;
        }

        public void setFAVOURITEID(String FAVOURITEID) {
            this.FAVOURITEID = FAVOURITEID;
        }

        public String getBOOKID() {
            return BOOKID;
        }

        public void setBOOKID(String BOOKID) {
            this.BOOKID = BOOKID;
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

        public String getCOURSEBOOKID() {
            return COURSEBOOKID;
        }

        public void setCOURSEBOOKID(String COURSEBOOKID) {
            this.COURSEBOOKID = COURSEBOOKID;
        }


        @Override
        public String toString() {
            // The output includes both the lower-case and the upper-case coursebookid fields,
            // which makes it easy to see which of the two was actually filled in.
            return "Data{" +
                    "isSelect=" + isSelect +
                    ", ICON='" + ICON + '\'' +
                    ", AUTHOR='" + AUTHOR + '\'' +
                    ", AWARD='" + AWARD + '\'' +
                    ", BOOKNAME='" + BOOKNAME + '\'' +
                    ", PRICE='" + PRICE + '\'' +
                    ", ORDERCOUNT='" + ORDERCOUNT + '\'' +
                    ", PUBLISHING='" + PUBLISHING + '\'' +
                    ", ISBN='" + ISBN + '\'' +
                    ", PUBLISHEDDATE='" + PUBLISHEDDATE + '\'' +
                    ", USERNAME='" + USERNAME + '\'' +
                    ", SUBJECTAPP='" + SUBJECTAPP + '\'' +
                    ", CANCELPARAMS='" + CANCELPARAMS + '\'' +
                    ", CHAEGEPARAMS='" + CHAEGEPARAMS + '\'' +
                    ", statusinfo='" + statusinfo + '\'' +
                    ", coursebookid='" + coursebookid + '\'' +
                    ", classcoursebookid='" + classcoursebookid + '\'' +
                    ", FAVOURITEID='" + FAVOURITEID + '\'' +
                    ", BOOKID='" + BOOKID + '\'' +
                    ", DIRECTORY='" + DIRECTORY + '\'' +
                    ", INTRODUCTION='" + INTRODUCTION + '\'' +
                    ", COURSEBOOKID='" + COURSEBOOKID + '\'' +
                    '}';
        }
    }
}
