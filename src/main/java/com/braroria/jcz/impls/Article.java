/*
 * Adds, edits, deletes and reads item records in the T_JCZ_CJARTICLE table of a local SQLite
 * database, and keeps up to four JPEG photos per item on storage. Each database method gets the
 * MySqlite handle through getInstance and opens it, returns its default (false, 0 or null) if
 * opening fails, and closes it in finally. Photo files are named from the item id plus a z1–z4
 * suffix, inside a directory that getSavePhotoPath derives from characters of that id, so the id
 * from createArticleId is what links a row to its files. Exceptions are logged rather than thrown.
 */
package com.braroria.jcz.impls;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.braroria.jcz.models.ArticleInfo;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyDevice;
import com.braroria.utils.MyFile;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySqlite;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 物品表
 */
public class Article {

	/**
	 * 创建物品编号
	 * @param context context
	 * @return 物品编号
	 */
	public String createArticleId(Context context){
		
		// The counter lives in the "checkpointid" preferences under key "id", so it survives
		// restarts and continues from the last stored value.
		SharedPreferences spArticleId = context.getSharedPreferences("checkpointid", Context.MODE_PRIVATE); 
		SharedPreferences.Editor editArticleId = spArticleId.edit();
		int id=spArticleId.getInt("id", 0);
		
		// The sequence runs 1 to 9999 and then wraps: a stored 9999 becomes 10000 and is reset to
		// 1, so the %04d field always has four digits (7 is written as 0007).
		id++;
		if(id>=10000)
			id=1;
	
		editArticleId.putInt("id", id);
		// commit writes synchronously, so the new counter is stored before the id is returned.
		editArticleId.commit();//提交当前数据
		// The id is "W", then the value from MyDevice.getImeiLast, then the short date-time with
		// its first two characters removed, then the four-digit counter; getSavePhotoPath relies
		// on this character layout.
		return String.format(Locale.ENGLISH, "W%s%s%04d", MyDevice.getImeiLast(context),MyDateTime.getNowShort(false).substring(2), id);
	}
	
	//照片目录按物品编号中的日期部分划分
	private String getSavePhotoPath(String articleId){
		// Takes characters 12 to 17 of the id (subSequence excludes the end index), puts the
		// literal 20 in front, and places the result under HDJCZ/photo/ on the SD path with a
		// trailing separator. An id shorter than 18 characters throws
		// StringIndexOutOfBoundsException, which the calling methods catch and log.
		return String.format("%s%s20%s%s", MyFile.getSDPath(),"HDJCZ/photo/",articleId.subSequence(12, 18),File.separator);
	}
	
