/*
 * Stores, edits, lists and deletes vehicle records in the T_JCZ_CJCAR table of a local SQLite
 * database, and keeps each vehicle's photo files in a folder derived from its id. createCarId
 * builds the id from a sequence counter kept in shared preferences. getSavePhotoPath turns any id
 * into the folder that addCar, editCar, deletePhoto and getPhoto read or write. Each database
 * method obtains MySqlite for the same database path, opens it, works inside try/catch and closes
 * it in finally, so failures are logged and reported through the return value rather than thrown.
 * Deleting a vehicle also removes its linked rows in T_JCZ_CJPERSON and T_JCZ_CJARTICLE together
 * with their photos.
 */
package com.braroria.jcz.impls;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.braroria.jcz.models.CarInfo;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyDevice;
import com.braroria.utils.MyFile;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySqlite;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 车辆信息
 */
public class Car {
	/**
	 * 创建车辆编号
	 * @return
	 */
	public String createCarId(Context context){
		// The id is "W", then the value of MyDevice.getImeiLast, then the current short date with
		// its first two characters dropped, then a four-digit sequence number. The sequence is
		// kept under key "id" in the private preferences file "checkpointid", so it continues
		// across restarts.
		SharedPreferences sp=context.getSharedPreferences("checkpointid", Context.MODE_PRIVATE);
		SharedPreferences.Editor meditor=sp.edit();
		        
		// A missing key reads as 0, so the first id ends in 0001.
		int orderId = sp.getInt("id",0);
		//存入索引前，先把变量累加1
		orderId += 1;
		//如果累计到10000时,重置为1开始
		if (orderId >= 10000){
			// The counter stays in 1..9999: a stored 9999 becomes 10000 and is reset here to 1,
			// giving the suffix 0001, while a stored 41 gives 0042.
			orderId = 1;
		}
		//存入新的累计值
		meditor.putInt("id", orderId);
		// commit() writes synchronously, so the new value is stored before the id is returned; its
		// boolean result is not checked.
		meditor.commit();		
		String carId =String.format("W%s%s%04d"
				,MyDevice.getImeiLast(context)
				,MyDateTime.getNowShort(false).substring(2)
				,orderId);
		return carId;
	}
	/**
	 * 取照片保存路径
	 * @param carId
	 * @return
	 */
	public String getSavePhotoPath(String carId){
		// The folder is the SD path plus HDJCZ/photo/, then "20" followed by the six characters at
		// indexes 12 to 17 of the id, then a separator. An id shorter than 18 characters makes
		// subSequence throw StringIndexOutOfBoundsException, so callers either guard the length or
		// run this inside a try block.
		return String.format("%s%s20%s%s"
				,MyFile.getSDPath()
				,"HDJCZ/photo/"
				,carId.subSequence(12, 18)
				,File.separator);
	}
	/**
	 * 车辆信息入库
	 * @param carInfo
	 * @return 
	 */
	public boolean addCar(CarInfo carInfo){
		// A null record is refused before the database is opened.
		if (carInfo == null){
			return false;
		}
		boolean b=false;
		MySqlite sqlite=MySqlite.getInstance("HDJCZ/database/jcz/jcz.db3");
		if (sqlite.open()){
			try {
				sqlite.clearValues();//先清空数据
				sqlite.setValue("F_CARID",carInfo.carId);//车辆编号
				sqlite.setValue("F_HPZL",carInfo.NumType);//号牌种类
				sqlite.setValue("F_CARKIND",carInfo.carType);//车辆种类,车辆种类
				sqlite.setValue("F_BRAND",carInfo.brand);//品牌型号,品牌型号
				sqlite.setValue("F_COLOR",carInfo.color);//车身颜色,车身颜色  
				sqlite.setValue("F_CARCODE",carInfo.carNumber);//车牌号码,车牌号码

				sqlite.setValue("F_ENGINECODE",carInfo.engineId);//发动机号码,发动机号码
				sqlite.setValue("F_FRAMECODE",carInfo.vin);//车架号码,车架号码
				sqlite.setValue("F_SYXZ",carInfo.useNature);//使用性质,使用性质

				sqlite.setValue("F_HOSTNAME",carInfo.owner);//车辆所有人,车辆所有人
				sqlite.setValue("F_CARPROPERTY",carInfo.property);//车辆性质,

								
				sqlite.setValue("F_CHECKPOINTID",carInfo.checkPointId);//常控点编号
				sqlite.setValue("F_ADDPERSONNAME",carInfo.policeName);//添加人姓名
				sqlite.setValue("F_INPUTPERSON",carInfo.policeId);//添加民警编号
				
				sqlite.setValue("F_INPUTTIME",carInfo.addTime);//录入时间
				sqlite.setValue("F_OPEPERSON",carInfo.operateId);//修改人
				sqlite.setValue("F_OPETIME",carInfo.operateTime);//修改时间
				sqlite.setValue("F_COLLECTION_TYPE",carInfo.terminalType);//信息采集方式
				sqlite.setValue("F_ZDNUMBER", carInfo.deviceNum);//终端编号
				sqlite.setValue("F_COMPANYID",carInfo.companyId);//单位编码
				// New rows start as not uploaded with an empty upload time, and batchDelCar only
				// removes rows whose F_ISUPLOAD is '1'.
				sqlite.setValue("F_ISUPLOAD","0");//是否已上传
				sqlite.setValue("F_UPLOADTIME","");//上传时间
				b = sqlite.insert("T_JCZ_CJCAR"); //插入数据
				
				//保存照片文件
				String savePhotoPath = getSavePhotoPath(carInfo.carId);
				// The photo folder is created even when the insert failed, because b is checked
				// only for the moves below.
				if (!MyFile.isExistPath(savePhotoPath)){
					MyFile.createDirectory(savePhotoPath);
				}
				
				String savePhotoName="";
				// Each of the four photo slots is moved only when the insert succeeded and the
				// source path names an existing file. The target is <folder><carId>z1.jpg through
				// z4.jpg, the names that deletePhoto and getPhoto look for. A missing source file
				// is skipped without a log entry.
				if (b && carInfo.photo1 !=null && carInfo.photo1.length()>0){
					if (MyFile.isExistFile(carInfo.photo1)){
						savePhotoName=String.format("%s%sz1.jpg",savePhotoPath,carInfo.carId);	
						MyFile.moveFile(carInfo.photo1, savePhotoName);
					}
				}
				if (b && carInfo.photo2 !=null && carInfo.photo2.length()>0){
					if (MyFile.isExistFile(carInfo.photo2)){
						savePhotoName=String.format("%s%sz2.jpg",savePhotoPath,carInfo.carId);	
						MyFile.moveFile(carInfo.photo2, savePhotoName);
					}
				}
				if (b && carInfo.photo3 !=null && carInfo.photo3.length()>0){
					if (MyFile.isExistFile(carInfo.photo3)){
						savePhotoName=String.format("%s%sz3.jpg",savePhotoPath,carInfo.carId);	
						MyFile.moveFile(carInfo.photo3, savePhotoName);
					}
				}
				if (b && carInfo.photo4 !=null && carInfo.photo4.length()>0){
					if (MyFile.isExistFile(carInfo.photo4)){
						savePhotoName=String.format("%s%sz4.jpg",savePhotoPath,carInfo.carId);	
						MyFile.moveFile(carInfo.photo4, savePhotoName);
					}
				}	
				
				
				if (b){
					MyLog.v("车辆信息登记成功,车辆编号:" + carInfo.carId);
				}else{
					MyLog.v("车辆信息登记失败,车辆编号:" + carInfo.carId);
				}
			} catch (Exception ex) {
				// An exception after a successful insert, for example while moving a photo, is
				// logged, but b stays true, so the caller still sees success.
				MyLog.e("Car->addCar()"+ ex.getMessage());
			}finally{
				sqlite.close();
			}
		}
		return b;
	}
	
