/*
 * Uploads locally collected person records to a web service and marks each one as uploaded.
 * upload() reads the ids of rows in T_JCZ_CJPERSON whose F_ISUPLOAD is "0". uploadBatch() sends
 * them one at a time through uploadSingle(), which builds a JSON body with getJson() from the row
 * fields plus a Base64 photo from readPhoto(). On a RET_OK reply, toHistory() sets that row's
 * F_ISUPLOAD to "1". Each database step opens the shared db field, runs one statement and closes
 * it again, so no handle stays open across web requests.
 */
package com.braroria.jcz.net;

import android.util.Log;

import com.google.gson.Gson;
import com.braroria.jcz.impls.Settings;
import com.braroria.jcz.models.UploadPersonInfo;
import com.braroria.utils.MyApp;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyDevice;
import com.braroria.utils.MyFile;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySqlite;
import com.galnelia.utils.MyText;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kobjects.base64.Base64;

/**
 * 上传人员信息
 *
 */
public class UploadPerson {
    /**
     * Holds the one open database handle, and is null whenever no statement is running, because
     * openDatabase() and closeDatabase() bracket each query.
     */
    private MySqlite db = null;
    private CallWebSev ws = null;
    private String deviceId;
    private String companyId;

    /**
     * Device and company ids are read once here and sent with every record this instance uploads.
     */
    public UploadPerson() {
        ws = new CallWebSev();
        deviceId = MyDevice.getDeviceId(MyApp.getAppContext());
        companyId = Settings.getCompanyId();
    }

    /**
     * 上传数据（上传成功的记录标记为已上传）
     *
     * @return： * n >= 0 成功上传记录数 -1、-2 上传出错 -3 网络连接错误 -9 未捕捉异常
     */
    public int upload() {
        // Starts as RET_ERROR so that any exception before uploadBatch() returns still yields that
        // code, which is then parsed into the int result.
        String ret = CallWebSev.RET_ERROR;
        List<Map<String, String>> list = null;

        Log.d("JCZ", "upload person info...");

        try {
            openDatabase();
            list = db.query("T_JCZ_CJPERSON", new String[]{"F_PERSONID"}, "F_ISUPLOAD=?", new String[]{"0"}, null, null);
            // Closed straight after the query because the later steps reopen the same field for
            // each record; if openDatabase() left db null, the query throws NullPointerException
            // and is caught below.
            closeDatabase();
            ret = uploadBatch(list);
        } catch (Exception x) {
            if (x.getMessage() != null) {
                Log.e("JCZ", x.getMessage());
            } else {
                Log.e("JCZ", "null");
            }
            MyLog.e("UploadPerson->upload()" + x.getMessage());
        } finally {
            // closeDatabase() checks for null, so calling it again after the normal close is
            // harmless, and it also covers the exception path.
            closeDatabase();
            if (list != null) {
                list.clear();
            }
        }
        // The string result is parsed as a decimal integer, so a batch count of "3" becomes 3.
        return Integer.valueOf(ret);
    }

    /**
     * 批量上传,成功上传几条返回几
     *
     * @param uploadList
     * @return： * n != 0 成功上传记录数 0 没有上传记录 -1、-2 上传出错(中止) -3 网络连接错误
     */
    private String uploadBatch(List<Map<String, String>> uploadList) {
        String ret;
        // A null or empty list means nothing is pending, and it is reported as RET_OK rather than
        // as a count.
        if (uploadList != null && uploadList.size() > 0) {
            if (ws.connNet()) {
                ret = CallWebSev.RET_ERROR;
                int uploadedCount = 0;
                int uploadCount = uploadList.size();
                // Records go up one by one, and a plain failure only skips that record; for
                // example, 5 pending with 1 failing gives "4".
                for (int i = 0; i < uploadCount; i++) {
                    ret = uploadSingle(uploadList.get(i).get("F_PERSONID"));
                    if (ret.equals(CallWebSev.RET_OK)) {
                        uploadedCount++;
                    } else {
                        // RET_NOREG or RET_DISABLE stops the loop at once and leaves every
                        // remaining record pending.
                        if (ret.equals(CallWebSev.RET_NOREG) || ret.equals(CallWebSev.RET_DISABLE)) {
                            break;
                        }
                    }
                }
                // After a stop on RET_NOREG or RET_DISABLE, that code is returned; otherwise the
                // result is the success count, even when the last record failed.
                if (!ret.equals(CallWebSev.RET_NOREG) && !ret.equals(CallWebSev.RET_DISABLE)) {
                    ret = String.valueOf(uploadedCount);
                    Log.d("JCZ",
                            String.format("upload person finished(%s/%s)", uploadedCount, uploadCount));
                }
            } else {
                // Without network nothing is attempted, and every record stays at F_ISUPLOAD 0 for
                // the next run.
                ret = CallWebSev.RET_NONET;
            }
        } else {
            ret = CallWebSev.RET_OK;
        }
        return ret;
    }