	/**
	 * 增加物品信息
	 * @param articleInfo 物品信息
	 * @return
	 */
	public boolean addArticle(ArticleInfo articleInfo) {
		boolean ret=false;
		// A null item is rejected before the database is opened.
		if(articleInfo==null) return ret;

		String photoPath=null;
		MySqlite sqlite = MySqlite.getInstance("HDJCZ/database/jcz/jcz.db3");
		if (!sqlite.open()) return ret;

		try {
			sqlite.clearValues();
			sqlite.setValue("F_ARTICLEID",articleInfo.articleId);
			sqlite.setValue("F_CARID",articleInfo.carId);
			sqlite.setValue("F_ARTICLETYPE",articleInfo.articleType);
			sqlite.setValue("F_DRUGTYPE",articleInfo.drugType);
			sqlite.setValue("F_DISCRIBE",articleInfo.memo);
			sqlite.setValue("F_NUM",articleInfo.number);
			sqlite.setValue("F_UNIT",articleInfo.unit);
			sqlite.setValue("F_CHECKPOINTID",articleInfo.checkPointId);
			sqlite.setValue("F_ADDPERSONNAME",articleInfo.policeName);
			sqlite.setValue("F_INPUTPERSON",articleInfo.policeId);
			sqlite.setValue("F_INPUTTIME",articleInfo.addTime);
			sqlite.setValue("F_OPEPERSON",articleInfo.operateId);
			sqlite.setValue("F_OPETIME",articleInfo.operateTime);
			sqlite.setValue("F_COLLECTION_TYPE",articleInfo.terminalType);
			sqlite.setValue("F_ZDNUMBER",articleInfo.deviceNum);
			sqlite.setValue("F_COMPANYID",articleInfo.companyId);
			// New rows start as not uploaded with an empty upload time; batchDelArticle removes
			// only rows whose flag is '1'.
			sqlite.setValue("F_ISUPLOAD","0");
			sqlite.setValue("F_UPLOADTIME","");
			// ret holds the insert result, and every photo move below depends on it.
			ret=sqlite.insert("T_JCZ_CJARTICLE");

			//保存物品照片
			photoPath=getSavePhotoPath(articleInfo.articleId);
			// The directory is created whether or not the insert succeeded; only the moves depend
			// on ret.
			if(!MyFile.isExistPath(photoPath))
				MyFile.createDirectory(photoPath);
			
			// A slot is handed to MyFile.moveFile only when its source path is non-empty and
			// exists. The target is <dir><articleId>z1.jpg and so on, the same names that
			// deletePhoto and getPhoto build from suffixes z1 to z4.
			if(ret && articleInfo.photo1!=null && articleInfo.photo1.length()>0 && MyFile.isExistFile(articleInfo.photo1)){
				String photoFile=String.format("%s%sz1.jpg", photoPath,articleInfo.articleId);
				MyFile.moveFile(articleInfo.photo1, photoFile);
			}
			
			if(ret && articleInfo.photo2!=null && articleInfo.photo2.length()>0 && MyFile.isExistFile(articleInfo.photo2)){
				String photoFile=String.format("%s%sz2.jpg", photoPath,articleInfo.articleId);
				MyFile.moveFile(articleInfo.photo2, photoFile);
			}
			
			if(ret && articleInfo.photo3!=null && articleInfo.photo3.length()>0 && MyFile.isExistFile(articleInfo.photo3)){
				String photoFile=String.format("%s%sz3.jpg", photoPath,articleInfo.articleId);
				MyFile.moveFile(articleInfo.photo3, photoFile);
			}
			
			if(ret && articleInfo.photo4!=null && articleInfo.photo4.length()>0 && MyFile.isExistFile(articleInfo.photo4)){
				String photoFile=String.format("%s%sz4.jpg", photoPath,articleInfo.articleId);
				MyFile.moveFile(articleInfo.photo4, photoFile);
			}
			
			if(ret)
				MyLog.v("物品信息登记成功,物品编号:"+articleInfo.articleId);
			else
				MyLog.v("物品信息登记失败,物品编号:"+articleInfo.articleId);
			
		} catch (Exception e) {
			// An exception thrown after a successful insert still returns true, because ret is not
			// reset here.
			MyLog.e("Article->addArticle()" + e.getMessage());
		}
		finally{
			sqlite.close();
		}
		return ret;
	}
	