	/**
	 * 车辆信息修改
	 * @param carInfo
	 * @return 
	 */
	public boolean editCar(CarInfo carInfo){
		// There is no null check here: a null carInfo throws inside the try block, is logged, and
		// the method returns false.
		boolean b=false;
		MySqlite sqlite=MySqlite.getInstance("HDJCZ/database/jcz/jcz.db3");
		if (sqlite.open()){
			try {
				sqlite.clearValues();//先清空数据
				sqlite.setValue("F_HPZL",carInfo.NumType);//号牌种类
				sqlite.setValue("F_CARKIND",carInfo.carType);//车辆种类,车辆种类
				sqlite.setValue("F_BRAND",carInfo.brand);//品牌型号,品牌型号
				sqlite.setValue("F_COLOR",carInfo.color);//车身颜色,车身颜色 
				sqlite.setValue("F_CARCODE",carInfo.carNumber);//车牌号码,车牌号码
				sqlite.setValue("F_ENGINECODE",carInfo.engineId);//发动机号码,发动机号码
				sqlite.setValue("F_FRAMECODE",carInfo.vin);//车架号码,车架号码
				sqlite.setValue("F_SYXZ",carInfo.useNature);//使用性质,使用性质
				sqlite.setValue("F_HOSTNAME",carInfo.owner);//车辆所有人,车辆所有人
				sqlite.setValue("F_CARPROPERTY",carInfo.property);//车辆性质,		
				sqlite.setValue("F_OPETIME",carInfo.operateTime);//修改时间
				// F_CARID is written back with the same value it is matched on. Insert-only
				// columns such as the input time, the input person and the upload flag are not
				// set, so the update leaves them unchanged.
				sqlite.setValue("F_CARID",carInfo.carId);//车辆编号
				
				// Success means at least one row matched the id. An unknown id updates nothing,
				// and then no photo is touched.
				b = sqlite.update("T_JCZ_CJCAR","F_CARID=?", new String[]{carInfo.carId}) > 0; //满足条件的记录数
				
				//保存照片文件
				String savePhotoPath = getSavePhotoPath(carInfo.carId);
				if (!MyFile.isExistPath(savePhotoPath)){
					MyFile.createDirectory(savePhotoPath);
				}
				
				String savePhotoName="";
				// For each slot, a non-empty path to an existing file replaces the stored photo. A
				// non-empty path to a missing file leaves the old photo in place.
				if (b && carInfo.photo1 !=null && carInfo.photo1.length()>0){
					if (MyFile.isExistFile(carInfo.photo1)){
						savePhotoName=String.format("%s%sz1.jpg",savePhotoPath,carInfo.carId);	
						MyFile.moveFile(carInfo.photo1, savePhotoName);
					}
				}else if (b){//删除原来的照片
					savePhotoName=String.format("%s%sz1.jpg",savePhotoPath,carInfo.carId);	
					if (MyFile.isExistFile(savePhotoName)){
						MyFile.deleteFile(savePhotoName);
					}
				}
				if (b && carInfo.photo2 !=null && carInfo.photo2.length()>0){
					if (MyFile.isExistFile(carInfo.photo2)){
						savePhotoName=String.format("%s%sz2.jpg",savePhotoPath,carInfo.carId);	
						MyFile.moveFile(carInfo.photo2, savePhotoName);
					}
				}else if (b){//删除原来的照片
					savePhotoName=String.format("%s%sz2.jpg",savePhotoPath,carInfo.carId);	
					if (MyFile.isExistFile(savePhotoName)){
						MyFile.deleteFile(savePhotoName);
					}
				}
				if (b && carInfo.photo3 !=null && carInfo.photo3.length()>0){
					if (MyFile.isExistFile(carInfo.photo3)){
						savePhotoName=String.format("%s%sz3.jpg",savePhotoPath,carInfo.carId);	
						MyFile.moveFile(carInfo.photo3, savePhotoName);
					}
				}else if (b){//删除原来的照片
					savePhotoName=String.format("%s%sz3.jpg",savePhotoPath,carInfo.carId);	
					if (MyFile.isExistFile(savePhotoName)){
						MyFile.deleteFile(savePhotoName);
					}
				}
				if (b && carInfo.photo4 !=null && carInfo.photo4.length()>0){
					if (MyFile.isExistFile(carInfo.photo4)){
						savePhotoName=String.format("%s%sz4.jpg",savePhotoPath,carInfo.carId);	
						MyFile.moveFile(carInfo.photo4, savePhotoName);
					}
				}	else if (b){//删除原来的照片
					savePhotoName=String.format("%s%sz4.jpg",savePhotoPath,carInfo.carId);	
					if (MyFile.isExistFile(savePhotoName)){
						MyFile.deleteFile(savePhotoName);
					}
				}
				
				if (b){
					MyLog.v("车辆信息修改成功,车辆编号:" + carInfo.carId);
				}else{
					MyLog.v("车辆信息修改失败,车辆编号:" + carInfo.carId);
				}
			} catch (Exception ex) {
				// As in addCar, an exception after a successful update is logged but the method
				// still returns true.
				MyLog.e("Car->editCar()"+ ex.getMessage());
			}finally{
				sqlite.close();
			}
		}
		return b;
	}
	
