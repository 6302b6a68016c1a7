/*
 * Holds process-wide static fields that screens use to hand values to each other: book selections,
 * flow and completion flags, registration and profile input, the notice text and the cart count.
 * This class never resets them, so each flow sets and clears its own fields, and all of them are
 * lost when the process ends.
 */
package com.evnoren.android.app.mhqc.global;

import java.util.ArrayList;

import com.evnoren.android.app.mhqc.bean.SearchBookBean;

/** 界面间共享的全局状态 */
public class Constant {

	/** 指定教用：选中的教材 */
	public static ArrayList<SearchBookBean> TeachBookItemList = new ArrayList<SearchBookBean>();
	/** 指定学用：选中的教材 */
	public static ArrayList<SearchBookBean> searchBookBeans = new ArrayList<SearchBookBean>();
	/** 刚取消的订单在列表中的位置，-1表示没有 */
	public static int cancelOrderPosition = -1;
	/** 头像已修改，"我"界面需重新加载 */
	public static boolean isModifyUserIcon = false;
	/** 省市区选择完成 */
	public static boolean isQueryAreaComplete = false;
	/** 注册时学校/学院/专业(/班级)选择完成 */
	public static boolean isRegisterComplete = false;
	/** 指定成功界面的来源标记 */
	public static boolean isStudentbook = false;
	public static boolean isTeacherbook = false;
	/** 指定教用流程中 */
	public static boolean isZDJY = false;
	/** 指定学用流程中 */
	public static boolean isZDXY = false;
	/** 修改个人信息时新的密码、手机号 */
	public static String modifyPassword = "";
	public static String modifyPhone = "";
	/** 公告 */
	public static String notice = "";
	/** 为2时打开学生用书的已指定页 */
	public static int pointStudentBook = 0;
	/** 选择的省、市、区 */
	public static String queryProvince = "";
	public static String queryCity = "";
	public static String queryArea = "";
	/** 注册信息 */
	public static String registerClass = "";
	/**
	 * Each registration choice keeps a display name and a code side by side, for example
	 * registerSchool with registerSchoolUnitCode.
	 */
	public static String registerClassUniCode = "";
	public static String registerCollege = "";
	public static String registerCollegeUniCode = "";
	public static String registerPassword = "";
	public static String registerPhone = "";
	public static String registerSchool = "";
	public static String registerSchoolUnitCode = "";
	public static String registerSubject = "";
	public static String registerSubjectUniCode = "";
	/** "|1|"学生，"|2|"教师 */
	public static String registerType = "";
	public static String verifyCode = "";
	/** 购物车数量 */
	public static int shopcarCount = 0;
}