	/**
	 * 修改物品
	 * @param articleInfo 物品实体
	 * @return 是否成功
	 */
	public boolean editArticle(ArticleInfo articleInfo) {
		boolean ret=false;
		String photoPath=null;

		MySqlite sqlite = MySqlite.getInstance("HDJCZ/database/jcz/jcz.db3");
		if (!sqlite.open()) return ret;

		try {
			sqlite.clearValues();
			sqlite.setValue("F_ARTICLETYPE",articleInfo.articleType);
			sqlite.setValue("F_DRUGTYPE",articleInfo.drugType);
			sqlite.setValue("F_DISCRIBE",articleInfo.memo);
			sqlite.setValue("F_NUM",articleInfo.number);
			sqlite.setValue("F_UNIT",articleInfo.unit);
			sqlite.setValue("F_OPETIME",articleInfo.operateTime);
			
			sqlite.setValue("F_ARTICLEID",articleInfo.articleId);
			
			// Only the descriptive fields, the operate time and the id are written, and the id is
			// set to its own value, so the key does not change. ret becomes true only when at
			// least one row matched; a non-matching id leaves every photo untouched.
			if(sqlite.update("T_JCZ_CJARTICLE", "F_ARTICLEID=?", new String[] { articleInfo.articleId }) > 0)
				ret=true;
			
			//保存物品照片
			photoPath=getSavePhotoPath(articleInfo.articleId);
			if(!MyFile.isExistPath(photoPath))
				MyFile.createDirectory(photoPath);
			
			// Each slot is replaced or cleared. A non-empty path replaces the stored file when the
			// source exists; a null or empty path deletes the stored file. Example: photo1 = null
			// on a matched row removes <dir><id>z1.jpg, while photo1 pointing at a missing file
			// keeps the old one.
			if(ret && articleInfo.photo1!=null && articleInfo.photo1.length()>0){
				if(MyFile.isExistFile(articleInfo.photo1)){
					String photoFile=String.format("%s%sz1.jpg", photoPath,articleInfo.articleId);
					MyFile.moveFile(articleInfo.photo1, photoFile);
				}
			}else if(ret){
				String photoFile=String.format("%s%sz1.jpg", photoPath,articleInfo.articleId);
				if(MyFile.isExistFile(photoFile))
					MyFile.deleteFile(photoFile);
			}
			
			if(ret && articleInfo.photo2!=null && articleInfo.photo2.length()>0){
				if(MyFile.isExistFile(articleInfo.photo2)){
					String photoFile=String.format("%s%sz2.jpg", photoPath,articleInfo.articleId);
					MyFile.moveFile(articleInfo.photo2, photoFile);
				}
			}else if(ret){
				String photoFile=String.format("%s%sz2.jpg", photoPath,articleInfo.articleId);
				if(MyFile.isExistFile(photoFile))
					MyFile.deleteFile(photoFile);
			}
			
			if(ret && articleInfo.photo3!=null && articleInfo.photo3.length()>0){
				if(MyFile.isExistFile(articleInfo.photo3)){
					String photoFile=String.format("%s%sz3.jpg", photoPath,articleInfo.articleId);
					MyFile.moveFile(articleInfo.photo3, photoFile);
				}
			}else if(ret){
				String photoFile=String.format("%s%sz3.jpg", photoPath,articleInfo.articleId);
				if(MyFile.isExistFile(photoFile))
					MyFile.deleteFile(photoFile);
			}
			
			if(ret && articleInfo.photo4!=null && articleInfo.photo4.length()>0){
				if(MyFile.isExistFile(articleInfo.photo4)){
					String photoFile=String.format("%s%sz4.jpg", photoPath,articleInfo.articleId);
					MyFile.moveFile(articleInfo.photo4, photoFile);
				}
			}else if(ret){
				String photoFile=String.format("%s%sz4.jpg", photoPath,articleInfo.articleId);
				if(MyFile.isExistFile(photoFile))
					MyFile.deleteFile(photoFile);
			}
			
			if(ret)
				MyLog.v("物品信息修改成功,物品编号:"+articleInfo.articleId);
			else
				MyLog.v("物品信息修改失败,物品编号:"+articleInfo.articleId);
		} catch (Exception e) {
			MyLog.e("Article->editArticle()" + e.getMessage());
		} finally {
			sqlite.close();
		}

		return ret;
	}