	/**
	 * 删除车辆信息 
	 * @param carId 车辆编号
	 * @return 
	 */
	public boolean deleteCar(String carId){
		boolean b=false;
		MySqlite sqlite=MySqlite.getInstance("HDJCZ/database/jcz/jcz.db3");
		if (sqlite.open()){
			try {	          
				// The result of this delete is not checked, so b becomes true even when no row had
				// this id.
				sqlite.delete("T_JCZ_CJCAR","F_CARID=?", new String[]{carId});
				
				//删除车辆照片
				deletePhoto(carId,"z1");
				deletePhoto(carId,"z2");
				deletePhoto(carId,"z3");
				deletePhoto(carId,"z4");
				
				//删除该车相关人员信息以及照片文件
				List<Map<String, String>> list=sqlite.query("T_JCZ_CJPERSON",null, "F_CARID=?", new String[]{carId},null,null);
				int delRownum=0;
				int item=0;
				if (list !=null && list.size()>0){
					delRownum=list.size();
					for (item=0;item<delRownum;item++){
						// Person photos use an empty suffix, giving <folder><personId>.jpg, and
						// the folder is derived from the person id itself.
						deletePhoto(list.get(item).get("F_PERSONID"),"");
					}					
				}				
				sqlite.delete("T_JCZ_CJPERSON","F_CARID=?", new String[]{carId});
				
				//删除该车相关物品信息以及照片文件
				list=sqlite.query("T_JCZ_CJARTICLE",null, "F_CARID=?", new String[]{carId},null,null);
				if (list !=null && list.size()>0){
					delRownum=list.size();
					for (item=0;item<delRownum;item++){
						// Article photos use the same z1 to z4 suffixes as car photos, under a
						// folder derived from the article id.
						deletePhoto(list.get(item).get("F_ARTICLEID"),"z1");
						deletePhoto(list.get(item).get("F_ARTICLEID"),"z2");
						deletePhoto(list.get(item).get("F_ARTICLEID"),"z3");
						deletePhoto(list.get(item).get("F_ARTICLEID"),"z4");
					}					
				}	
				sqlite.delete("T_JCZ_CJARTICLE","F_CARID=?", new String[]{carId});
				b=true;
				MyLog.v("车辆信息删除成功,车辆编号:" + carId);
			} catch (Exception ex) {
				MyLog.e("Car->deleteCar()"+ ex.getMessage());
			}finally{
				sqlite.close();
			}
		}
		return b;
	}
	
