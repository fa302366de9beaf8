/*
 * Fills the local test database with generated inspection records, for testing only. create()
 * opens the shared database, starts one transaction and builds a registration id for each row. It
 * then runs the insert strings from the getSql4 helpers in a fixed order, stopping at the first
 * failed statement. It commits only if every insert succeeded. The helpers return literal SQL
 * whose values are positional, so their order must match each table's column order.
 */
package com.braroria.jcz.impls;

import android.content.Context;

import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySqlite;

import java.util.Locale;

/**点名信息创建 
 * 主要用户测试，现场不是用
 * */
public class CreateData {
	//创建数据
	public static boolean create(Context context, int rownum) {
		// Helper returning the shared database handle for jcz.db3; it is opened here and closed in
		// finally.
		MySqlite m_MySqlite;
		boolean ret = false;
		String regId;
		String companyId;
		
		//获取默认数据库连接
		m_MySqlite = MySqlite.getInstance("HDJCZ/database/jcz/jcz.db3");
		// If the database cannot be opened, nothing is written and false is returned.
		if(m_MySqlite.open()){
			ret = false;
			// Shared by both id formats below, so every generated id starts with the configured
			// company id.
			companyId = Settings.getCompanyId();
			try {
				//启动事务提交
				m_MySqlite.beginTransaction();
				//创建rownum条数据
				for(int i=0;i<rownum;i++){
					// Company id, then MyDateTime.getNowShort(false), then "001", then the row
					// index padded to three digits: i=7 gives suffix "001007".
					regId = String.format(Locale.ENGLISH, "%s%s001%03d", companyId,MyDateTime.getNowShort(false),i);
					//插入车辆
					ret = m_MySqlite.execSQL(getSql4Car(regId,i));
					//插入发送人员
					if(ret) ret = m_MySqlite.execSQL(getSql4Send(context, regId, i));
					//插入事故信息
					if(ret && i%10==0) ret = m_MySqlite.execSQL(getSql4Accident(regId, i));
					//插入可疑车辆信息
					if(ret && i%15==0) ret = m_MySqlite.execSQL(getSql4Suspect(regId, i));
					//插入从业人员
					if(ret) ret = m_MySqlite.execSQL(getSql4Worker(companyId, i));
					// Any failed insert leaves ret false, which ends the loop and skips the commit
					// below.
					if(!ret) break;
				}
				//提交
				if(ret) ret = m_MySqlite.commitTransaction();
			} catch (Exception x){
				// The exception is logged and not rethrown.
				MyLog.e("CreateData->create()"+x.getMessage());
			}  finally {
				// Runs whenever open() succeeded, after the commit or after a failure, followed by
				// close().
				m_MySqlite.endTransaction();
				m_MySqlite.close();
			}
			
		}
		// True only when all rownum rows were inserted and committed; rownum 0 gives false because
		// no insert runs.
		return ret;
	}
	
	//获取车辆插入sql
	private static String getSql4Car(String regId,int id){
		// Column values follow T_CAR's column order; id=42 gives plate '蒙A00042',
		// 'VIN00000000000042' and '000042'.
		String sql = "insert into T_CAR values(";
		sql += String.format("'%s',", regId);//登记号
		sql += String.format("'车主%d',", id);//车主姓名
		sql += String.format("'蒙A%05d',", id);//车牌号码
		sql += String.format("'VIN%014d',", id);//运力号
		sql += String.format("'%06d',", id);//发动机号
		sql += "'K33 轿车','宝马X6','J 黑','0','0','0','','0','0','')";
		return sql;
	}
	