    /**
     * 上传单条
     *
     * @param personId：personId
     * @return * 0 成功 -1 服务器连接出错 -2 上传数据出错 -3 网络连接出错 -4 生成Json出错  -9 未捕捉异常
     */
    private String uploadSingle(String personId) {
        Map<String, String> params = new HashMap<>();
        String ret;

        Log.d("JCZ", "upload person info,personId:" + personId);

        try {
            params.put("companyId", companyId);
            params.put("deviceId", deviceId);
            // getJson() returns an empty string when the row is missing, and that empty body is
            // still sent.
            params.put("personJson", getJson(personId));

            //返回结果可能是异常信息0,-1,-2,-3,-4(-3:网络连接出错 -4:生成Json出错)
            ret = ws.call("uploadPerson", params);
            if (ret.equals(CallWebSev.RET_OK)) {
                // Only a RET_OK reply marks the row; any other reply leaves it pending, so a later
                // run sends it again.
                toHistory(personId);
                Log.d("JCZ", "upload person info succeed,personId:" + personId);
            } else {
                Log.d("JCZ", "failed to upload personId info,personId:" + personId);
            }
        } catch (Exception x) {
            // Any exception here is reported as RET_ERROR and the batch counts the record as
            // failed, including one thrown by toHistory() after the server has already accepted
            // the record.
            ret = CallWebSev.RET_ERROR;
            if (x.getMessage() != null) {
                Log.e("JCZ", x.getMessage());
            } else {
                Log.e("JCZ", "null");
            }
            MyLog.e("UploadPerson->uploadSingle()" + x.getMessage());
        } finally {
            params.clear();
        }

        return ret;
    }

    /**
     * 生成Json
     *
     * @param personId：personId
     * @return：空字符串(未找到人员信息)
     */
    private String getJson(String personId) {
        String json = "";
        Gson gson = new Gson();
        List<Map<String, String>> list = null;

        Log.d("JCZ", "get personId json,personId:" + personId);

        try {
            openDatabase();
            // Selects every column; only the first matching row is used.
            list = db.query("T_JCZ_CJPERSON", null, "F_PERSONID=?", new String[]{personId}, null, null);
            closeDatabase();
            if (list != null && list.size() > 0) {
                UploadPersonInfo personInfo = new UploadPersonInfo();
                personInfo.personId = personId;
                personInfo.companyId = companyId;
                personInfo.carId = list.get(0).get("F_CARID");
                // Type, sex and nation are passed through MyText.getBeforeStr with a space
                // separator, while the other fields are copied exactly as stored.
                personInfo.personType = MyText.getBeforeStr(list.get(0).get("F_PERSONTYPE"), " ");
                personInfo.name = list.get(0).get("F_NAME");
                personInfo.bName = list.get(0).get("F_BNAME");
                personInfo.sex = MyText.getBeforeStr(list.get(0).get("F_SEX"), " ");
                personInfo.birthday = list.get(0).get("F_BIRTHDAY");
                personInfo.nation = MyText.getBeforeStr(list.get(0).get("F_NATION"), " ");
                personInfo.cardId = list.get(0).get("F_CARDID");
                personInfo.homeRegion = list.get(0).get("F_HOMEREGION");
                personInfo.homeAddress = list.get(0).get("F_HOMEADDRESS");
                personInfo.nowAddress = list.get(0).get("F_NOWADDRESS");
                personInfo.tel = list.get(0).get("F_LINKTEL");
                personInfo.workPlace = list.get(0).get("F_FWCS");
                personInfo.bodyMemo = list.get(0).get("F_TMDIS");
                personInfo.checkPointId = list.get(0).get("F_CHECKPOINTID");
                personInfo.policeName = list.get(0).get("F_ADDPERSONNAME");
                personInfo.policeId = list.get(0).get("F_INPUTPERSON");
                personInfo.addTime = list.get(0).get("F_INPUTTIME");
                personInfo.operateId = list.get(0).get("F_OPEPERSON");
                personInfo.operateTime = list.get(0).get("F_OPETIME");
                personInfo.terminalType = list.get(0).get("F_COLLECTION_TYPE");
                personInfo.deviceNum = list.get(0).get("F_ZDNUMBER");
                // The photo comes from the SD card, not the database, and is an empty string when
                // the file is absent.
                personInfo.photo = readPhoto(personId);
                json = gson.toJson(personInfo);

                Log.d("JCZ", "json length:" + json.length());
            } else {
                Log.d("JCZ", "not found person info, personId:" + personId);
            }
        } finally {
            // Closing again here releases the handle if building the object threw; the exception
            // itself still propagates to uploadSingle().
            closeDatabase();
            if (list != null) {
                list.clear();
            }
        }
        return json;
    }