	/**
	 * 批量删除车辆 
	 * 只能删除录入时间在这段时间之间，并且是已经上传成功的车辆数据
	 * @param context
	 * @param startDate 开始日期
	 * @param endDate 结束日期
	 * @return
	 */
	public int batchDelCar(Context context,String startDate,String endDate){
		int delRownum=0;
		MySqlite sqlite=MySqlite.getInstance("HDJCZ/database/jcz/jcz.db3");
		if (sqlite.open()){
			// The user id decides the scope: "admin" may delete every uploaded car in the range,
			// and any other user only the cars they entered.
			String userId=Settings.getUserId();		
			try {	
				List<Map<String, String>> list=null;		
				if (userId.equals("admin")){
					// Both date bounds are inclusive and are compared with the stored F_INPUTTIME
					// values. Only rows with F_ISUPLOAD='1' qualify, so cars not yet uploaded are
					// kept.
					list=sqlite.query("T_JCZ_CJCAR",null
							, "F_INPUTTIME>=? AND F_INPUTTIME<=? AND F_ISUPLOAD='1'"
							, new String[]{startDate,endDate},null,null);
				}else{
					list=sqlite.query("T_JCZ_CJCAR",null
							, "F_INPUTTIME>=? AND F_INPUTTIME<=? AND F_ISUPLOAD='1' AND F_INPUTPERSON=?"
							, new String[]{startDate,endDate,userId},null,null);
				}
				
				if (list !=null && list.size()>0){
					// The count is taken before the loop, so the returned number is the count of
					// matched cars even if an exception stops the loop part way.
					delRownum=list.size();
					for (int item=0;item<delRownum;item++){
						String carId=list.get(item).get("F_CARID");
						// Each car goes through the same cascade as deleteCar (car row, z1 to z4
						// photos, persons, articles), but on the connection already open here
						// rather than by calling deleteCar.
						sqlite.delete("T_JCZ_CJCAR","F_CARID=?", new String[]{carId});
						deletePhoto(carId,"z1");
						deletePhoto(carId,"z2");
						deletePhoto(carId,"z3");
						deletePhoto(carId,"z4");
						
						List<Map<String, String>> listPerson=sqlite.query("T_JCZ_CJPERSON",null, "F_CARID=?", new String[]{carId},null,null);
						if (listPerson !=null && listPerson.size()>0){
							int delRownumPerson=listPerson.size();
							for (int itemPerson=0;itemPerson<delRownumPerson;itemPerson++){
								deletePhoto(listPerson.get(itemPerson).get("F_PERSONID"),"");
							}					
						}
						sqlite.delete("T_JCZ_CJPERSON","F_CARID=?", new String[]{carId});
						
						//删除该车相关物品信息以及照片文件
						List<Map<String, String>> listArticle=sqlite.query("T_JCZ_CJARTICLE",null, "F_CARID=?", new String[]{carId},null,null);
						if (listArticle !=null && listArticle.size()>0){
							int delRownumArticle=listArticle.size();
							for (int itemArticle=0;itemArticle<delRownumArticle;itemArticle++){
								String articleId=listArticle.get(itemArticle).get("F_ARTICLEID");
								deletePhoto(articleId,"z1");
								deletePhoto(articleId,"z2");
								deletePhoto(articleId,"z3");
								deletePhoto(articleId,"z4");
							}					
						}	
						sqlite.delete("T_JCZ_CJARTICLE","F_CARID=?", new String[]{carId});
					}				
				}				
				MyLog.v("批量删除车辆信息成功,共删除"+delRownum+"条");
			} catch (Exception ex) {
				MyLog.e("Car->batchDelCar()"+ ex.getMessage());
			}finally{
				sqlite.close();
			}
		}
		// Returns 0 when the database cannot be opened or when nothing matched.
		return delRownum;
	}
	/**
	 * 根据车辆编号取车辆信息
	 * @param carId 车辆编号
	 * @return
	 */
	public CarInfo getCarDetail(String carId){
		CarInfo carInfo=null;
		MySqlite sqlite=MySqlite.getInstance("HDJCZ/database/jcz/jcz.db3"); 
		if (sqlite.open()){
			try {				
				List<Map<String, String>> list=null;			
				list=sqlite.query("T_JCZ_CJCAR",null, "F_CARID=?", new String[]{carId},null,null);								
				if (list !=null && list.size()>0){
					carInfo=new CarInfo();
					// Only the first matching row is used. Only the identification, owner,
					// property and police fields are filled; photos, times and upload state are
					// not loaded.
					Map<String, String> map=list.get(0);
					carInfo.carId=map.get("F_CARID"); //车辆编号
					carInfo.NumType=map.get("F_HPZL"); //号牌种类
					carInfo.carType=map.get("F_CARKIND"); //车辆种类,车辆种类
					carInfo.brand=map.get("F_BRAND"); //品牌型号,品牌型号
					carInfo.color=map.get("F_COLOR");//车身颜色,车身颜色 
					carInfo.carNumber=map.get("F_CARCODE");//车牌号码,车牌号码

					carInfo.engineId=map.get("F_ENGINECODE");//发动机号码,发动机号码
					carInfo.vin=map.get("F_FRAMECODE"); //车架号码,车架号码
					carInfo.useNature=map.get("F_SYXZ"); //使用性质,使用性质

					carInfo.owner=map.get("F_HOSTNAME");//车辆所有人,车辆所有人
					carInfo.property=map.get("F_CARPROPERTY");//车辆性质
					carInfo.policeId=map.get("F_INPUTPERSON"); //警员Id
					carInfo.policeName=map.get("F_ADDPERSONNAME");//警员姓名
										
				}
			} catch (Exception ex) {
				MyLog.e("Car->getCarDetail()"+ ex.getMessage());
			}finally{
				sqlite.close();
			}
		}
		// Null means that no row matched, the database could not be opened, or the query failed.
		return carInfo;
		 
	}
	 
