/*
 * Runs once per process before any screen. It keeps the application Context in a static field and
 * initialises the image loader, so the static getters and image loading work from anywhere
 * afterwards.
 */
package com.evnoren.android.app.mhqc.global;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/** 应用程序入口：保存全局上下文、登录用户id，初始化图片加载器 */
public class MyApplication extends Application {

	private static Context context;
	private static String loginUserId;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
	}

	/** 全局上下文 */
	public static Context getContext() {
		return context;
	}

	/** 设备唯一标识（ANDROID_ID） */
	public static String getAndroidId() {
		// Reads through the stored context, so it only works after onCreate has run.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** 当前登录用户id */
	public static String getLoginUserId() {
		// Held only in memory, so in a new process it stays null until something calls
		// setLoginUserId.
		return loginUserId;
	}

	public static void setLoginUserId(String userid) {
		loginUserId = userid;
	}
}
