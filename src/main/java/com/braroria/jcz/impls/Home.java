/*
 * Builds the home-screen summaries from the settings and the jcz.db3 database. validate() checks
 * that a company id and name are configured; on failure it stores a message in the static msg
 * field, which getMsg() hands out once. statistics() opens the database and runs the car, person
 * and article counters on one StatInfo, then closes it. The two text builders call validate()
 * first and return that message on failure. getInvestigateInfo() turns the counts into totals and
 * converts HTML markup to plain text.
 */
package com.braroria.jcz.impls;

import android.content.Context;
import android.text.Html;

import com.braroria.jcz.models.StatInfo;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySqlite;

import java.util.List;
import java.util.Map;

/**Home的业务实现
 * */
public class Home {
	public static final int STAT_INVESTIGATE=0;//最近一条登记信息
	//消息
	private static String msg;
	//获取消息并清空
	public static String getMsg(){
		// Read then clear, so each message is returned once and a second call gives null.
		String temp = msg;
		msg = null;
		return temp;
	}
	
	//信息开启校验
	public static boolean validate(Context context){
		boolean ret = false;
		String companyId = Settings.getCompanyId();
		String companyName = Settings.getCompanyName();
		//检查验证位防止数据不正确
		if(companyId==null || companyId.length()<=0 || companyName==null || companyName.length()<=0){
			msg = "设备未激活，请先激活设备！";
		} else {
			ret = true;
		}
		return ret;
	}
	
	//信息直方图统计功能
	public static StatInfo statistics(Context context){
		MySqlite m_MySqlite;
		StatInfo statInfo = new StatInfo();
		
		// If open() fails, the StatInfo is returned as constructed, without the counters having
		// run.
		m_MySqlite = MySqlite.getInstance("HDJCZ/database/jcz/jcz.db3");
		if(m_MySqlite.open()){
			String userId = Settings.getUserId();
			try {
				//车辆信息
				Home.statCar(m_MySqlite, statInfo,userId);
				//人员信息
				Home.statPerson(m_MySqlite, statInfo,userId);
				//物品信息
				Home.statArticle(m_MySqlite, statInfo,userId);
			}  finally {
				// The counters catch their own exceptions, so this close runs after all three have
				// been tried.
				m_MySqlite.close();
			}
			
		}
		return statInfo;
	}

	/**获取车辆信息统计
	@param m_MySqlite 数据库访问
	@param statInfo 统计信息输出
	@param userId 用户Id
	 */
	public static void statCar(MySqlite m_MySqlite,StatInfo statInfo,String userId){
		List<Map<String, String>> dbList;
		// Counts start at "0", so a missing group or a failed query still leaves numeric strings
		// for getInvestigateInfo to parse.
		statInfo.carNoUpload="0";
		statInfo.carUpload="0";
		try{
			// The "admin" user counts all rows; others count only rows whose F_INPUTPERSON
			// matches. A null userId throws here, is logged, and the counts stay "0".
			if(userId.equals("admin")){//管理员账户统计时去掉录入人员条件
				dbList = m_MySqlite.query("T_JCZ_CJCAR", new String[]{"COUNT(1) AS F_COUNT","F_ISUPLOAD"}, null, null, "F_ISUPLOAD", null, null, null);;
			} else {
				dbList = m_MySqlite.query("T_JCZ_CJCAR", new String[]{"COUNT(1) AS F_COUNT","F_ISUPLOAD"}, "F_INPUTPERSON=?", new String[]{userId}, "F_ISUPLOAD", null, null, null);
			}
			if(dbList!=null && dbList.size()>0){
				for(Map<String, String> map:dbList){
					// Rows are grouped by upload flag. {F_ISUPLOAD=1, F_COUNT=12} sets carUpload
					// "12". Flag values other than "1" or "0" are ignored.
					if(map.get("F_ISUPLOAD").trim().equals("1"))
						statInfo.carUpload = map.get("F_COUNT");
					else if(map.get("F_ISUPLOAD").trim().equals("0"))
						statInfo.carNoUpload = map.get("F_COUNT");
				}
			}
		} catch (Exception x){
			MyLog.e("Home->statCar()"+x.getMessage());
		}
	}
	