	/**
	 * 车辆列表
	 * @param context
	 * @param selection 查询条件
	 * @param selectionArgs 查询条件参数
	 * @param starRowIndex 起始记录
	 * @param endRowIndex 结束记录
	 * @return
	 */
	public List<Map<String, String>> getCarList(Context context,String selection
			,String[] selectionArgs,int starRowIndex,int endRowIndex){
		List<Map<String, String>> list=null;
		MySqlite sqlite=MySqlite.getInstance("HDJCZ/database/jcz/jcz.db3");
		if (sqlite.open()){			
			// The sort puts the current user's rows first: F_INPUTPERSON='<id>' evaluates to 1 for
			// that user's rows, so DESC lists them ahead of the others, and each group is ordered
			// by F_OPETIME, newest first. Single quotes in the id are doubled, so ab'c becomes
			// 'ab''c' and the literal stays closed. The row window is passed as the text
			// "starRowIndex,endRowIndex", so 0 and 20 give "0,20".
			String userId=Settings.getUserId();	
			try {		
				// A null selection becomes 1=1, which matches every row, so callers can list all
				// cars.
				if (selection == null){
					selection="1=1"; 
				} 
				//排序条件中的用户编号需转义单引号
				list=sqlite.query("T_JCZ_CJCAR",new String[]{"F_CARID","F_HOSTNAME","F_CARCODE"
						,"F_BRAND"
						,"F_INPUTPERSON","F_INPUTTIME","F_UPLOADTIME","F_ISUPLOAD"}, selection, selectionArgs
						,"F_INPUTPERSON='"+String.valueOf(userId).replace("'", "''")+"' DESC,F_OPETIME DESC",starRowIndex+","+endRowIndex);		
			} catch (Exception ex) {
				MyLog.e("Car->getCarList()"+ ex.getMessage());
			}finally{
				sqlite.close();
			}
		} 
		// Returns null when the database cannot be opened or the query throws.
		return list;			
	}
	/**
	 * 删除照片
	 * @param id 车辆、人员或物品编号,照片文件名前缀
	 * @param sufPhoto 照片后缀
	 */
	public void deletePhoto(String id,String sufPhoto){
		// Ids that are null or shorter than 21 characters after trimming are ignored, which also
		// keeps getSavePhotoPath from throwing on short ids.
		if (id == null || id.trim().length()<21){
			return;
		}
		String savePhotoPath = getSavePhotoPath(id);
		//删除照片文件
		String savePhotoName=String.format("%s%s.jpg",savePhotoPath,id+sufPhoto);	
		if (MyFile.isExistFile(savePhotoName)){
			MyFile.deleteFile(savePhotoName);
		}
	}
	/**
	 * 取照片文件
	 * @param carId 车辆编号
	 * @param suffix 后缀  (z1,z2,z3,z4)
	 * @return
	 */
	public Bitmap getPhoto(String carId,String suffix){
		// The id must be at least 22 characters, one more than deletePhoto requires. Shorter or
		// null ids return null without touching the disk.
		if (carId==null || carId.length()<22){
			return null;
		}
		Bitmap mBitmap=null;
		try {
			//文件
			String locPhotoPath =getSavePhotoPath(carId);
			String locPhotoName=String.format("%s%s%s.jpg",locPhotoPath,carId,suffix);	
			if (MyFile.isExistFile(locPhotoName)){
				// decodeFile returns null for a file it cannot decode, so a null result covers a
				// missing photo, an unreadable one and any logged exception.
				mBitmap=BitmapFactory.decodeFile(locPhotoName);
			}
		} catch (Exception ex) {
			MyLog.e("Car->getPhoto()"+ ex.getMessage());
		}
		return mBitmap;
	}
}
