/*
 * Uploads locally collected car records to the web service one at a time. upload() reads the IDs
 * of T_JCZ_CJCAR rows whose F_ISUPLOAD is "0", and uploadBatch() passes each ID to uploadSingle().
 * uploadSingle() builds a JSON record with up to four Base64 photos in getJson() and sends it to
 * the "uploadCar" method. A car is marked as uploaded, with its upload time, only after the
 * service answers RET_OK. The single db field is opened and closed around each database step, so
 * it is closed before every network call.
 */
package com.braroria.jcz.net;

import android.util.Log;

import com.google.gson.Gson;
import com.braroria.jcz.impls.Settings;
import com.braroria.jcz.models.UploadCarInfo;
import com.braroria.utils.MyApp;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyDevice;
import com.braroria.utils.MyFile;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySqlite;
import com.galnelia.utils.MyText;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.kobjects.base64.Base64;

/**
 * 上传车辆
 */
public class UploadCar {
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
    public UploadCar() {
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
        // The result is the number of cars uploaded or a negative CallWebSev code; for example, 3
        // successes out of 5 return 3, and an empty queue returns 0 (RET_OK).
        try {
            ///////////////////////////////
            // 打开数据库
            openDatabase();
            // 获取等待上传的车辆列表
            list = db.query("T_JCZ_CJCAR", new String[]{"F_CARID"}, "F_ISUPLOAD=?", new String[]{"0"}, null, null);
            // 关闭数据库
            closeDatabase();
            ///////////////////////////////
            // 上传
            ret = uploadBatch(list);
            ///////////////////////////////
        } catch (Exception x) {
            // Reaching this block leaves ret at RET_ERROR, so upload() returns -9; errors inside
            // single uploads are caught in uploadSingle and do not land here.
            x.printStackTrace();
            // 全局日志
            MyLog.e("UploadCar->upload()" + x.getMessage());
        } finally {
            // 关闭数据库
            closeDatabase();
            // The finally block closes the database again in case the query threw while it was
            // still open.
            if (list != null) {
                // 释放资源
                list.clear();
            }
        }
        // Integer.valueOf parses the string code or count, so uploadBatch must always return a
        // numeric string.
        return Integer.valueOf(ret);
    }