	/**获取人员信息统计
	@param m_MySqlite 数据库访问
	@param statInfo 统计信息输出
	@param userId 用户Id
	 */
	public static void statPerson(MySqlite m_MySqlite,StatInfo statInfo,String userId){
		List<Map<String, String>> dbList;
		statInfo.personNoUpload="0";
		statInfo.personUpload="0";
		try{
			if(userId.equals("admin")){//管理员账户统计时去掉录入人员条件
				dbList = m_MySqlite.query("T_JCZ_CJPERSON", new String[]{"COUNT(1) AS F_COUNT","F_ISUPLOAD"}, null, null, "F_ISUPLOAD", null, null, null);;
			} else {
				dbList = m_MySqlite.query("T_JCZ_CJPERSON", new String[]{"COUNT(1) AS F_COUNT","F_ISUPLOAD"}, "F_INPUTPERSON=?", new String[]{userId}, "F_ISUPLOAD", null, null, null);
			}
			if(dbList!=null && dbList.size()>0){
				String field="";
				for(Map<String, String> map:dbList){
					// The flag is trimmed once and reused for both comparisons.
					field=map.get("F_ISUPLOAD").trim();
					if(field.equals("1"))
						statInfo.personUpload = map.get("F_COUNT");
					else if(field.equals("0"))
						statInfo.personNoUpload = map.get("F_COUNT");
				}
			}
		} catch (Exception x){
			MyLog.e("Home->statPerson()"+x.getMessage());
		}
	}
	
	/**获取物品信息统计
	@param m_MySqlite 数据库访问
	@param statInfo 统计信息输出
	@param userId 用户Id
	 */
	public static void statArticle(MySqlite m_MySqlite,StatInfo statInfo,String userId){
		List<Map<String, String>> dbList;
		statInfo.articleNoUpload="0";
		statInfo.articleUpload="0";
		try{
			if(userId.equals("admin")){//管理员账户统计时去掉录入人员条件
				dbList = m_MySqlite.query("T_JCZ_CJARTICLE", new String[]{"COUNT(1) AS F_COUNT","F_ISUPLOAD"}, null, null, "F_ISUPLOAD", null, null, null);;
			} else {
				dbList = m_MySqlite.query("T_JCZ_CJARTICLE", new String[]{"COUNT(1) AS F_COUNT","F_ISUPLOAD"}, "F_INPUTPERSON=?", new String[]{userId}, "F_ISUPLOAD", null, null, null);
			}
			if(dbList!=null && dbList.size()>0){
				for(Map<String, String> map:dbList){
					if(map.get("F_ISUPLOAD").trim().equals("1"))
						statInfo.articleUpload = map.get("F_COUNT");
					else if(map.get("F_ISUPLOAD").trim().equals("0"))
						statInfo.articleNoUpload = map.get("F_COUNT");
				} 
			}
		} catch (Exception x){
			MyLog.e("Home->statArticle()"+x.getMessage());
		}
	}
	
	/**获取公司信息
	 用作公司信息显示
	 */
	public static String getCompangInfo(Context context) {
		String ret;
		if(!validate(context)){
			ret = getMsg();
		} else {
			// The first format fills in the company name. The second runs over the grown string
			// and fills in the user name and id.
			ret ="检查站名称：%s<br/>";
			ret = String.format(ret, Settings.getCompanyName());
			ret += "用    户    信    息  ：%s-%s";
			ret = String.format(ret, Settings.getUserName(),Settings.getUserId());
			// toString() on the parsed HTML keeps only the text, so "<br/>" becomes a line break
			// in the returned String.
			ret = Html.fromHtml(ret).toString();
		}
		return ret;
	}
	
	/**获取调查信息
	 用作调查领域显示
	 */
	public static String getInvestigateInfo(Context context) {
		String ret;
		String strFormat="<font color='green'><b> %s </b></font>";
		String strFormatInt="<font color='green'><b> %d </b></font>";
		if(!validate(context)){
			ret = getMsg();
		} else {
			StatInfo statInfo = new StatInfo();
			//获取直方图数据
			statInfo =  Home.statistics(context);
			// Sums the two counts, e.g. 12 uploaded plus 3 not uploaded gives 15; zero cars gives
			// the not-yet-registered message without building the other lines.
			int carNum = Integer.parseInt(statInfo.carNoUpload)+Integer.parseInt(statInfo.carUpload);
			if(carNum<=0){
				ret = "您还未登记信息!";
			} else {
				int personNum = Integer.parseInt(statInfo.personNoUpload)+Integer.parseInt(statInfo.personUpload);
				int articleNum = Integer.parseInt(statInfo.articleNoUpload)+Integer.parseInt(statInfo.articleUpload);
				// Each line is appended and formatted before the next, with %d for the total and
				// %s for the trimmed counts.
				ret ="车辆信息"+strFormatInt+"条,已上传"+strFormat+"条,未上传"+strFormat+"条<br/>";
				ret = String.format(ret, carNum,statInfo.carUpload.trim(),statInfo.carNoUpload.trim());
				ret = ret+"人员信息"+strFormatInt+"条,已上传"+strFormat+"条,未上传"+strFormat+"条<br/>";
				ret = String.format(ret, personNum,statInfo.personUpload.trim(),statInfo.personNoUpload.trim());
				ret = ret+"物品信息"+strFormatInt+"条,已上传"+strFormat+"条,未上传"+strFormat+"条";
				ret = String.format(ret, articleNum,statInfo.articleUpload.trim(),statInfo.articleNoUpload.trim());
				ret = Html.fromHtml(ret).toString();
			}
		}
		return ret;
	}
}
