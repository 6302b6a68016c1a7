/*
 * Mutable, Serializable holder of a user's profile: name, sex, picture URL, phone, email, number,
 * school, college, subject and class. Every field is a plain string with both a getter and a
 * setter. The bean can be filled field by field and passed whole as an Intent extra. No value is
 * checked or normalized when it is set.
 */
package com.evnoren.android.app.mhqc.bean;

import java.io.Serializable;

/** 用户个人信息 */
public class UserInfoBean implements Serializable {

	private String name;
	private String sex;
	/**
	 * The picture location is stored only as a string; nothing in this class loads or checks it.
	 */
	private String pictureurl;
	private String telphone;
	private String email;
	private String number;
	private String school;
	private String college;
	private String subjectname;
	private String classname;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getPictureurl() {
		return pictureurl;
	}

	public void setPictureurl(String pictureurl) {
		this.pictureurl = pictureurl;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getCollege() {
		return college;
	}

	public void setCollege(String college) {
		this.college = college;
	}

	public String getSubjectname() {
		return subjectname;
	}

	public void setSubjectname(String subjectname) {
		this.subjectname = subjectname;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}
}
