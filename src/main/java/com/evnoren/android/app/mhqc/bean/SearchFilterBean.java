/*
 * Holds one search filter option as a type code, a display name and a count, all kept as strings.
 */
package com.evnoren.android.app.mhqc.bean;

public class SearchFilterBean {
    private String booktypecode;
    /**
     * Kept as text, so showing or comparing it numerically requires parsing and handling for null.
     */
    private String count;
    private String booktypename;

    public String getBooktypecode() {
        return booktypecode;
    }

    public void setBooktypecode(String booktypecode) {
        this.booktypecode = booktypecode;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getBooktypename() {
        return booktypename;
    }

    public void setBooktypename(String booktypename) {
        this.booktypename = booktypename;
    }
}
