/*
 * Sends every row of the T_CheckPerson table in check_jcz.db3 to the web service one at a time and
 * deletes each row the service accepts. upload() reads all row ids, uploadBatch() checks the
 * network and loops over them, uploadSingle() sends the payload built by getJson() through
 * CallWebSev, and deleteCheckInfo() removes the sent row. Every method shares the db field, which
 * openDatabase() and closeDatabase() open and drop around each query, so no handle stays open
 * between steps. The result is either a count of uploaded rows or a CallWebSev status code, parsed
 * to an int.
 */
package com.braroria.jcz.net;

import android.util.Log;

import com.google.gson.Gson;
import com.braroria.jcz.impls.Settings;
import com.braroria.jcz.models.UploadCheckPersonInfo;
import com.braroria.utils.MyApp;
import com.braroria.utils.MyDevice;
import com.braroria.utils.MyFile;
import com.braroria.utils.MyLog;
import com.braroria.utils.MySqlite;
import com.galnelia.utils.MyText;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kobjects.base64.Base64;

public class UploadCheckPerson
{
    /**
     * The one handle shared by every method; it is null whenever no database is open, so
     * closeDatabase() can be called any number of times.
     */
    private MySqlite db=null;
    private CallWebSev ws=null;
    /**
     * Read once in the constructor and sent with every request in uploadSingle().
     */
    private String deviceId,companyId;

    public UploadCheckPerson()
    {
        ws=new CallWebSev();
        deviceId=MyDevice.getDeviceId(MyApp.getAppContext());
        companyId=Settings.getCompanyId();
    }

    // 主上传方法
    public int upload()
    {
        // Stays RET_ERROR if anything before uploadBatch throws; for example, when the database
        // can't be opened, db stays null and the query below throws into the catch.
        String ret=CallWebSev.RET_ERROR;
        List<Map<String,String>> list=null;

        Log.d("JCZ","upload check person info...");
        try
        {
            openDatabase();
            // No filter is needed because uploaded rows are deleted, so any row still here is
            // pending; only F_ID is read, and the full row is fetched again per record in
            // getJson().
            list=db.query("T_CheckPerson",new String[] {"F_ID"},null,null,null,null);
            closeDatabase();

            ret=uploadBatch(list);
        }
        catch(Exception x)
        {
            Log.e("JCZ",x.getMessage());
            MyLog.e("UploadCheckPerson->upload()"+x.getMessage());
        }
        finally
        {
            // Runs again after the close inside the try, so the handle is also released when the
            // query or uploadBatch throws.
            closeDatabase();
            if(list!=null)
                list.clear();
        }
        // Every value ret can hold is a CallWebSev code or a decimal count, and it is parsed here
        // into the int result.
        return Integer.valueOf(ret);
    }


    // 批量上传
    private String uploadBatch(List<Map<String,String>> uploadList)
    {
        String ret;
        // A null or empty list returns RET_OK without touching the network.
        if(uploadList!=null&&uploadList.size()>0)
        {
            if(ws.connNet())
            {
                ret=CallWebSev.RET_ERROR;
                int uploadedCount=0;
                int uploadCount=uploadList.size();

                for(int i=0;i<uploadCount;i++)
                {
                    // Example: for 5 ids where 3 return RET_OK and 2 return RET_ERROR,
                    // uploadedCount ends at 3 and the method returns "3".
                    ret=uploadSingle(uploadList.get(i).get("F_ID"));
                    if(ret.equals(CallWebSev.RET_OK))
                        uploadedCount++;
                    else if(ret.equals(CallWebSev.RET_NOREG)||ret.equals(CallWebSev.RET_DISABLE))
                        break; // 若软件未注册或被停用，则不继续上传
                }
                // ret holds the last record's result. Only an unregistered or disabled answer is
                // passed through; any other last result is replaced by the success count, so
                // ordinary failures show only as a smaller count.
                if((!ret.equals(CallWebSev.RET_NOREG))&&(!ret.equals(CallWebSev.RET_DISABLE)))
                {
                    ret=String.valueOf(uploadedCount);
                    Log.d("JCZ",String.format("upload check person finished(%s/%s)",uploadedCount,uploadCount));
                }
            }
            else
                ret=CallWebSev.RET_NONET; // 当前网络不可用
        }
        else
            ret=CallWebSev.RET_OK; // 无上传记录

        return ret;
    }


    // 单个上传
    private String uploadSingle(String checkId)
    {
        String ret;
        Map<String,String> params=new HashMap<String,String>();

        Log.d("JCZ","upload check person info,checkId:"+checkId);
        try
        {
            params.put("companyId",companyId);
            params.put("deviceId",deviceId);
            // getJson returns an empty string when the id has no row, and that empty payload is
            // still sent.
            params.put("checkPersonJson",getJson(checkId));

            ret=ws.call("uploadCheckPerson",params);
            if(ret.equals(CallWebSev.RET_OK))
            {
                // The row is deleted only after the service reports RET_OK, so a failed record
                // stays in the table and is tried again on the next upload().
                deleteCheckInfo(checkId);
                Log.d("JCZ","upload check person info succeed,checkId:"+checkId);
            }
            else
                Log.d("JCZ","failed to upload check person info,checkId:"+checkId);
        }
        catch(Exception x)
        {
            // Any exception, including one thrown by getJson, counts as an ordinary failure, so
            // the batch loop goes on with the next id.
            ret=CallWebSev.RET_ERROR;
            if(x.getMessage()!=null)
                Log.e("JCZ",x.getMessage());
            else
                Log.e("JCZ","null");
            MyLog.e("UploadCheckPersonThread->uploadSingle()"+x.getMessage());
        }
        finally
        {
            params.clear();
        }
        return ret;
    }


