/*
 * Holds the details of one semester period as fourteen String fields. They cover names and IDs,
 * semester start and end, two pairs of pay-time bounds, a current time, a rate, a deposit amount,
 * a collect type and a pay status. Each field has a plain getter and setter with no parsing, so
 * times, rates and amounts stay as the text that was set. toString prints every field, and the
 * class implements Serializable with only String fields.
 */
package com.evnoren.android.app.mhqc.bean;

import java.io.Serializable;

public class RecentSemesterInfoBean implements Serializable {

    /**
     * The first five fields, collecttype and nowtime share names with ClassBookBuyInfoBean. This
     * class adds semesterpartid, semesterid, studentrate, earnestmoneyamount, payclosetime,
     * paybegintime and paystatus.
     */
    private String semestername;
    private String semesterstarttime;
    private String semesterendtime;
    private String paystarttime;
    private String payendtime;
    private String semesterpartid;
    private String semesterid;
    /**
     * studentrate and earnestmoneyamount are text, so any amount worked from them needs parsing
     * first. For example, Double.parseDouble("0.5") gives 0.5, while a null value throws
     * NullPointerException.
     */
    private String studentrate;
    private String earnestmoneyamount;
    private String collecttype;
    private String nowtime;
    /**
     * payclosetime and paybegintime are stored apart from paystarttime and payendtime. Setting one
     * pair never changes the other, so the two pairs match only if both are set to the same
     * values.
     */
    private String payclosetime;
    private String paybegintime;
    private String paystatus;

    @Override
    public String toString() {
        // Lists all fourteen fields in declaration order, each in quotes, so an unset one appears
        // as paystatus='null'.
        return "RecentSemesterInfoBean{" +
                "semestername='" + semestername + '\'' +
                ", semesterstarttime='" + semesterstarttime + '\'' +
                ", semesterendtime='" + semesterendtime + '\'' +
                ", paystarttime='" + paystarttime + '\'' +
                ", payendtime='" + payendtime + '\'' +
                ", semesterpartid='" + semesterpartid + '\'' +
                ", semesterid='" + semesterid + '\'' +
                ", studentrate='" + studentrate + '\'' +
                ", earnestmoneyamount='" + earnestmoneyamount + '\'' +
                ", collecttype='" + collecttype + '\'' +
                ", nowtime='" + nowtime + '\'' +
                ", payclosetime='" + payclosetime + '\'' +
                ", paybegintime='" + paybegintime + '\'' +
                ", paystatus='" + paystatus + '\'' +
                '}';
    }

    public String getPayclosetime() {
        return payclosetime;
    }

    public void setPayclosetime(String payclosetime) {
        this.payclosetime = payclosetime;
    }

    public String getPaybegintime() {
        return paybegintime;
    }

    public void setPaybegintime(String paybegintime) {
        this.paybegintime = paybegintime;
    }

    public String getPaystatus() {
        return paystatus;
    }

    public void setPaystatus(String paystatus) {
        this.paystatus = paystatus;
    }

    public String getNowtime() {
        return nowtime;
    }

    public void setNowtime(String nowtime) {
        this.nowtime = nowtime;
    }

    public String getSemestername() {
        return semestername;
    }

    public void setSemestername(String semestername) {
        this.semestername = semestername;
    }

    public String getSemesterstarttime() {
        return semesterstarttime;
    }

    public void setSemesterstarttime(String semesterstarttime) {
        this.semesterstarttime = semesterstarttime;
    }

    public String getSemesterendtime() {
        return semesterendtime;
    }

    public void setSemesterendtime(String semesterendtime) {
        this.semesterendtime = semesterendtime;
    }

    public String getPaystarttime() {
        return paystarttime;
    }

    public void setPaystarttime(String paystarttime) {
        this.paystarttime = paystarttime;
    }

    public String getPayendtime() {
        return payendtime;
    }

    public void setPayendtime(String payendtime) {
        this.payendtime = payendtime;
    }

    public String getSemesterpartid() {
        return semesterpartid;
    }

    public void setSemesterpartid(String semesterpartid) {
        this.semesterpartid = semesterpartid;
    }

    public String getSemesterid() {
        return semesterid;
    }

    public void setSemesterid(String semesterid) {
        this.semesterid = semesterid;
    }

    public String getStudentrate() {
        return studentrate;
    }

    public void setStudentrate(String studentrate) {
        this.studentrate = studentrate;
    }

    public String getEarnestmoneyamount() {
        return earnestmoneyamount;
    }

    public void setEarnestmoneyamount(String earnestmoneyamount) {
        this.earnestmoneyamount = earnestmoneyamount;
    }

    public String getCollecttype() {
        return collecttype;
    }

    public void setCollecttype(String collecttype) {
        this.collecttype = collecttype;
    }
}
