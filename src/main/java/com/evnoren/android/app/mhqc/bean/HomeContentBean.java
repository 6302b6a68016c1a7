package com.evnoren.android.app.mhqc.bean;

import android.graphics.Bitmap;

/**
 * 首页  -  详情界面内容bean
 */
public class HomeContentBean {

    /**
     * 教材封面
     */
    private Bitmap bookCover;

    /**
     * 教材标题
     */
    private String titlel;

    /**
     * 作者
     */
    private String author;

    /**
     * ISBN
     */
    private String ISBN;

    /**
     * 课程
     */
    private String course;

    /**
     * 专业
     */
    private String major;

    /**
     * 奖项
     */
    private String award;

    /**
     * 出版社
     */
    private String publisher;

    /**
     * 出版时间
     */
    private String pubDate;

    /**
     * 售价
     */
    private double price;

    /**
     * 是否点赞
     */
    private boolean like;

    /**
     * 是否收藏
     */
    private boolean school;
}