	/**
	 * 删除物品信息
	 * @param articleId 物品编号
	 * @return
	 */
	public boolean deleteArticle(String articleId) {
		boolean ret=false;

		MySqlite sqlite = MySqlite.getInstance("HDJCZ/database/jcz/jcz.db3");
		if (!sqlite.open()) return ret;

		try {
			// The delete count is ignored: ret becomes true whenever the delete and photo removals
			// run without an exception, even if no row had this id.
			sqlite.delete("T_JCZ_CJARTICLE", "F_ARTICLEID=?", new String[] { articleId });
			
			//删除对应的图片
			deletePhoto(articleId, "z1");
			deletePhoto(articleId, "z2");
			deletePhoto(articleId, "z3");
			deletePhoto(articleId, "z4");
			
			ret = true;
			
			MyLog.v("物品信息删除成功,物品编号:"+articleId);
		} catch (Exception e) {
			MyLog.e("Article->deleteArticle()" + e.getMessage());
		}
		finally{
			sqlite.close();
		}
		return ret;
	}
	
	/**
	 * 批量删除批量时间内的物品
	 * @param carId 车辆编号
	 * @param startDateTime 开始日期
	 * @param endDateTime 结束日期
	 * @return
	 */
	public int batchDelArticle(Context context,String carId,String startDateTime,String endDateTime) {
		int delRownum=0;

		MySqlite sqlite = MySqlite.getInstance("HDJCZ/database/jcz/jcz.db3");
		if (!sqlite.open()) return delRownum;

		try {
			//查询结果集
			List<Map<String, String>> list=null;
			String articleId=null;
			
			String userId=Settings.getUserId();
			// The admin user can delete uploaded items from any inputter; any other user is
			// limited to rows whose F_INPUTPERSON equals their own id.
			if(userId.equals("admin")){
				// Both bounds are inclusive and bound as query parameters, so the start and end
				// should use the same format as the stored F_INPUTTIME values.
				list=sqlite.query("T_JCZ_CJARTICLE", null, "F_INPUTTIME>=? AND F_INPUTTIME<=? AND F_ISUPLOAD='1' AND F_CARID=?",
					new String[]{startDateTime,endDateTime,carId}, null, null);
			}else{
				list=sqlite.query("T_JCZ_CJARTICLE", null, "F_INPUTTIME>=? AND F_INPUTTIME<=? AND F_ISUPLOAD='1' AND F_CARID=? AND F_INPUTPERSON=?",
						new String[]{startDateTime,endDateTime,carId,userId}, null, null);
			}
			
			if(list!=null && list.size()>0){
				// The returned count is the number of rows the query matched, not a sum of delete
				// results.
				delRownum=list.size();
				for(int i=0;i<delRownum;i++){
					articleId=list.get(i).get("F_ARTICLEID");
					//删除物品与照片信息
					sqlite.delete("T_JCZ_CJARTICLE", "F_ARTICLEID=?", new String[] {articleId });
					
					deletePhoto(articleId, "z1");
					deletePhoto(articleId, "z2");
					deletePhoto(articleId, "z3");
					deletePhoto(articleId, "z4");
				}
			}
			
			MyLog.v("批量删除物品信息成功,共删除"+delRownum+"条");
		} catch (Exception e) {
			MyLog.e("Article->deleteArticle()" + e.getMessage());
		}
		finally{
			sqlite.close();
		}
		return delRownum;
	}

	/**
	 * 根据物品编号获得物品实体
	 * @param articleId 物品编号
	 * @return
	 */
	public ArticleInfo getArticleDetail(String articleId) {
		ArticleInfo articleInfo = null;
		MySqlite sqlite = MySqlite.getInstance("HDJCZ/database/jcz/jcz.db3");
		if (!sqlite.open()) return articleInfo;

		try {
			// 查询结果集
			List<Map<String, String>> list = sqlite.query("T_JCZ_CJARTICLE",
					null, "F_ARTICLEID=?", new String[] { articleId }, null,null);
			// Only the first matching row is read, and only the fields below are filled; car id,
			// times, photos and the other columns are not set here. Null is returned when nothing
			// matches or the database cannot be opened.
			if (list != null && list.size() > 0) {
				articleInfo = new ArticleInfo();
				Map<String, String> map = list.get(0);
				
				articleInfo.articleId = articleId;
				articleInfo.articleType = map.get("F_ARTICLETYPE");
				articleInfo.drugType=map.get("F_DRUGTYPE");
				articleInfo.number = map.get("F_NUM");
				articleInfo.unit = map.get("F_UNIT");
				articleInfo.memo = map.get("F_DISCRIBE");
				articleInfo.policeId=map.get("F_INPUTPERSON");
				articleInfo.policeName=map.get("F_ADDPERSONNAME");
			}

		} catch (Exception e) {
			MyLog.e("Article->getArticleDetail()" + e.getMessage());
		}
		finally{
			sqlite.close();
		}
		return articleInfo;
	}

