/*
 * Pairs a semester's display name with its identifier. It has no logic beyond getters and setters.
 */
package com.evnoren.android.app.mhqc.bean;

public class SemesterInfoBean {

    private String SEMESTERNAME;
    private String SEMESTERID;

    public String getSEMESTERNAME() {
        return SEMESTERNAME;
    }

    public void setSEMESTERNAME(String SEMESTERNAME) {
        this.SEMESTERNAME = SEMESTERNAME;
    }

    public String getSEMESTERID() {
        return SEMESTERID;
    }

    public void setSEMESTERID(String SEMESTERID) {
        this.SEMESTERID = SEMESTERID;
    }
}
