/*
 * Uploads check records held in T_CheckCar of a separate local database, following the same batch
 * flow as the car upload. upload() reads every row's F_ID with no filter, and uploadBatch() passes
 * each ID to uploadSingle(). uploadSingle() builds a JSON record in getJson() and sends it to the
 * "uploadCheckCar" method. On RET_OK the row is deleted rather than flagged. The db field is
 * opened and closed around each database step, so it is closed during network calls.
 */
package com.braroria.jcz.net;

import android.util.Log;

import com.google.gson.Gson;
import com.braroria.jcz.impls.Settings;
import com.braroria.jcz.models.UploadCheckCarInfo;
import com.braroria.utils.MyApp;
import com.braroria.utils.MyDevice;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySqlite;
import com.galnelia.utils.MyText;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 上传核查车辆
 */
public class UploadCheckCar {
    // 设备编号
    private String deviceId;
    // 单位编号
    private String companyId;
    // 本地数据库操作类
    private MySqlite db = null;
    // WebService调用类
    private CallWebSev ws = null;

    /**
     * 构造函数
     */
    public UploadCheckCar() {
        // 初始化Web服务类
        ws = new CallWebSev();
        // 设备编号
        deviceId = MyDevice.getDeviceId(MyApp.getAppContext());
        // 单位编号
        companyId = Settings.getCompanyId();
    }

    /**
     * 上传
     */
    public int upload() {
        // 返回值
        String ret = CallWebSev.RET_ERROR;
        // 车辆列表
        List<Map<String, String>> list = null;
        // 日志
        Log.d("JCZ", "upload car info...");
        // No filter is applied because uploaded rows are deleted, so every row still in the table
        // is queued.
        try {
            ///////////////////////////////
            // 打开数据库
            openDatabase();
            // 获取等待上传的车辆列表
            list = db.query("T_CheckCar", new String[]{"F_ID"}, null, null, null, null);
            // 关闭数据库
            closeDatabase();
            ///////////////////////////////
            // 上传
            ret = uploadBatch(list);
            ///////////////////////////////
        } catch (Exception x) {
            // java日志
            if (x.getMessage() != null) {
                // getMessage() may be null, so a placeholder is logged instead; ret stays
                // RET_ERROR, and upload() returns -9.
                Log.e("JCZ", x.getMessage());
            } else {
                Log.e("JCZ", "null");
            }
            // 全局日志
            MyLog.e("UploadCheckCar->upload()" + x.getMessage());
        } finally {
            // 关闭数据库
            closeDatabase();
            if (list != null) {
                // 释放资源
                list.clear();
            }
        }
        // Returns the number of records uploaded or a negative CallWebSev code; an empty table
        // gives 0 (RET_OK).
        return Integer.valueOf(ret);
    }

    /**
     * 逐个上传车辆
     *
     * @param uploadList 车辆列表
     * @return 上传结果
     */
    private String uploadBatch(List<Map<String, String>> uploadList) {
        // An empty or null list returns RET_OK without a network check, and no network returns
        // RET_NONET; otherwise the result is the success count, or RET_NOREG or RET_DISABLE when
        // the loop stopped on one.
        String ret = "";
        // 判断是否有需要上传的数据
        if (uploadList != null && uploadList.size() > 0) {
            // 判断网络是否可用
            if (ws.connNet()) {
                // 上传成功计数
                int uploadedCount = 0;
                // 需要上传总数
                int uploadCount = uploadList.size();
                // 逐个上传
                ret = CallWebSev.RET_ERROR;
                // Records are sent in query order; any failure other than not-registered or
                // disabled skips the record, and the loop continues.
                for (int i = 0; i < uploadCount; i++) {
                    // 上传
                    ret = uploadSingle(uploadList.get(i).get("F_ID"));
                    if (ret.equals(CallWebSev.RET_OK)) {
                        // 成功
                        uploadedCount++;
                    } else if (ret.equals(CallWebSev.RET_NOREG) || ret.equals(CallWebSev.RET_DISABLE)) {
                        // 未注册或未启用
                        break;
                    }
                }
                // Only the last result decides the return: OK, ERROR, OK gives "2", and zero
                // successes give "0", the same string as RET_OK.
                if (!ret.equals(CallWebSev.RET_NOREG) && !ret.equals(CallWebSev.RET_DISABLE)) {
                    // 返回值
                    ret = String.valueOf(uploadedCount);
                    // 日志
                    Log.d("JCZ", String.format("upload check car finished(%s/%s)", uploadedCount, uploadCount));
                }
            } else {
                // 网络异常
                ret = CallWebSev.RET_NONET;
            }
        } else {
            // 成功(空数据)
            ret = CallWebSev.RET_OK;
        }
        return ret;
    }