    // 取json
    private String getJson(String checkId) throws IOException
    {
        String json="";
        Gson gson=new Gson();
        List<Map<String,String>> list=null;
        UploadCheckPersonInfo checkInfo;
        String photoFile;

        Log.d("JCZ","get check car json,checkId:"+checkId);
        try
        {
            openDatabase();
            list=db.query("T_CheckPerson",null,"F_ID=?",new String[]{checkId},null,null);
            closeDatabase();

            if(list!=null&&list.size()>0)
            {
                checkInfo=new UploadCheckPersonInfo();

                checkInfo.id=checkId;
                // checkPointId is filled from the company id, the same value sent as the companyId
                // parameter.
                checkInfo.checkPointId=Settings.getCompanyId();
                checkInfo.cardId=list.get(0).get("F_CardId");
                checkInfo.name=list.get(0).get("F_Name");
                // sex and nation keep only what MyText.getBeforeStr returns for a space separator.
                checkInfo.sex=MyText.getBeforeStr(list.get(0).get("F_Sex")," ");
                // The Chinese year, month and day marks are removed and every other character is
                // kept; a null F_Birthday throws here and the record fails in uploadSingle().
                checkInfo.birthday=list.get(0).get("F_Birthday").replace("年","").replace("月","").replace("日","");
                checkInfo.nation=MyText.getBeforeStr(list.get(0).get("F_Nation")," ");
                checkInfo.address=list.get(0).get("F_Address");
                checkInfo.userName=list.get(0).get("F_UserName");
                checkInfo.checkTime=list.get(0).get("F_CheckTime");
                checkInfo.terminalType=list.get(0).get("F_TerminalType");
                checkInfo.isAlarm=list.get(0).get("F_IsAlarm");
                checkInfo.isReader=list.get(0).get("F_IsReader");

                // The photo is looked up in a folder named by the first 8 characters of
                // F_CheckTime and a file named by the card id. A null checkTime, or one shorter
                // than 8 characters, throws here.
                photoFile=MyFile.getSDPath()+"HDJCZ/photo/"+
                        checkInfo.checkTime.substring(0,8)+"/"+checkInfo.cardId+".jpg";

                // A missing photo does not stop the upload; the record is then sent without photo
                // being assigned.
                if(MyFile.isExistFile(photoFile))
                    checkInfo.photo=Base64.encode(MyFile.readFile(photoFile));

                json=gson.toJson(checkInfo);
                Log.d("JCZ","json length:"+json.length());
            }
            else
                Log.d("JCZ","not found check car info, checkId:"+checkId);
        }
        finally
        {
            // Releases the handle when the query throws, since the close inside the try is skipped
            // then.
            closeDatabase();
            if(list!=null)
                list.clear();
        }
        return json;
    }


    // 删除上传数据
    private boolean deleteCheckInfo(String checkId)
    {
        boolean ret;
        // 转义单引号，防止SQL注入
        String sql=String.format("DELETE FROM T_CheckPerson WHERE F_ID='%s'",
                checkId==null?null:checkId.replace("'","''"));

        Log.d("JCZ","delete check person,checkId:"+checkId);
        Log.d("JCZ","sql:"+sql);
        try
        {
            openDatabase();
            // If this returns false the row stays and is sent again on the next upload().
            ret=db.execSQL(sql);
            closeDatabase();
            if(ret)
                Log.d("JCZ","delete succeed,checkId:"+checkId);
            else
                Log.d("JCZ","delete failed,checkId:"+checkId);
        }
        finally
        {
            closeDatabase();
        }
        return ret;
    }


    // 打开数据库
    private void openDatabase()
    {
        Log.d("JCZ","open db:HDAblacklist/database/check_jcz.db3");

        // Closing first means a repeated open never leaves an earlier handle behind.
        closeDatabase();
        db=MySqlite.getInstance("HDAblacklist/database/check_jcz.db3");
        if(db==null)
            Log.e("JCZ","not found db:HDAblacklist/database/check_jcz.db3");
        else  if(!db.open())
        {
            // Clearing db on a failed open makes the caller's next db call throw, which the
            // caller's catch handles.
            db=null;
            Log.e("JCZ","failed to open db:HDAblacklist/database/check_jcz.db3");
        }
    }


    // 关闭数据库
    private void closeDatabase()
    {
        if(db!=null)
        {
            db.close();
            db=null;

            Log.d("JCZ","close db:HDAblacklist/database/check_jcz.db3");
        }
    }
}
