/*
 * Startup and login helpers for the app: they copy bundled SQLite databases to external storage,
 * seed shared-preferences config from the company table in user.db3, check a user's password, trim
 * the log and page through the user list. Each database method opens the user.db3 instance and
 * runs one query or update inside try/finally, so close follows every successful open. Exceptions
 * are logged and turned into false or null rather than thrown. The other methods read user.db3,
 * which initDatabase copies into place when it is absent.
 */
package com.braroria.jcz.impls;

import android.content.Context;
import android.content.SharedPreferences;

import com.braroria.jcz.models.UserInfo;
import com.braroria.utils.MyApp;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyDevice;
import com.braroria.utils.MyFile;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySqlite;

import java.util.List;
import java.util.Map;

public class Login {
	/**
	 * 判断密码是否正确
	 */
	public boolean checkPwd(Context context, UserInfo userInfo){
		boolean ret = false;
		MySqlite sqlite = MySqlite.getInstance("HDJCZ/database/jcz/user.db3");
		// If the database can't be opened, the method falls through and returns false.
		if (!sqlite.open()) { 
		} else {
			String userName = userInfo.userName;
			String userId = userInfo.userId; 
			String password = userInfo.userPwd;
			try { 
				List<Map<String, String>> items;
				// User type "1" needs both name and ID to match the same row, while other types
				// match by name alone. Only the first matching row's F_USER_PWD is compared, as an
				// exact, case-sensitive string match.
				if (Settings.getUserType().equals("1")){
					items = sqlite.query("T_User", null,
							"F_USER_NAME=? AND F_USER_ID=?", 
							new String[] {userName, userId}, 
							null, null);
				}else{
					items = sqlite.query("T_User", null,
							"F_USER_NAME=?", 
							new String[] {userName}, 
							null, null);
				}
				if (items != null && items.size() > 0) {
					// A null stored password gives false. A null userPwd throws here, which the
					// catch turns into false.
					if(password.equals(items.get(0).get("F_USER_PWD"))){
						ret=true;
					}
				}
			} catch (Exception x) {
				MyLog.e("Login->checkPwd()" + x.getMessage()); 
			} finally { 
				sqlite.close();
			} 
		}
		return ret;
	}
	/**
	 * 初始的帐号，卡号等基本信息
	 */
	public boolean initVariable(Context context){
		// Copies the login name and ID from Settings into the app singleton, and always returns
		// true.
		MyApp.getInstance().UserName=Settings.getUserName();
		MyApp.getInstance().UserId=Settings.getUserId();
		return true;
	}
 
	/**
	 * 获取单位信息
	 */
	public boolean getCompayInfo(Context context){
		boolean ret = false;
		MySqlite sqlite = MySqlite.getInstance("HDJCZ/database/jcz/user.db3");
		if (!sqlite.open()) { 
		} else {
			try { 
				List<Map<String, String>> items = sqlite.query("T_Company", null,
						null, 
						null, 
						null, null); 
				if (items != null && items.size() > 0) {
					String companyName=items.get(0).get("F_CompanyName");
					String companyId=items.get(0).get("F_CompanyId");	 
					// Only the first company row is checked, and both name and ID must be non-null
					// and non-empty for true.
					if(companyName!=null&&companyId!=null&&!companyName.equals("")&&!companyId.equals(""))
						ret=true;
				}
			} catch (Exception x) {
				MyLog.e("Login->getCompayInfo()" + x.getMessage()); 
			} finally { 
				sqlite.close();
			} 
		}
		return ret;
	}
	/**
	 * 清理日志
	 */
	public boolean clearLog(Context context){ 
		Log nlog=new Log();
		int ret=nlog.clearup(Settings.getMaxLogNum());
		// Any non-negative result from clearup counts as success, so 0 also returns true.
		if(ret>=0){
			return true;
		}else{
			return false;
		}  
	}    
	
