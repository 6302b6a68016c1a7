/*
 * Holds one textbook entry: name, cover picture URL, suitable course and subject, a quantity and a
 * selected flag. It implements Serializable, and every field is a String, int or boolean that Java
 * serialization can write.
 */
package com.evnoren.android.app.mhqc.bean;

import java.io.Serializable;

/**
 * 收藏夹  -  教材bean
 */
public class BookBean implements Serializable{

    /**
     * 教材名称
     */
    private String name;

    /**
     * 教材封面图url
     */
    private String picUrl;

    /**
     * 适用课程
     */
    private String suitCourse;

    /**
     * 适用专业
     */
    private String suitSubject;

    /**
     * 是否已选
     */
    private boolean isCollect;

    /**
     * 数量
     */
    private int num;

    /**
     * Leaves the strings null, num at 0 and isCollect false until the setters are called.
     */
    public BookBean(){

    }

    /**
     * Arguments come in the order picUrl, name, suitCourse, suitSubject, num, isCollect, which
     * differs from the field order. Since the first four are all Strings, two swapped by mistake
     * still compile.
     */
    public BookBean(String picUrl,String name,String suitCourse,String suitSubject,int num,boolean isCollect){
        this.picUrl = picUrl;
        this.name = name;
        this.suitCourse = suitCourse;
        this.suitSubject = suitSubject;
        this.num = num;
        this.isCollect = isCollect;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSuitCourse() {
        return suitCourse;
    }

    public void setSuitCourse(String suitCourse) {
        this.suitCourse = suitCourse;
    }

    public String getSuitSubject() {
        return suitSubject;
    }

    public void setSuitSubject(String suitSubject) {
        this.suitSubject = suitSubject;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public boolean isCollect() {
        return isCollect;
    }

    /**
     * The setter is named setIsCollect while the getter is isCollect(), so the pair does not
     * follow one naming pattern.
     */
    public void setIsCollect(boolean isCollect) {
        this.isCollect = isCollect;
    }
}