	/**
	 * 根据条件获得物品集合
	 * @param where
	 *            条件
	 * @param params
	 *            参数
	 * @param page
	 *            分页起始参数
	 * @param pageSize
	 *            分页数量参数
	 * @return 返回物品信息集合
	 */
	public List<Map<String, String>> getArticleList(String where,String[] params,
			int page, int pageSize) {
		
		List<Map<String, String>> list=null;
		
		MySqlite sqlite = MySqlite.getInstance("HDJCZ/database/jcz/jcz.db3");
		if (!sqlite.open()) return list;

		try {
			// Only these eight columns are returned; each map is keyed by column name, as
			// getArticleDetail's lookups show.
			String columns[]=new String[]{"F_ARTICLEID","F_ARTICLETYPE","F_DISCRIBE","F_NUM","F_INPUTTIME",
					"F_INPUTPERSON","F_UPLOADTIME","F_ISUPLOAD"};

			// A null condition becomes 1=1, so every row matches.
			if (where == null) where = "1=1";
			
			// Rows come with the newest operate time first. The limit string is "page,pageSize",
			// which in SQLite's LIMIT offset,count form makes page a row offset: page 20 with
			// pageSize 10 returns rows 21 to 30 of that order.
			list=sqlite.query("T_JCZ_CJARTICLE",
					columns, where, params, "F_OPETIME DESC", String.valueOf(page) + ","+ pageSize);

		} catch (Exception e) {
			MyLog.e("Article->getArticleList()" + e.getMessage());
		}
		finally{
			sqlite.close();
		}
		return list;
	}
	
	/**
	 * 删除单张物品图片
	 * @param articleId 物品编号
	 * @param sufPhoto 照片后缀
	 */
	public void deletePhoto(String articleId,String sufPhoto){
		// Null ids and ids under 21 characters after trimming are ignored. The file name is the id
		// followed directly by the suffix, e.g. suffix z2 gives <dir><id>z2.jpg.
		if(articleId==null || articleId.trim().length()<21) return;
		String photoFile=String.format("%s%s.jpg", getSavePhotoPath(articleId),articleId+sufPhoto);
		if(MyFile.isExistFile(photoFile))
			MyFile.deleteFile(photoFile);
	}
	
	/**
	 * 读取物品照片
	 * @param articleId 物品编号
	 * @param suffix 照片后缀
	 * @return 物品照片
	 */
	public Bitmap getPhoto(String articleId,String suffix){
		// Returns null for a null id or one under 22 characters (untrimmed), for a missing file,
		// or when BitmapFactory cannot decode the file. An exception while building the path is
		// logged and also yields null.
		if(articleId==null || articleId.length()<22) return null;
		Bitmap bitmap=null;
		try{
			String photoPath=getSavePhotoPath(articleId);
			String photoFile=String.format("%s%s%s.jpg", photoPath,articleId,suffix);
			if(MyFile.isExistFile(photoFile))
				bitmap=BitmapFactory.decodeFile(photoFile);
		}
		catch(Exception e){
			MyLog.e("Article->getPhoto()" + e.getMessage());
		}
		return bitmap;
	}
}