    /**
     * 上传单个车辆
     *
     * @param checkId 核查编号
     * @return 上传结果
     */
    private String uploadSingle(String checkId) {
        // 返回值
        String result = "";
        // web参数
        Map<String, String> params = new HashMap<String, String>();
        // 日志
        Log.d("JCZ", "upload check car info,checkId:" + checkId);
        // The company and device IDs come from the constructor; when the row is gone, getJson
        // returns an empty string, and that is still sent.
        try {
            // 单位编号
            params.put("companyId", companyId);
            // 设备编号
            params.put("deviceId", deviceId);
            // 车辆信息json
            params.put("checkCarJson", getJson(checkId));
            // 返回结果
            result = ws.call("uploadCheckCar", params);
            // Only an exact RET_OK deletes the row; the delete's result is ignored, so a failed
            // delete still counts as a success, and the record is sent again next time.
            if (result.equals(CallWebSev.RET_OK)) {
                // 删除核查车辆信息
                deleteCheckInfo(checkId);
                // 日志
                Log.d("JCZ", "upload check car info succeed,checkId:" + checkId);
            } else {
                // 日志
                Log.d("JCZ", "failed to upload check car info,checkId:" + checkId);
            }
        } catch (Exception x) {
            // Exceptions from building the JSON or from the call become RET_ERROR, so the batch
            // moves on to the next record.
            result = CallWebSev.RET_ERROR;
            // java日志
            if (x.getMessage() != null) {
                Log.e("JCZ", x.getMessage());
            } else {
                Log.e("JCZ", "null");
            }
            // 全局日志
            MyLog.e("UploadCheckCarThread->uploadSingle()" + x.getMessage());
        } finally {
            params.clear();
        }
        return result;
    }

    /**
     * 生成车辆信息json
     *
     * @param checkId 核查编号
     * @return 车辆信息json
     */
    private String getJson(String checkId) {
        String json = "";
        // json转换类
        Gson gson = new Gson();
        // 车辆列表
        List<Map<String, String>> list = null;
        // 日志
        Log.d("JCZ", "get check car json,checkId:" + checkId);
        // The row is read and the database is closed before mapping; only the first match is used,
        // and carKind and color are passed through MyText.getBeforeStr with a space delimiter.
        try {
            ///////////////////////////////
            // 打开数据库
            openDatabase();
            // 获取核查数据
            list = db.query("T_CheckCar", null, "F_ID=?", new String[]{checkId}, null, null);
            // 关闭数据库
            closeDatabase();
            ///////////////////////////////
            // 判断是否找到核查数据
            if (list != null && list.size() > 0) {
                // checkPointId is filled from Settings.getCompanyId() rather than from a column,
                // while the F_IsAlarm and F_IsReader values are copied as strings.
                UploadCheckCarInfo check = new UploadCheckCarInfo();
                // 核查编号
                check.id = checkId;
                // 采集点编号
                check.checkPointId = Settings.getCompanyId();
                // 车主姓名
                check.hostName = list.get(0).get("F_HostName");
                // 车辆类型
                check.carKind = MyText.getBeforeStr(list.get(0).get("F_CarKind"), " ");
                // 车辆品牌
                check.brand = list.get(0).get("F_Brand");
                // 车辆颜色
                check.color = MyText.getBeforeStr(list.get(0).get("F_Color"), " ");
                // 号牌号码
                check.carCode = list.get(0).get("F_CarCode");
                // 发动机号
                check.engineCode = list.get(0).get("F_EngineCode");
                // 车架号
                check.frameCode = list.get(0).get("F_FrameCode");
                // 用户名
                check.userName = list.get(0).get("F_UserName");
                // 核查时间
                check.checkTime = list.get(0).get("F_CheckTime");
                // 终端类型
                check.terminalType = list.get(0).get("F_TerminalType");
                // 报警标志
                check.isAlarm = list.get(0).get("F_IsAlarm");
                // 读卡标志
                check.isReader = list.get(0).get("F_IsReader");
                // json
                json = gson.toJson(check);
                // 日志
                Log.d("JCZ", "json length:" + json.length());
            } else {
                // 日志
                Log.d("JCZ", "not found check car info, checkId:" + checkId);
            }
        } finally {
            // 关闭数据库
            closeDatabase();
            // Closing again covers an exception during the query or the mapping; the list is
            // cleared after its values have been copied.
            if (list != null) {
                // 释放资源
                list.clear();
            }
        }
        return json;
    }

    /**
     * 删除核查车辆
     *
     * @param checkId 核查编号
     * @return 是否成功
     */
    private boolean deleteCheckInfo(String checkId) {
        // 返回值
        boolean ret = false;
        // sql
        String sql = "DELETE FROM T_CheckCar WHERE F_ID='%s'";
        // 日志
        Log.d("JCZ", "delete check car,checkId:" + checkId);
        // 格式化sql
        sql = String.format(sql, checkId);
        // 日志
        Log.d("JCZ", "sql:" + sql);
        // The row is matched by checkId formatted into the SQL literal, and the database is closed
        // in finally even if execSQL throws.
        try {
            // 打开数据库
            openDatabase();
            // 执行sql
            ret = db.execSQL(sql);
            // 关闭数据库
            closeDatabase();
            if (ret) {
                // 日志
                Log.d("JCZ", "delete succeed,checkId:" + checkId);
            } else {
                // 日志
                Log.d("JCZ", "delete failed,checkId:" + checkId);
            }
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
        Log.d("JCZ", "open db:HDAblacklist/database/check_jcz.db3");
        // 关闭数据库
        closeDatabase();
        // 打开本地数据库
        db = MySqlite.getInstance("HDAblacklist/database/check_jcz.db3");
        // This database file differs from UploadCar's; db is left null when it is missing or fails
        // to open.
        if (db == null) {
            // 日志
            Log.e("JCZ", "not found db:HDAblacklist/database/check_jcz.db3");
        } else {
            if (!db.open()) {
                db = null;
                // 日志
                Log.e("JCZ", "failed to open db:HDAblacklist/database/check_jcz.db3");
            }
        }
    }

    /**
     * 关闭数据库
     */
    private void closeDatabase() {
        // db is set to null after closing, so the repeated calls in the finally blocks do nothing.
        if (db != null) {
            db.close();
            db = null;
            // 日志
            Log.d("JCZ", "close db:HDAblacklist/database/check_jcz.db3");
        }
    }
}