    /**
     * 逐个上传车辆
     *
     * @param uploadList 车辆列表
     * @return 上传结果
     */
    private String uploadBatch(List<Map<String, String>> uploadList) {
        // An empty or null list returns RET_OK without touching the network, and no network
        // returns RET_NONET; otherwise the result is the success count as text, or RET_NOREG or
        // RET_DISABLE when the loop stopped on one.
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
                // Cars are sent in query order; RET_ERROR or any other failure skips that car and
                // moves on, and only not-registered or disabled replies stop the batch.
                for (int i = 0; i < uploadCount; i++) {
                    // 上传
                    ret = uploadSingle(uploadList.get(i).get("F_CARID"));
                    if (ret.equals(CallWebSev.RET_OK)) {
                        // 成功
                        uploadedCount++;
                    } else if (ret.equals(CallWebSev.RET_NOREG) || ret.equals(CallWebSev.RET_DISABLE)) {
                        // 未注册或未启用
                        break;
                    }
                }
                // Only the last result is checked: replies OK, ERROR, OK give "2", and a break on
                // RET_NOREG after one success still returns "-1". Zero successes give "0", the
                // same string as RET_OK.
                if (!ret.equals(CallWebSev.RET_NOREG) && !ret.equals(CallWebSev.RET_DISABLE)) {
                    // 返回值
                    ret = String.valueOf(uploadedCount);
                    // 日志
                    Log.d("JCZ", String.format("upload car finished(%s/%s)", uploadedCount, uploadCount));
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
     * @param carId 车辆编号
     * @return 上传结果
     */
    private String uploadSingle(String carId) {
        // 返回值
        String result = "";
        // web参数
        Map<String, String> params = new HashMap<String, String>();
        // 日志
        Log.d("JCZ", "upload car info,carId:" + carId);
        // The parameters are the company and device IDs captured in the constructor plus the car
        // JSON; when the row is missing, getJson returns an empty string, which is still sent.
        try {
            // 单位编号
            params.put("companyId", companyId);
            // 设备编号
            params.put("deviceId", deviceId);
            // 车辆信息json
            params.put("carJson", getJson(carId));
            // 返回结果
            result = ws.call("uploadCar", params);
            // Only an exact RET_OK marks the row as uploaded; any other reply leaves F_ISUPLOAD at
            // "0", so the car is queued again on the next upload().
            if (result.equals(CallWebSev.RET_OK)) {
                // 标记为已上传
                toHistory(carId);
                // 日志
                Log.d("JCZ", "upload car info succeed,carId:" + carId);
            } else {
                // 日志
                Log.d("JCZ", "failed to upload car info,carId:" + carId);
            }
        } catch (Exception x) {
            // Exceptions from building the JSON or from the call become RET_ERROR, so uploadBatch
            // carries on with the next car.
            result = CallWebSev.RET_ERROR;
            // java日志
            if (x.getMessage() != null) {
                Log.e("JCZ", x.getMessage());
            } else {
                Log.e("JCZ", "null");
            }
            // 全局日志
            MyLog.e("UploadCar->uploadSingle()" + x.getMessage());
        } finally {
            params.clear();
        }
        return result;
    }

    /**
     * 生成车辆信息json
     *
     * @param carId 车辆编号
     * @return 车辆信息json
     */
    private String getJson(String carId) {
        String json = "";
        // json转换类
        Gson gson = new Gson();
        // 车辆列表
        List<Map<String, String>> list = null;
        // 日志
        Log.d("JCZ", "get car json,carId:" + carId);
        // The full row is read and the database is closed before the mapping and photo reads;
        // several coded columns are passed through MyText.getBeforeStr with a space delimiter.
        try {
            ///////////////////////////////
            // 打开数据库
            openDatabase();
            // 获取车辆信息
            list = db.query("T_JCZ_CJCAR", null, "F_CARID=?", new String[]{carId}, null, null);
            // 关闭数据库
            closeDatabase();
            ///////////////////////////////
            // 判断是否找到车辆信息
            if (list != null && list.size() > 0) {
                // Only the first matching row is used. companyId is read from Settings at this
                // point rather than taken from the constructor's field. The photo folder is "20"
                // plus characters 12 to 17 of carId, so characters "abcdef" give folder
                // "20abcdef"; a carId shorter than 18 characters makes substring throw.
                UploadCarInfo car = new UploadCarInfo();
                // 车辆编号
                car.carId = carId;
                // 单位编号
                car.companyId = Settings.getCompanyId();
                // 号牌种类
                car.plateType = MyText.getBeforeStr(list.get(0).get("F_HPZL"), " ");
                // 车辆类型
                car.carType = MyText.getBeforeStr(list.get(0).get("F_CARKIND"), " ");
                // 车辆品牌
                car.brand = list.get(0).get("F_BRAND");
                // 车辆颜色
                car.color = MyText.getBeforeStr(list.get(0).get("F_COLOR"), " ");
                // 号牌号码
                car.carNumber = list.get(0).get("F_CARCODE");
                // 发动机号
                car.engineId = list.get(0).get("F_ENGINECODE");
                // 车架号
                car.vin = list.get(0).get("F_FRAMECODE");
                // 使用性质
                car.useNature = MyText.getBeforeStr(list.get(0).get("F_SYXZ"), " ");
                // 机主
                car.owner = list.get(0).get("F_HOSTNAME");
                // 车辆属性
                car.carProperty = list.get(0).get("F_CARPROPERTY");
                // 采集点
                car.checkPointId = list.get(0).get("F_CHECKPOINTID");
                // 警员姓名
                car.policeName = list.get(0).get("F_ADDPERSONNAME");
                // 警员ID
                car.policeId = list.get(0).get("F_INPUTPERSON");
                // 采集时间
                car.addTime = list.get(0).get("F_INPUTTIME");
                // 操作者ID
                car.operateId = list.get(0).get("F_OPEPERSON");
                // 操作时间
                car.operateTime = list.get(0).get("F_OPETIME");
                // 终端类型
                car.terminalType = list.get(0).get("F_COLLECTION_TYPE");
                // 终端编号
                car.deviceNum = list.get(0).get("F_ZDNUMBER");
                // 照片目录
                String photoDir = String.format("%s%s20%s/", MyFile.getSDPath(), "HDJCZ/photo/", carId.substring(12, 18));
                // 照片1
                car.photo1 = readPhoto(photoDir, carId, 1);
                // 照片2
                car.photo2 = readPhoto(photoDir, carId, 2);
                // 照片3
                car.photo3 = readPhoto(photoDir, carId, 3);
                // 照片4
                car.photo4 = readPhoto(photoDir, carId, 4);
                // json
                json = gson.toJson(car);
                // 日志
                Log.d("JCZ", "json length:" + json.length());
            } else {
                // 日志
                Log.d("JCZ", "not found car info, carId:" + carId);
            }
        } finally {
            // 关闭数据库
            closeDatabase();
            // Closing again covers an exception thrown by the query or the mapping; the list is
            // cleared only after its values have been copied into the record.
            if (list != null) {
                // 释放资源
                list.clear();
            }
        }
        return json;
    }

    /**
     * 将车辆标记为已上传
     *
     * @param carId 车辆编号
     * @return 是否成功
     */
    private boolean toHistory(String carId) {
        // 返回值
        boolean ret = false;
        // sql
        String sql = "UPDATE T_JCZ_CJCAR SET F_ISUPLOAD='1',F_UPLOADTIME='%s' WHERE F_CARID='%s'";
        // 日志
        Log.d("JCZ", "to history car,carId:" + carId);
        // 格式化sql
        sql = String.format(sql, MyDateTime.getNowShort(true), carId);
        // 日志
        Log.d("JCZ", "sql:" + sql);
        // F_UPLOADTIME is set from MyDateTime.getNowShort(true), and the row is matched by carId
        // formatted into the SQL literal; the boolean result is only logged by the caller's flow.
        try {
            // 打开数据库
            openDatabase();
            // 执行sql
            ret = db.execSQL(sql);
            // 关闭数据库
            closeDatabase();
            if (ret) {
                // 日志
                Log.d("JCZ", "to history succeed,carId:" + carId);
            } else {
                // 日志
                Log.d("JCZ", "to history failed,carId:" + carId);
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
        Log.d("JCZ", "open db:HDJCZ/database/jcz/jcz.db3");
        // 关闭数据库
        closeDatabase();
        // 打开本地数据库
        db = MySqlite.getInstance("HDJCZ/database/jcz/jcz.db3");
        // closeDatabase runs first so that an earlier handle is released; db is left null when
        // jcz.db3 is missing or fails to open.
        if (db == null) {
            // 日志
            Log.e("JCZ", "not found db:HDJCZ/database/jcz/jcz.db3");
        } else {
            if (!db.open()) {
                db = null;
                // 日志
                Log.e("JCZ", "failed to open db:HDJCZ/database/jcz/jcz.db3");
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
            Log.d("JCZ", "close db:HDJCZ/database/jcz/jcz.db3");
        }
    }

    /**
     * 读取图像文件保存为字符串
     *
     * @param photoDir 图像目录
     * @param carId    车辆编号
     * @param index    图像序号
     * @return Base64字符串
     */
    private String readPhoto(String photoDir, String carId, int index) {
        // Files are named photoDir + carId + "z" + index + ".jpg", so index 2 gives <carId>z2.jpg;
        // Locale.ENGLISH keeps the digit ASCII. A missing file returns an empty string, which the
        // JSON carries as that photo.
        String photo = "";
        // 图像文件名
        String photoFile = String.format(Locale.ENGLISH, "%s%sz%d.jpg", photoDir, carId, index);
        // 日志
        Log.d("JCZ", "reade photo:" + photoFile);
        if (MyFile.isExistFile(photoFile)) {
            // 读取图像文件
            byte[] bytePhoto = MyFile.readFile(photoFile);
            // 转换为Base64字符串
            photo = Base64.encode(bytePhoto);
        } else {
            // 日志
            Log.d("JCZ", "not found photo:" + photoFile);
        }
        return photo;
    }
}