	/**
	 * 初始单位信息等配置项
	 */
	public boolean initConfig(Context context){ 
		boolean retPersonId=true;
		boolean retCarId=true;
		boolean retConfig=true;
		// The checkpointid file is written only when it doesn't exist, with an int built from the
		// current time, so later calls leave that ID unchanged.
		if(!MyFile.isExistConfig(context, "checkpointid")){
			SharedPreferences preferences = context.getSharedPreferences(
					"checkpointid", Context.MODE_PRIVATE); 
			
			SharedPreferences.Editor editor = preferences.edit();			 
			editor.putInt("id", MyDateTime.getIntByTime());
			retPersonId = editor.commit();	 
		}
		MySqlite sqlite = MySqlite.getInstance("HDJCZ/database/jcz/user.db3");
		if (!sqlite.open()) { 
		} else {
			try { 
				List<Map<String, String>> items = sqlite.query("T_Company", null,
						null, 
						null, 
						null, null); 
				if (items != null && items.size() > 0) {
					// On first run the config file gets the company fields plus defaults for every
					// other setting. Afterwards only the four company-derived keys are rewritten,
					// so user-changed settings survive. check_point_id is filled from F_CompanyId
					// in both branches.
					if(!MyFile.isExistConfig(context, "config")){						
						SharedPreferences preferences = context.getSharedPreferences(
								"config", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = preferences.edit();// 获取编辑器 				 
						editor.putString("company_id", items.get(0).get("F_CompanyId"));
						editor.putString("company_name", items.get(0).get("F_CompanyName"));
						editor.putString("device_num", items.get(0).get("F_DeviceNum"));
						editor.putString("check_point_id", items.get(0).get("F_CompanyId"));
						editor.putInt("login_user_position",0); 
						editor.putInt("log_max_num",5000); 
						editor.putInt("cardId_check_level",3); 
						editor.putString("user_name", ""); 
						editor.putString("user_id", ""); 
						editor.putString("password", ""); 
						editor.putString("save_check", "1"); 
						editor.putString("car_region", ""); 
						editor.putString("car_letter", ""); 
						editor.putString("upload_ip","upload.host.example"); 
						editor.putString("upload_port","7025"); 
						editor.putInt("upload_interval",60);
						retConfig = editor.commit();	
	 
					}else{
						SharedPreferences preferences = context.getSharedPreferences(
								"config", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = preferences.edit();// 获取编辑器 				 
						editor.putString("company_id", items.get(0).get("F_CompanyId"));
						editor.putString("company_name", items.get(0).get("F_CompanyName"));
						editor.putString("device_num", items.get(0).get("F_DeviceNum")); 
						editor.putString("check_point_id", items.get(0).get("F_CompanyId")); 

						retConfig = editor.commit();							 
					}
				}
			} catch (Exception x) {
				MyLog.e("Login->getCompayInfo()" + x.getMessage()); 
			} finally { 
				sqlite.close();
			} 
			// Success needs both preference commits to succeed, and an empty company table leaves
			// retConfig true. When the database can't be opened, only the checkpoint step has run
			// and the method returns true below.
			if(retPersonId&&retCarId&&retConfig)
				return true;
			else
				return false;
		} 
		return true;
	}
	

	/**
	 * 初始化数据库文件，不存在时从assets复制
	 */
	public boolean initDatabase(Context context){
		String sdPath = MyFile.getSDPath();
		boolean ret = true;
		boolean retDic = true;
		boolean retLog = true;
		boolean retRegion = true;
		boolean retJCZ = true;
		boolean retUser = true;
		boolean retCheck = true;
		
		try{
			// Each database file is copied from assets only when absent, so existing data is never
			// replaced. The first five go to HDJCZ/database/jcz/ and check_jcz.db3 goes to
			// HDAblacklist/database/.
			if (!MyFile.isExistFile(sdPath + "HDJCZ/database/jcz/dic.db3")) {
				//copy
				retDic = MyFile.copyAssets(context, "dic.db3", 
						sdPath + "HDJCZ/database/jcz/");
			}  
			if (!MyFile.isExistFile(sdPath + "HDJCZ/database/jcz/log.db3")) {
				retLog = MyFile.copyAssets(context, "log.db3", 
						sdPath + "HDJCZ/database/jcz/");
			}  
			if (!MyFile.isExistFile(sdPath + "HDJCZ/database/jcz/region.db3")) {
				retRegion = MyFile.copyAssets(context, "region.db3", 
						sdPath + "HDJCZ/database/jcz/");
			}  
			if (!MyFile.isExistFile(sdPath + "HDJCZ/database/jcz/user.db3")) {
				retUser = MyFile.copyAssets(context, "user.db3", 
						sdPath + "HDJCZ/database/jcz/");
			}  
			if (!MyFile.isExistFile(sdPath + "HDJCZ/database/jcz/jcz.db3")) {
				retJCZ = MyFile.copyAssets(context, "jcz.db3", 
						sdPath + "HDJCZ/database/jcz/");
			}  
			if (!MyFile.isExistFile(sdPath + "HDAblacklist/database/check_jcz.db3")) {
				retCheck = MyFile.copyAssets(context, "check_jcz.db3", 
						sdPath + "HDAblacklist/database/");
			}
			
			// The result is true only when every needed copy succeeded; files that already existed
			// count as success.
			if (retDic && retLog && retJCZ && retRegion && retUser && retCheck)
				ret = true;
			else {
				ret = false;
			}
		}catch(Exception e){
			MyLog.e("Login->initDatabase()" + e.getMessage()); 
		}
		return ret;
	}

	/**
	 * Writes this device's ID into F_DeviceId of T_Company, passing no selection to update.
	 * Returns false when no row changes, and true when the database can't be opened.
	 */
	public boolean setDeviceId(Context context) {
		boolean ret = true;
		MySqlite sqlite = MySqlite.getInstance("HDJCZ/database/jcz/user.db3");
		if (!sqlite.open()) { 
		} else {
			try {
				sqlite.clearValues();
				sqlite.setValue("F_DeviceId", MyDevice.getDeviceId(context));
				if (sqlite.update("T_Company", null, null) > 0)
					ret = true;
				else
					ret = false;
			} catch (Exception x) {
				MyLog.e("Login->setDeviceId()" + x.getMessage()); 
			} finally { 
				sqlite.close();
			} 
		} 
		return ret;
	}
	
	
	/**
	 * 获取用户列表
	 */
	public List<Map<String, String>> getUserList(String selection, String[] selectionArgs,int starRowIndex,int endRowIndex) { 
		List<Map<String, String>> items = null;		
		MySqlite sqlite = MySqlite.getInstance("HDJCZ/database/jcz/user.db3");
		if (!sqlite.open()) { 
		} else {
			try {
				// A null selection becomes "1=1" to match every row. Rows come oldest first by
				// F_ADDTIME, and the two indexes are joined into the text "start,end", so 40 and
				// 20 give "40,20". Returns null when the open fails or an exception occurs.
				items = sqlite.query("T_UserInfo",new String[]{"F_ID","F_JOBNUM","F_NAME","F_IDCARD","F_LINKTEL"},
						selection==null?"1=1":selection, selectionArgs, "F_ADDTIME ASC", starRowIndex+","+endRowIndex); 
			} catch (Exception x) {
				MyLog.e("Login->getUserList()" + x. getMessage()); 
			} finally { 
				sqlite.close();
			} 
		}
		return items;
	}
}
