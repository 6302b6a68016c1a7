/*
 * Holds one teaching assignment row made of a department name, a row id, a course name and a class
 * name, all as private strings with plain accessors.
 */
package com.evnoren.android.app.mhqc.bean;

public class TeachBookClassBean {

    private String DEPNAME;
    /**
     * The accessor names keep the underscore, getROW_ID and setROW_ID, so any code that maps by
     * name must use that exact spelling.
     */
    private String ROW_ID;
    private String COURSENAME;
    private String CLASSNAME;

    public String getDEPNAME() {
        return DEPNAME;
    }

    public void setDEPNAME(String DEPNAME) {
        this.DEPNAME = DEPNAME;
    }

    public String getROW_ID() {
        return ROW_ID;
    }

    public void setROW_ID(String ROW_ID) {
        this.ROW_ID = ROW_ID;
    }

    public String getCOURSENAME() {
        return COURSENAME;
    }

    public void setCOURSENAME(String COURSENAME) {
        this.COURSENAME = COURSENAME;
    }

    public String getCLASSNAME() {
        return CLASSNAME;
    }

    public void setCLASSNAME(String CLASSNAME) {
        this.CLASSNAME = CLASSNAME;
    }
}
