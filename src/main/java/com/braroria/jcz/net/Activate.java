/*
 * Registers this device with the web service and stores the company details the service returns.
 * activate() first checks the network and then sends the device ID to the "active" method. It
 * expects a pipe-separated reply of company ID, company name and device number. On success those
 * three values are written into T_Company in a local SQLite database and then into Settings. The
 * result is always one of the CallWebSev string codes, and the private db field is open only
 * around the single update.
 */
package com.braroria.jcz.net;

import android.util.Log;

import com.braroria.jcz.impls.Settings;
import com.braroria.utils.MyApp;
import com.braroria.utils.MyDevice;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySqlite;

import java.util.HashMap;
import java.util.Map;

/**
 * 激活业务
 */
public class Activate {
    // 本地数据库操作类
    private MySqlite db = null;
    // WebService调用类
    private CallWebSev ws = null;

    /**
     * 构造函数
     */
    public Activate() {
        // 初始化Web服务类
        ws = new CallWebSev();
    }

    /**
     * 激活
     *
     * @return 字符串结果
     */
    public String activate() {
        // 返回值
        String result = "";
        // 是否联网
        if (!ws.connNet()) {
            // With no network the service is not called, and RET_NONET is returned at once.
            result = CallWebSev.RET_NONET;
        } else {
            // 设备序列号
            String deviceId = MyDevice.getDeviceId(MyApp.getAppContext());
            // web参数
            Map<String, String> params = new HashMap<String, String>();
            // 日志
            Log.d("JCZ", "activate,deviceId:" + deviceId);
            try {
                // 序列号
                params.put("deviceId", deviceId);
                // 返回结果
                String ret = ws.call("active", params);
                Log.d("JCZ", "activate result:" + ret);
                // The pattern escapes the pipe because split takes a regex; for example, a reply
                // "12|Acme|003" yields three parts.
                String[] webRet = ret.split("\\|");
                // Fewer than three parts is treated as not registered, which covers a bare code
                // reply such as "-1"; any parts after the third are ignored.
                if (webRet == null || webRet.length < 3) {
                    result = CallWebSev.RET_NOREG;
                    // 日志
                    Log.d("JCZ", "activate failed,not registered,deviceId:" + deviceId);
                } else {
                    // 更新配置文件
                    if (updateConfig(webRet[0], webRet[1], webRet[2])) {
                        result = CallWebSev.RET_OK;
                        // 日志
                        Log.d("JCZ", "activate succeed,deviceId:" + deviceId);
                    } else {
                        result = CallWebSev.RET_ERROR;
                        // 日志
                        Log.d("JCZ", "activate failed,not update config,deviceId:" + deviceId);
                    }
                }
            } catch (Exception x) {
                // Any exception from the call, the split or the update maps to RET_ERROR, with the
                // message logged both to Logcat and to the global log.
                result = CallWebSev.RET_ERROR;
                // java日志
                if (x.getMessage() != null) {
                    Log.e("JCZ", x.getMessage());
                } else {
                    Log.e("JCZ", "null");
                }
                // 全局日志
                MyLog.e("Activate->activate()" + x.getMessage());
            } finally {
                params.clear();
            }
        }
        return result;
    }

    /**
     * 更新配置文件
     *
     * @param companyId   公司ID
     * @param companyName 公司名称
     * @param deviceNum   设备编号
     * @return 是否成功
     */
    private boolean updateConfig(String companyId, String companyName, String deviceNum) {
        // 返回值
        boolean ret = false;
        // sql
        String sql = "UPDATE T_Company SET F_CompanyId='%s',F_CompanyName='%s',F_DeviceNum='%s'";
        // Single quotes are doubled in each value before it is formatted into the SQL literals, so
        // O'Neil becomes O''Neil; Settings is updated after the statement runs, whatever execSQL
        // returned.
        try {
            // 打开数据库
            openDatabase();
            // 执行sql(转义单引号)
            ret = db.execSQL(String.format(sql, companyId.replace("'", "''"), companyName.replace("'", "''"),
                    deviceNum.replace("'", "''")));
            // 关闭数据库
            closeDatabase();
            // 更新系统配置
            Settings.setCompanyId(companyId);
            Settings.setCompanyName(companyName);
            Settings.setDeviceNum(deviceNum);
        } finally {
            // 关闭数据库
            closeDatabase();
        }
        return ret;
    }

    /**
     * 打开数据库
     */
    private void openDatabase() {
        // 日志
        Log.d("JCZ", "open db:HDJCZ/database/jcz/user.db3");
        // 关闭数据库
        closeDatabase();
        // 打开本地数据库
        db = MySqlite.getInstance("HDJCZ/database/jcz/user.db3");
        // closeDatabase runs first so that an earlier handle is released before getInstance; db is
        // left null when the file is missing or fails to open.
        if (db == null) {
            // 日志
            Log.e("JCZ", "not found db:HDJCZ/database/jcz/user.db3");
        } else {
            if (!db.open()) {
                db = null;
                // 日志
                Log.e("JCZ", "failed to open db:HDJCZ/database/jcz/user.db3");
            }
        }
    }

    /**
     * 关闭数据库
     */
    private void closeDatabase() {
        // db is set to null after closing, so a second call, such as the one in updateConfig's
        // finally block, does nothing.
        if (db != null) {
            db.close();
            db = null;
            // 日志
            Log.d("JCZ", "close db:HDJCZ/database/jcz/user.db3");
        }
    }
}
