/*
 * Manages person records in the T_JCZ_CJPERSON table of jcz.db3 and one JPEG photo per record on
 * external storage. createPersonId builds a new ID from a counter kept in SharedPreferences. The
 * add, edit, delete, detail and list methods each open the database, run their work in a try block
 * that logs exceptions, and close it in finally. Photo files sit at a path built from the person
 * ID by getSavePhotoPath, so addPerson, editPerson, deletePhoto and getPhoto find the same file
 * only when given the same ID. New rows get F_ISUPLOAD "0", and batchDelPerson removes only rows
 * whose flag is "1", along with their photos.
 */
package com.braroria.jcz.impls;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.braroria.jcz.models.PersonInfo;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyDevice;
import com.braroria.utils.MyFile;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySqlite;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Person {
	/**
	 * 生成警务通人员ID，W+IMEI号末尾+当前年月日+4位顺序号
	 * @param context 上下文
	 * @return 警务通人员ID
	 */
	public String createPersonId(Context context) {
		// The counter lives under key "id" in the "checkpointid" preferences file, so it survives
		// restarts and is shared by every call in the app.
		SharedPreferences spPersonId = context.getSharedPreferences("checkpointid", Context.MODE_PRIVATE);
		SharedPreferences.Editor editPersonId = spPersonId.edit();
		
		int orderId = spPersonId.getInt("id", 0); // 获取最后的顺序号
		orderId += 1;
		// The counter wraps so it always fits the four-digit field: a stored 9999 becomes 10000
		// here and is reset to 1, which formats as "0001".
		if (orderId >= 10000) {
			orderId = 1;
		}
		
		editPersonId.putInt("id", orderId);
		// commit writes synchronously before the ID is built, so a number is used up even if the
		// caller then discards the ID.
		editPersonId.commit(); // 提交到SharedPreferences
		
		// For example, with a stored counter of 41 the suffix becomes "0042". The date part is
		// whatever MyDateTime.getNowShort(false) returns, minus its first two characters.
		String jztID = String.format(Locale.ENGLISH, "W%s%s%04d", 
				MyDevice.getImeiLast(context), // IMEI号末尾
				MyDateTime.getNowShort(false).substring(2), // 当前年月日
				orderId); // 顺序号(1-9999)
		return jztID;
	}
	
	/**
	 * 获得照片存储路径
	 * HDJCZ/photo/20 + 人员编号第13-18位 /
	 * @param personId	警务通人员编号
	 * @return 存储路径
	 */
	private String getSavePhotoPath(String personId) {
		// Takes the six characters at zero-based indexes 12 to 17 of the ID and prefixes them with
		// "20", giving "<sd path>HDJCZ/photo/20xxxxxx/". The ID must have at least 18 characters,
		// or subSequence throws.
		String savePhotoPath = String.format("%s%s20%s%s", 
				MyFile.getSDPath(), "HDJCZ/photo/", 
				personId.subSequence(12, 18), File.separator);
		return savePhotoPath;
	}
	
	/**
	 * 获得区域县名称（区划）
	 * @param regionId	人员区域ID
	 * @return 区域名称
	 */
	public String getRegionName(String regionId) {
		String name = "";
		MySqlite db = MySqlite.getInstance("HDJCZ/database/jcz/region.db3"); // 获取数据库操作实例
		if (!db.open()) // 打开数据库
			return "";
		
		// 防止数据异常
		if (regionId == null || regionId.trim().length() != 6) {
			// Early returns skip the finally block below, so the database opened above has to be
			// closed by hand here.
			db.close();
			return "";
		}
		
		try {
			String[] columns = { "F_NAME" }; 	// 查询列
			String selection = "F_ID=?"; 		// 查询条件
			// The length check above trims regionId, but the query argument is regionId exactly as
			// passed in.
			String[] selectionArgs = { regionId }; // 查询条件值
			
			List<Map<String, String>> list = db.query("T_Region", columns, selection, selectionArgs, null, null); // 查询
			if (list != null && list.size() > 0) { // 查询数据不为空
				// Only the first matching row is used. When nothing matches, or the query throws,
				// the method returns the empty string set at the start.
				name = list.get(0).get("F_Name"); // 获取第1条数据的名称
			}
		} catch (Exception ex) {
			MyLog.e("Person->getRegionName()" + ex.getMessage());
		} finally {
			db.close(); // 关闭数据库
		}
		return name;
	}
	
	/**
	 * 新增警务通人员信息
	 * @param personInfo 警务通人员信息
	 * @return 添加成功true，失败false
	 */
	public boolean addPerson(PersonInfo personInfo) {
		boolean ret = false;
		// A null record returns false before the database is opened, so there is nothing to close.
		if (personInfo == null)
			return ret;
		
		MySqlite db = MySqlite.getInstance("HDJCZ/database/jcz/jcz.db3"); // 获取数据库操作实例
		if (!db.open()) // 打开数据库
			return false;
		try {
			// Starts from an empty value set so the insert carries only the columns set below.
			db.clearValues(); // 清空数据
			db.setValue("F_PERSONID", personInfo.personId); // 设置警务通人员编号
			db.setValue("F_CARID", personInfo.carId); // 设置车辆编号
			db.setValue("F_PERSONTYPE", personInfo.personType); // 设置数据类型
			db.setValue("F_NAME", personInfo.name); // 设置中文姓名
			
			db.setValue("F_BNAME", personInfo.bName);
			db.setValue("F_SEX", personInfo.sex); // 设置性别
			db.setValue("F_BIRTHDAY", personInfo.birthday); // 设置出生日期
			db.setValue("F_NATION", personInfo.nation); // 设置民族
			db.setValue("F_CARDID", personInfo.cardId); // 设置身份证号
			
			db.setValue("F_HOMEREGION", personInfo.homeRegion); // 设置籍贯区域
			db.setValue("F_HOMEADDRESS", personInfo.homeAddress); // 设置籍贯住址
			db.setValue("F_NOWADDRESS", personInfo.nowAddress); // 设置现居住址
			db.setValue("F_LINKTEL", personInfo.tel); // 设置联系电话
			db.setValue("F_FWCS", personInfo.workPlace);// 设置服务处所
			
			db.setValue("F_TMDIS", personInfo.bodyMemo);// 设置身体疾病
			db.setValue("F_CHECKPOINTID", personInfo.checkPointId); // 设置检查点编号
			db.setValue("F_ADDPERSONNAME", personInfo.policeName); // 设置录入人姓名
			db.setValue("F_INPUTPERSON", personInfo.policeId); // 设置录入人编号
			db.setValue("F_INPUTTIME", personInfo.addTime); // 设置录入时间
			
			db.setValue("F_OPEPERSON", personInfo.operateId); // 设置操作人编号
			db.setValue("F_OPETIME", personInfo.operateTime); // 设置操作时间
			db.setValue("F_COLLECTION_TYPE", personInfo.terminalType); // 设置终端类型
			db.setValue("F_ZDNUMBER", personInfo.deviceNum); // 设置警务通设备号
			db.setValue("F_COMPANYID", personInfo.companyId); // 设置警务通公司ID
			
			// Every new row starts as not uploaded. batchDelPerson later deletes only rows marked
			// "1".
			db.setValue("F_ISUPLOAD", "0"); // 设置是否上传状态
			db.setValue("F_UPLOADTIME", ""); // 设置上传时间
			
			// From here on ret holds the insert result. If the photo steps below throw, the
			// exception is logged and this result is still returned.
			ret = db.insert("T_JCZ_CJPERSON"); // 插入新的登记信息
			
			// 判断照片目录是否存在，不存在就创建目录
			String savePhotoPath = getSavePhotoPath(personInfo.personId);
			// The directory is created even when the insert failed. Only the photo move below
			// depends on success.
			if (!MyFile.isExistPath(savePhotoPath)) {
				MyFile.createDirectory(savePhotoPath);
			}
			// 如果录入成功，就将照片保存到照片目录
			if (ret && personInfo.photo != null && personInfo.photo.length() > 0) {
				// 警务通人员照片存在
				if (MyFile.isExistFile(personInfo.photo)) {
					// The destination is "<photo dir><personId>.jpg", the same name that getPhoto
					// and deletePhoto build.
					String destFile = String.format("%s%s.jpg", savePhotoPath, personInfo.personId);
					MyFile.moveFile(personInfo.photo, destFile); // 拷贝照片到照片目录和刪除原文件
				}
			}
			
			if (ret) {
				MyLog.v("人员信息登记成功,人员编号:" + personInfo.personId);
			} else {
				MyLog.v("人员信息登记失败,人员编号:" + personInfo.personId);
			}
		} catch (Exception ex) {
			MyLog.e("Person->addPerson()" + ex.getMessage());
		} finally {
			db.close(); // 关闭数据库
		}
		return ret;
	}
	
	/**
	 * 修改警务通人员信息
	 * @param personInfo 警务通人员信息
	 * @return 修改成功true，失败false
	 */
	public boolean editPerson(PersonInfo personInfo) {
		// There is no null check on personInfo. A null record throws inside the try, is logged,
		// and the method returns false.
		boolean ret = false;
		MySqlite db = MySqlite.getInstance("HDJCZ/database/jcz/jcz.db3"); // 获取数据库操作实例
		if (!db.open()) // 打开数据库
			return false;
		try {
			db.clearValues(); // 清空数据
			db.setValue("F_PERSONTYPE", personInfo.personType); // 设置数据类型
			db.setValue("F_NAME", personInfo.name); // 设置中文姓名
			db.setValue("F_BNAME", personInfo.bName);
			db.setValue("F_SEX", personInfo.sex); // 设置性别
			db.setValue("F_BIRTHDAY", personInfo.birthday); // 设置出生日期
			db.setValue("F_NATION", personInfo.nation); // 设置民族
			db.setValue("F_CARDID", personInfo.cardId); // 设置身份证号
			db.setValue("F_HOMEREGION", personInfo.homeRegion); // 设置籍贯区域
			db.setValue("F_HOMEADDRESS", personInfo.homeAddress); // 设置籍贯住址
			db.setValue("F_NOWADDRESS", personInfo.nowAddress); // 设置现居住址
			db.setValue("F_LINKTEL", personInfo.tel); // 设置联系电话
			db.setValue("F_FWCS", personInfo.workPlace);// 设置服务处所
			db.setValue("F_TMDIS", personInfo.bodyMemo);// 设置身体疾病
			db.setValue("F_OPETIME", personInfo.operateTime); // 设置操作时间
			// Only the columns above are rewritten. Car, checkpoint, input person and time, and
			// the upload flag and time keep their stored values.
			db.setValue("F_PERSONID", personInfo.personId); // 设置警务通人员编号
			
			String whereClause = "F_PERSONID=?"; // 设置WHERE条件(警务通ID)
			String[] whereArgs = { 
					personInfo.personId, // 设置WHERE条件变量（警务通ID）
			};
			// row counts the matched rows, so an ID with no stored record gives 0 and the photo
			// handling below does nothing.
			int row = db.update("T_JCZ_CJPERSON", whereClause, whereArgs); // 更新信息
			if (row > 0) {
				ret = true;
			}
			String savePhotoFile = String.format("%s%s.jpg", 
					getSavePhotoPath(personInfo.personId), personInfo.personId);
			// 判断照片目录是否存在，不存在就创建目录
			String savePhotoPath = getSavePhotoPath(personInfo.personId);
			// The path is rebuilt from the same ID, so it names the same directory as
			// savePhotoFile.
			if (!MyFile.isExistPath(savePhotoPath)) {
				MyFile.createDirectory(savePhotoPath);
			}
			// 如果修改成功，就将照片保存到照片目录
			if (ret && personInfo.photo != null && personInfo.photo.length() > 0) {
				// 警务通人员照片存在
				if (MyFile.isExistFile(personInfo.photo)) {
					// A new photo replaces the saved one. When the update succeeded but photo is
					// null or empty, the branch below deletes the saved photo instead. If a photo
					// path is given but the file is missing, the stored photo is left alone.
					MyFile.moveFile(personInfo.photo, savePhotoFile); // 拷贝照片到照片目录和刪除原文件
				}
			}else if (ret) {
				// 否则删除已保存的照片
				String savePhoto = String.format("%s%s.jpg", 
						savePhotoPath, personInfo.personId);
				// Deletes the file only if it exists, so a record that never had a photo is not
				// treated as an error.
				if(MyFile.isExistFile(savePhoto)){
					MyFile.deleteFile(savePhoto);
				}
			}
			
			if (ret) {
				MyLog.v("人员信息修改成功,人员编号:" + personInfo.personId);
			} else {
				MyLog.v("人员信息修改失败,人员编号:" + personInfo.personId);
			}
		} catch (Exception ex) {
			MyLog.e("Person->editPerson()" + ex.getMessage());
		} finally {
			db.close(); // 关闭数据库
		}
		return ret;
	}
	
	/**
	 * 删除某条登记人员信息
	 * @param personId 要删除的人员ID
	 * @return 删除成功true，失败false
	 */
	public boolean deletePerson(String personId) {
		boolean ret = false;
		MySqlite db = MySqlite.getInstance("HDJCZ/database/jcz/jcz.db3"); // 获取数据库操作实例
		if (!db.open()) // 打开数据库
			return false;
		try {
			String whereClause = "F_PERSONID=?"; // 设置WHERE条件(警务通ID)
			String[] whereArgs = { 
					personId, // 设置WHERE条件变量（警务通ID）
			};
			// The number of deleted rows is not checked, so an unknown ID still reports success
			// once no exception occurs.
			db.delete("T_JCZ_CJPERSON", whereClause, whereArgs); // 删除某人员信息
			
			// 删除该人员照片文件
			deletePhoto(personId, "");
			
			// Setting ret after both steps means an exception in delete or deletePhoto leaves it
			// false.
			ret = true;
			MyLog.v("人员信息删除成功,人员编号:" + personId);
		} catch (Exception ex) {
			MyLog.e("Person->deletePerson()" + ex.getMessage());
		} finally {
			db.close(); // 关闭数据库
		}
		return ret;
	}
	
	/**
	 * 批量删除已上传的人员信息
	 * @param startDate 开始日期
	 * @param endDate 结束日期
	 * @return 删除的数量
	 */
	public int batchDelPerson(Context context, String carId, String startDate, String endDate) {
		int delRownum = 0;
		MySqlite db = MySqlite.getInstance("HDJCZ/database/jcz/jcz.db3"); // 获取数据库操作实例
		if (!db.open()) // 打开数据库
			return 0;
		
		// Read after the database is opened and outside the try block. Its value decides below
		// whether the date range is limited to the current user's own entries.
		String userId = Settings.getUserId();

		try {
			List<Map<String, String>> list = null;
			// The "admin" user can remove uploaded rows entered by anyone for this car. Other
			// users match only rows whose F_INPUTPERSON is their own ID.
			if (userId.equals("admin")) {
				String selection = "F_INPUTTIME>=? AND F_INPUTTIME<=? " +
						"AND F_ISUPLOAD='1' AND F_CARID=?";
				String[] selectionArgs = { 
						startDate, // 查询条件变量(开始录入日期)
						endDate, // 查询条件变量(结束录入日期)
						carId
				};
				list = db.query("T_JCZ_CJPERSON", null, selection, 
						selectionArgs, null, null);
			} else {
				// F_INPUTTIME is compared with both bounds inclusively, as SQL values of whatever
				// type the column holds.
				String selection = "F_INPUTTIME>=? AND F_INPUTTIME<=? " +
								   "AND F_ISUPLOAD='1' AND F_INPUTPERSON=? AND F_CARID=?";
				String[] selectionArgs = { 
						startDate, // 查询条件变量(开始录入日期)
						endDate, // 查询条件变量(结束录入日期)
						userId,
						carId
				};
				list = db.query("T_JCZ_CJPERSON", null, selection, 
								selectionArgs, null, null);
			}
			
			if (list != null && list.size() > 0) {
				// The returned count is the number of rows matched, taken before deleting. For
				// example, three matches return 3.
				delRownum = list.size();
				for (int i = 0; i < delRownum; i++) { // 循环遍历数据
					String personId = list.get(i).get("F_PERSONID");
					
					String whereClause = "F_PERSONID=?"; // 设置WHERE条件(警务通ID)
					String[] whereArgs = { 
							personId, // 设置WHERE条件变量（警务通ID）
					};
					// Each row is deleted by its own ID, followed by that person's photo file, so
					// the photos of the matched people are removed as well.
					db.delete("T_JCZ_CJPERSON", whereClause, whereArgs); // 删除某人员信息
					// 删除该人员照片文件
					deletePhoto(personId, "");
				}
			}
			MyLog.v("批量删除" + delRownum + "条人员信息");
		} catch (Exception ex) {
			MyLog.e("Person->deletePerson()" + ex.getMessage());
		} finally {
			db.close(); // 关闭数据库
		}
		return delRownum;
	}
	
	/**
	 * 获取警务通人员详细信息
	 * @param personId	警务通人员编号
	 * @return 警务通人员基本信息
	 */
	public PersonInfo getPersonDetail(String personId) {
		PersonInfo personInfo = null;
		MySqlite db = MySqlite.getInstance("HDJCZ/database/jcz/jcz.db3"); // 获取数据库操作实例
		// Returns null both when the database cannot be opened and when no row matches, so callers
		// cannot tell these cases apart.
		if (!db.open()) // 打开数据库
			return null;
		
		try {
			String selection = "F_PERSONID=?"; // 设置查询条件
			String[] selectionArgs = { personId }; // 设置查询条件
			List<Map<String, String>> list = db.query(
					"T_JCZ_CJPERSON", 
					null, 
					selection, 
					selectionArgs, 
					null, 
					null); // 从数据库获取警务通人员信息
			if (list != null && list.size() > 0) {
				Map<String, String> perInfo = null; // 要访问的用户所有信息
				// The record is built from the first matching row only. Fields not read here, such
				// as photo, checkpoint and times, keep the defaults of a new PersonInfo.
				personInfo = new PersonInfo();
				perInfo = list.get(0); // 提取用户所有信息
				
				personInfo.personId = perInfo.get("F_PERSONID"); // 设置警务通人员ID
				personInfo.carId = perInfo.get("F_CARID"); // 设置车辆ID
				personInfo.personType = perInfo.get("F_PERSONTYPE"); // 设置数据类型
				personInfo.name = perInfo.get("F_NAME"); // 设置中文姓名
				personInfo.bName = perInfo.get("F_BNAME");
				personInfo.cardId = perInfo.get("F_CARDID"); // 设置身份证号
				personInfo.sex = perInfo.get("F_SEX"); // 设置性别
				personInfo.birthday = perInfo.get("F_BIRTHDAY"); // 设置出生年月日
				personInfo.nation = perInfo.get("F_NATION"); // 设置民族
				personInfo.homeRegion = perInfo.get("F_HOMEREGION"); // 设置籍贯
				personInfo.homeAddress = perInfo.get("F_HOMEADDRESS"); // 设置户籍地址
				personInfo.nowAddress = perInfo.get("F_NOWADDRESS"); // 设置现住详址
				personInfo.tel = perInfo.get("F_LINKTEL"); // 设置联系电话
				personInfo.workPlace = perInfo.get("F_FWCS");// 设置服务处所
				personInfo.bodyMemo = perInfo.get("F_TMDIS");// 设置身体疾病
				personInfo.policeId = perInfo.get("F_INPUTPERSON"); // 设置录入人编号
				personInfo.policeName = perInfo.get("F_ADDPERSONNAME"); // 设置录入人姓名
			}
		} catch (Exception ex) {
			MyLog.e("Person->getPersonDetail()" + ex.getMessage());
		} finally {
			db.close(); // 关闭数据库
		}
		return personInfo;
	}
	
	/**
	 * 获取警务通人员信息列表
	 * @param selection 过滤条件
	 * @param selectionArgs 过滤条件参数	
	 * @param starRowIndex 起始行号
	 * @param endRowIndex 结束行号
	 * @return 警务通人员信息列表
	 */
	public List<Map<String, String>> getPersonList(String selection, 
			String[] selectionArgs, 
			int starRowIndex, 
			int endRowIndex) {
		MySqlite db = MySqlite.getInstance("HDJCZ/database/jcz/jcz.db3"); // 获取数据库操作实例
		if (!db.open()) // 打开数据库
			return null;
		
		List<Map<String, String>> list = null;
		try {
			String[] columns = { 
					"F_PERSONID", 		// 警务通人员编号
					"F_NAME", 			// 中文姓名
					"F_SEX", 			// 性别
					"F_CARDID", 		// 身份证号
					"F_INPUTTIME", 		// 录入时间
					"F_INPUTPERSON", 	// 录入人员编号
					"F_UPLOADTIME", 	// 上传时间
					"F_ISUPLOAD" 		// 上传标志
			}; // 查询列
			
			// A null filter becomes "1=1", so the query still has a valid WHERE clause and returns
			// all rows in the requested range.
			selection = (selection == null ? "1=1" : selection); // 条件字符串
			// Rows come newest first by operation time. The range is passed as the string
			// "start,end", so 0 and 20 become "0,20".
			list = db.query(
					"T_JCZ_CJPERSON", 
					columns, 
					selection, 
					selectionArgs, 
					"F_OPETIME DESC",
					starRowIndex + "," + endRowIndex); // 从数据库获取警务通人员信息
		} catch (Exception x) {
			MyLog.e("Person->getPersonList()" + x.getMessage());
		} finally {
			db.close(); // 关闭数据库
		}
		return list;
	}
	
	/**
	 * 真实删除人员照片
	 * @param personId 人员编号
	 * @param sufPhoto 照片文件名后缀
	 */
	public void deletePhoto(String personId, String sufPhoto) {
		// 删除该人员照片文件
		if (personId != null && personId.trim().length() >= 21) {
			// The suffix is appended to the ID before ".jpg". For example, "" gives
			// "<dir><personId>.jpg", the main photo. IDs under 21 characters after trimming are
			// skipped silently, but the path is built from the untrimmed ID.
			String delPhotoFile = String.format("%s%s.jpg", getSavePhotoPath(personId),
					(personId + sufPhoto));
			if (MyFile.isExistFile(delPhotoFile)) {
				MyFile.deleteFile(delPhotoFile);
			}
		}
	}
	
	public Bitmap getPhoto(String personId) {
		Bitmap photoBmp = null;
		
		// IDs that are null or shorter than 22 characters return null without touching storage.
		if (personId == null || personId.length() < 22) {
			return photoBmp;
		}
		
		try {
			String savePhotoPath = getSavePhotoPath(personId);
			String photoName = String.format("%s%s.jpg", 
					savePhotoPath, personId);
			if (MyFile.isExistFile(photoName)) { // 人员头像存在
				// decodeFile returns null when the file cannot be decoded, so callers get null for
				// a missing or unreadable photo alike.
				photoBmp = BitmapFactory.decodeFile(photoName); // 获取Bitmap图片
			}
		} catch (Exception ex) {
			MyLog.e("Person->getPhoto()" + ex.getMessage());
		}
		return photoBmp;
	}
}