    /**
     * 转历史
     *
     * @param personId：personId
     * @return
     */
    private boolean toHistory(String personId) {
        boolean ret;

        //上传成功后，更新记录标志
        String safeId = personId == null ? null : personId.replace("'", "''");
        String sql = String.format("UPDATE T_JCZ_CJPERSON SET F_ISUPLOAD='1',F_UPLOADTIME='%s' WHERE F_PERSONID='%s'", MyDateTime.getNowShort(true), safeId);
        Log.d("JCZ", "to history person,personId:" + personId);
        Log.d("JCZ", "sql:" + sql);
        try {
            openDatabase();
            // uploadSingle() ignores this return value, so a false result is only logged and the
            // record still counts as uploaded.
            ret = db.execSQL(sql);
            closeDatabase();

            if (ret) {
                Log.d("JCZ", "to history succeed,personId:" + personId);
            } else {
                Log.d("JCZ", "to history failed,personId:" + personId);
            }
        } finally {
            closeDatabase();
        }

        return ret;
    }

    /**
     * 打开数据库
     */
    private void openDatabase() {
        Log.d("JCZ", "open db:HDJCZ/database/jcz/jcz.db3");

        // Any handle left open is closed first, so the field is never overwritten while a
        // connection is still open.
        closeDatabase();
        db = MySqlite.getInstance("HDJCZ/database/jcz/jcz.db3");
        if (db == null) {
            Log.e("JCZ", "not found db:HDJCZ/database/jcz/jcz.db3");
        } else {
            // On a failed open db is set to null, so the caller's next db call throws and lands in
            // its exception handling.
            if (!db.open()) {
                db = null;
                Log.e("JCZ", "failed to open db:HDJCZ/database/jcz/jcz.db3");
            }
        }
    }

    /**
     * 关闭数据库
     */
    private void closeDatabase() {
        if (db != null) {
            db.close();
            db = null;
            Log.d("JCZ", "close db:HDJCZ/database/jcz/jcz.db3");
        }
    }

    /**
     * 读取照片
     *
     * @param personId：personId
     * @return
     */
    private String readPhoto(String personId) {
        // The folder is "20" followed by characters 12 to 17 of personId, under HDJCZ/photo/; for
        // example, an id with ABCDEF there gives HDJCZ/photo/20ABCDEF/<id>.jpg, and an id shorter
        // than 18 characters makes substring throw.
        String photoFile = String.format("%s%s20%s/%s.jpg", MyFile.getSDPath(), "HDJCZ/photo/", personId.substring(12, 18), personId);

        Log.d("JCZ", "reade photo:" + photoFile);

        String photo;
        if (MyFile.isExistFile(photoFile)) {
            // The whole file is read into memory and Base64-encoded into the JSON string.
            photo = Base64.encode(MyFile.readFile(photoFile));
        } else {
            Log.d("JCZ", "not found photo:" + photoFile);
            photo = "";
        }

        return photo;
    }
}