	//获取发送人员sql
	private static String getSql4Send(Context context,String regId,int id){
		// Even ids get the domestic licence branch and odd ids the border-pass branch. Ids
		// divisible by 5 are female, so id=10 is a domestic female and id=15 a border-pass female.
		String sql = "insert into T_EXCHANGE values('"+regId+"',";
		if(id % 2 == 0){
			sql += "'72 驾驶证',";//证件种类
			sql += String.format("'15042819840807%04d',", id);//证件号码
			sql += String.format("'送车人%d','','',", id);//姓名,别名,外文名
			if(id %5 == 0){
				sql += "'2 女',";//性别
			} else {
				sql += "'1 男',";//性别
			}
			sql += "'01 汉','19840807','150428','内蒙古赤峰市喀喇沁旗',";//民族,出生日期,人员户籍,户籍详址
			sql += "'13800000001','','','','','','','',";//联系电话,现居住地，现居住详址，现居住电话,备注
			sql += String.format("'%s',", MyDateTime.getNowShort(true));//检查时间
			sql += "'张三','0',";//检查人员
			sql += "'','','','','','','','','','','',";//抓拍照片编号
			sql += "'','','','','','','','','','0','')";
		} else {
			sql += "'60 边境通行证',";//证件种类
			// id=3 gives 'C0000003'.
			sql += String.format("'C%07d',", id);//证件号码
			sql += String.format("'VAN ANDSEN%d',", id);//姓名,别名,外文名
			sql += String.format("'VAN',", id);//姓名,别名,外文名
			sql += String.format("'ANDSEN%d',", id);//姓名,别名,外文名
			if(id %5 == 0){
				sql += "'2 女',";//性别
			} else {
				sql += "'1 男',";//性别
			}
			sql += "'MNG 蒙古','19840807','','','13800000001',";//民族,出生日期,人员户籍,户籍详址,联系电话
			sql += "'Z 【Z】职业签证',";//签证种类
			sql += String.format("'QZ%06d',", id);//职业签证编号
			sql += "'20200101','20100203', 'F132021 秦皇岛',";//通行证有效期始,通行证有效期止，签发机关
			sql += String.format("'%s',", Settings.getCompanyName());
			sql += "'03 商务',";
			sql += String.format("'%s',", MyDateTime.getNowShort(true));//检查时间
			sql += "'张三','1',";//检查人员
			sql += "'','','','','','','','','','','',";//抓拍照片编号
			sql += "'','','','','','','','','','0','')";
		}
		return sql;
	}
	
	//获取事故信息插入sql
	private static String getSql4Accident(String regId,int id){
		// Called only for i divisible by 10, so 30 rows yield accidents for 0, 10 and 20.
		String sql = "insert into T_ACCIDENT values(";
		sql += String.format("'%s',", regId);//登记号
		sql += String.format("'蒙公交证字[2013]第%06d号',", id);//认定文号		
		sql += "'内蒙古呼和浩特交警队','04 保险杠、防撞杆','张三',";//认定单位,负责投保人员,检查人员  
		sql += String.format("'%s',", MyDateTime.getNowShort(true));//检查时间，备注
		sql += "'','车辆事故信息测试用例')";
		return sql;
	}
	
	//获取可疑车辆信息插入sql
	private static String getSql4Suspect(String regId,int id){
		// Called only for i divisible by 15, so 30 rows yield suspects for 0 and 15.
		String sql = "insert into T_SUSPECT values(";
		sql += String.format("'%s',", regId);//登记号
		sql += "'6 交通肇事逃逸嫌疑车辆','张三',";//原因分类,检查人员
		sql += String.format("'%s',", MyDateTime.getNowShort(true));//检查时间
		sql += "'','车辆可疑信息测试用例')";
		return sql;
	}

	
	//获取从业人员插入sql
	private static String getSql4Worker(String companyId,int id){
		// Pads the index to four digits instead of three, so id=5 gives a suffix of "0010005".
		String workId = String.format("%s%s001%04d", companyId,MyDateTime.getNowShort(false),id);
		String sql = "insert into T_Worker values(";
		sql += String.format("'%s',", workId);//工号
		sql += String.format("'15042819840807%04d',", id);//证件号码
		sql += String.format("'员工%d',", id);//姓名
		if(id %5 == 0){
			sql += "'2 女',";//性别
		} else {
			sql += "'1 男',";//性别
		}
		sql += "'01 汉','19840807','150428','内蒙古赤峰市喀喇沁旗',";//民族,出生日期,人员户籍,户籍详址
		sql += "'150102','内蒙古呼和浩特市新城区',";//现居住地，现居住详址
		sql += "'20 大学本科','10 未婚','170','1 A型','13  群众',";//文化程度,婚姻状况,身高,血型,政治面貌
		sql += "'13800000002','1186071550','20020125','0','','0','0','')";//手机号码,此案编号,参加工作时间,人员类型,备注,拍摄照片,指纹数据1,指纹数据2
		return sql;
	}
	
}
