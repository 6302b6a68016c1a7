/*
 * Holds one semester's name, start and end, a pay window given by paystarttime and payendtime, a
 * nowtime value and a collecttype. All are unparsed Strings with plain getters and setters.
 * Comparing nowtime against the pay window means parsing these strings first, since the bean does
 * no parsing.
 */
package com.evnoren.android.app.mhqc.bean;

public class ClassBookBuyInfoBean {

    /**
     * The same seven field names appear in RecentSemesterInfoBean, which adds seven more and
     * implements Serializable; this class does not.
     */
    private String semestername;
    private String semesterstarttime;
    private String semesterendtime;
    private String paystarttime;
    private String payendtime;
    private String nowtime;
    private String collecttype;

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

    public String getNowtime() {
        return nowtime;
    }

    public void setNowtime(String nowtime) {
        this.nowtime = nowtime;
    }

    public String getCollecttype() {
        return collecttype;
    }

    public void setCollecttype(String collecttype) {
        this.collecttype = collecttype;
    }
}
