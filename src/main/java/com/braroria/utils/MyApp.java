/*
 * Keeps process-wide state: a static handle to the running Application, set in onCreate, plus the
 * current operator's id and name. getAppContext and getStr read that handle, so they only work
 * once onCreate has run. getVersion looks up the version name of the package named in MyConstant.
 */
package com.braroria.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * Application处理类，全局变量设置
 */
public class MyApp extends Application {

	// 当前操作人员编号
	public String UserId = "admin";
	// 当前操作人员名称
	public String UserName = "管理员";

	private static MyApp instance = null;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 设置未捕获异常处理类
		MyAppException m = MyAppException.getInstance();
		m.init();
		// 数据库锁初始化
		MySqliteLock.init();
	}

	public static MyApp getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return instance.getApplicationContext();
	}

	/**
	 * 获取APP版本号
	 * 
	 * @param c
	 *            运行上下文对象
	 * @return String 版本号
	 */
	public static String getVersion(Context c) {
		String v = "";
		try {
			PackageManager pm = c.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(MyConstant.App_PackageName, 0);
			v = pi.versionName;
		} catch (NameNotFoundException ex) {
			MyLog.e("MyApp->getVersion()" + ex.getMessage());
		}
		// An empty string comes back when no package is installed under
		// MyConstant.App_PackageName; the exception is only logged.
		return v;
	}

	/**
	 * 获取资源文件中的字符串
	 * 
	 * @param res
	 *            字符串代码
	 * @return String 结果字符串
	 */
	public static synchronized String getStr(int res) {
		return getInstance().getString(res);
	}
}
