/*
 * Builds the ordered lists of AppInfo tiles for the main grid and the settings page, and turns
 * drawable names back into resource ids. Both list builders create each tile through
 * getAppInfoById, which fills in the name, the icon name and the order from a module constant, and
 * then sort the tiles by that order. The main grid depends on the current user id: "admin" gets
 * the investigate tile, any other id gets four entry tiles, and both get three shared tiles.
 * getImageId resolves the stored icon names to ids by reflection.
 */
package com.braroria.jcz.common;

import android.content.Context;

import com.braroria.jcz.R;
import com.braroria.jcz.impls.Settings;
import com.braroria.jcz.models.AppInfo;
import com.braroria.utils.MyApp;
import com.braroria.utils.MyLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppListProvider {
	/**
	 * Module constants are also sort keys: getAppInfoById stores the constant as the tile's
	 * orderId, so these numbers set the on-screen order. Module_Query_All has a switch case but is
	 * added to neither list.
	 */
	public static final int Module_Register=1;/*登记*/
	public static final int Module_Investigate_Info=2;/*侦查员信息查询-->案件查询*/
	public static final int Module_Blacklist=3;/*黑名单*/
	public static final int Module_Query_All=4;/*所有查询*/
	public static final int Module_Check_Write=5;/*数据填写*/
	public static final int Module_Person_Check=6;/*人员查验*/
	public static final int Module_Check_Card=7;/*验证信息*/
	public static final int Module_Alarm_Info=8;/*异动信息*/
	public static final int Module_Check_Info=9;/*查询信息*/
	
	//系统设置
	public static final int Module_SystemSetting=10;/*系统设置*/
	/**
	 * Values jump from 11 to 13. Only their relative order matters for sorting, but each must stay
	 * distinct to serve as its own switch case label.
	 */
	public static final int Module_Backup=11;/*数据备份*/
	public static final int Module_Log=13;/*日志*/
	public static final int Module_UserInfo=14;/*用户信息*/
	public static final int Module_DeviceInfo=15;/*设备信息*/
	public static final int Module_About=16;/*关于*/

	/**
	 * 获得Tab应用实体集
	 * @param context
	 * @return
	 */
	public static List<AppInfo> getGridAppInfos(Context context){
		List<AppInfo> lsApp=new ArrayList<AppInfo>();
		
		String userId=Settings.getUserId();
		// Exact, case-sensitive comparison; any other user id, including differently cased forms,
		// takes the non-admin branch.
		if(userId.equals("admin")){//管理员
			//侦查员信息查询-->案件查询
			lsApp.add(getAppInfoById(Module_Investigate_Info,true));
		}else{
			lsApp.add(getAppInfoById(Module_Register,true));
			lsApp.add(getAppInfoById(Module_Check_Write,true));
			lsApp.add(getAppInfoById(Module_Check_Card,true));
			lsApp.add(getAppInfoById(Module_Person_Check,true));
		}
		lsApp.add(getAppInfoById(Module_Blacklist,true));
		lsApp.add(getAppInfoById(Module_Alarm_Info,true));
		lsApp.add(getAppInfoById(Module_Check_Info,true));

		//排序
		Collections.sort(lsApp, new ComparatorAppInfo());
		return lsApp;
	}
	
	/**
	 * 获得设置首页数据
	 * @param context
	 * @return
	 */
	public static List<AppInfo> getSettingInfos(Context context){
		List<AppInfo> lsApp=new ArrayList<AppInfo>();
		lsApp.add(getAppInfoById(Module_SystemSetting,true));
		lsApp.add(getAppInfoById(Module_Backup,true));
		lsApp.add(getAppInfoById(Module_Log,true));
		lsApp.add(getAppInfoById(Module_UserInfo,true));
		lsApp.add(getAppInfoById(Module_DeviceInfo,true));
		lsApp.add(getAppInfoById(Module_About,true));

		//排序
		Collections.sort(lsApp, new ComparatorAppInfo());
		return lsApp;
	}
	
	/**
	 * Orders tiles ascending by orderId by subtraction, which cannot overflow because order ids
	 * are the small module constants. The casts mean it works only on lists of AppInfo.
	 */
	private static class ComparatorAppInfo implements Comparator<Object> {//序号排序
		public int compare(Object o1, Object o2) {
			AppInfo appInfo1 = (AppInfo)o1;
			AppInfo appInfo2 = (AppInfo)o2;
			return appInfo1.getOrderId()-appInfo2.getOrderId();
		}
	}
	
	/**
	 * 获得Drawable中资源图片id
	 * @param imgName 资源图片名称
	 * @return
	 */
	public static int getImageId(String imgName) {
		int id = 0;
		try {
			// Loads the generated drawable class by name and scans its public fields for an exact
			// name match. The result is 0 when no field matches or when reflection throws, since
			// the error is only logged. The object passed to getInt is ignored for static fields.
			Class<?> drawableRes = Class.forName("com.braroria.jcz.R$drawable");
			Field[] fields = drawableRes.getFields();
			for (Field f1 : fields) {
				if (f1.getName().equals(imgName)) {
					id = f1.getInt(drawableRes) ;
					break;
				}
			}
		} catch (Exception e) {
			MyLog.e(e.getLocalizedMessage());
		}
		return id;
	} 

	/**
	 * Each tile is built the same way: orderId comes from moduleId, the show flag from the caller,
	 * and every case sets the number badge off. An id with no case yields an AppInfo with only
	 * orderId and the show flag set.
	 */
	private static AppInfo getAppInfoById(int moduleId,boolean isShow){
		AppInfo info=new AppInfo();
		info.setOrderId(moduleId);
		info.setIsShowApp(isShow);
		
		switch(moduleId){
		case Module_Register:/*登记*/
			info.setAppName(MyApp.getStr(R.string.title_activity_register));
			info.setIsShowNum(false);
			// The register and investigate tiles share this icon name, as do the person check and
			// check card tiles.
			info.setImgName("ic_app_register");//通过名字动态获取id
			break;
		case Module_Investigate_Info:/*侦查员信息查询-->案件查询*/
			info.setAppName(MyApp.getStr(R.string.title_activity_investigate));
			info.setIsShowNum(false);
			info.setImgName("ic_app_register");//通过名字动态获取id
			break;
		case Module_Blacklist:/*黑名单*/
			info.setAppName(MyApp.getStr(R.string.title_activity_blacklist));
			info.setIsShowNum(false);
			info.setImgName("ic_app_blacklist");
			break;
		case Module_Query_All:/*所有查询*/
			info.setAppName(MyApp.getStr(R.string.title_activity_query_all));
			info.setIsShowNum(false);
			info.setImgName("ic_app_query_all");
			break;
		case Module_Check_Write:/*验证数据填写*/
			info.setAppName(MyApp.getStr(R.string.title_activity_check_write));
			info.setIsShowNum(false);
			info.setImgName("ic_app_check_write");
			break;
		case Module_Person_Check:/*人员查验*/
			info.setAppName(MyApp.getStr(R.string.title_activity_preson_check));
			info.setIsShowNum(false);
			info.setImgName("ic_app_check_card");
			break;
		case Module_Check_Card:/*验证信息*/
			info.setAppName(MyApp.getStr(R.string.title_activity_check_card));
			info.setIsShowNum(false);
			info.setImgName("ic_app_check_card");
			break;
		case Module_Alarm_Info:/*异动信息*/
			info.setAppName(MyApp.getStr(R.string.title_activity_alarm_person));
			info.setIsShowNum(false);
			info.setImgName("ic_app_alarm_info");
			break;
		case Module_Check_Info:/*查询信息*/
			info.setAppName(MyApp.getStr(R.string.title_activity_check_info_person));
			info.setIsShowNum(false);
			info.setImgName("ic_app_check_info");
			break;
		case Module_SystemSetting:/*系统设置*/
			info.setAppName(MyApp.getStr(R.string.title_activity_setting));
			info.setIsShowNum(false);
			info.setImgName("settings_system");
			break;	
		case Module_Backup:/*数据备份*/
			info.setAppName(MyApp.getStr(R.string.title_activity_backup));
			info.setIsShowNum(false);
			info.setImgName("settings_backup");
			break;
		case Module_Log:/*日志*/
			info.setAppName(MyApp.getStr(R.string.title_activity_log));
			info.setIsShowNum(false);
			info.setImgName("settings_log");
			break;
		case Module_UserInfo:/*用户信息*/
			info.setAppName(MyApp.getStr(R.string.title_activity_user_info));
			info.setIsShowNum(false);
			info.setImgName("settings_user");
			break;
		case Module_DeviceInfo:/*设备信息*/
			info.setAppName(MyApp.getStr(R.string.title_activity_device_info));
			info.setIsShowNum(false);
			info.setImgName("settings_device");
			break;
		case Module_About:/*关于*/
			info.setAppName(MyApp.getStr(R.string.title_activity_about));
			info.setIsShowNum(false);
			info.setImgName("settings_about");
			break;
		}
		
		return info;
	}
}
