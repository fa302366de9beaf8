/*
 * Reads and trims the log database log.db3. Each method makes its own MySqlite, opens it with
 * openLog() and closes it in finally. Failures are logged and reported through null or -1.
 */
package com.braroria.jcz.impls;

import com.braroria.jcz.models.LogInfo;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySqlite;

import java.util.List;
import java.util.Map;

/**日志
 * */
public class Log {
	//获取日志列表
	public List<Map<String, String>> getLogList(String qryStrWhere,String[] qryParam,int fromRow,int toRow) {
		MySqlite m_MySqlite;
		
		List<Map<String, String>> dbList =null;
		//获取默认数据库连接
		m_MySqlite = new MySqlite("HDJCZ/database/jcz/log.db3");
		if(m_MySqlite.openLog()){
			try {
				//获取日志列表记录
				dbList = m_MySqlite.query("Log",null, qryStrWhere, qryParam, "LogId DESC", String.valueOf(fromRow)+","+toRow);
			} catch (Exception x){
				MyLog.e("Log->getLogList()"+x.getMessage());
			}  finally {
				m_MySqlite.close();
			}
			
		}
		return dbList;
	}
	
	//获取日志详细信息
	public LogInfo getLogDetails(String logId){
		MySqlite m_MySqlite;
		LogInfo logInfo = null;
		//获取默认数据库连接
		m_MySqlite = new MySqlite("HDJCZ/database/jcz/log.db3");
		if(m_MySqlite.openLog()){
			List<Map<String, String>> dbList = null;
			try {
				//通过logId查询日志详细信息
				dbList = m_MySqlite.query("Log",null,"LogId=?",new String[]{logId},null,null);
				// Only the first matching row is used; with no match, null is returned.
				if(dbList!=null && dbList.size()>0){
					logInfo = new LogInfo();
					logInfo.logId = dbList.get(0).get("LogId");
					logInfo.level = dbList.get(0).get("Level");
					logInfo.content = dbList.get(0).get("Content");
					logInfo.userId = dbList.get(0).get("UserId");
					logInfo.userName = dbList.get(0).get("UserName");
				}
			} catch (Exception x){
				MyLog.e("Log->getLogDetails()"+x.getMessage());
			}  finally {
				m_MySqlite.close();
			}
			
		}
		return logInfo;
	}
	
	//删除日志信息,参数为日志行数
	public int clearup(int maxRows) {
		MySqlite m_MySqlite;
		// Stays -1 when the log is already within maxRows, when open fails or when the delete
		// fails; otherwise it is the number of rows removed.
		int r = -1;
		//获取默认数据库连接
		m_MySqlite = new MySqlite("HDJCZ/database/jcz/log.db3");
		if(m_MySqlite.openLog()){
			try {
				int rowNum = 0;
				List<Map<String, String>> dbListRows;
				//查询日志数量
				dbListRows= m_MySqlite.query("Log", new String[] { "COUNT(1) AS NUM" }, null, null, null, null);
				if(dbListRows!=null && dbListRows.size()>0)
					rowNum = Integer.parseInt(dbListRows.get(0).get("NUM"));
				
				//如果日志数量大于设定数量,则删除最早的多余日志
				if(rowNum>maxRows){
					// Removes the lowest LogIds; 1200 rows with maxRows 1000 deletes the oldest
					// 200 and returns 200.
					boolean ret = m_MySqlite.execSQL("DELETE FROM Log " 
							+"WHERE LogId IN "
									+"(SELECT LogId FROM Log ORDER BY LogId LIMIT "
									+ (rowNum - maxRows)
									+ " )");
					if(ret){
						r = rowNum - maxRows;
						MyLog.v("清理日志成功,共清理"+r+"条");
					}else{
						MyLog.v("清理日志失败");
					}
				}
			} catch (Exception x){
				r = -1;
				MyLog.e("Log->clearup()"+x.getMessage());
			}  finally {
				m_MySqlite.close();
			}
			
		}
		return r;
	}

}
