/*
 * Uploads goods records from T_JCZ_CJARTICLE in jcz.db3 whose F_ISUPLOAD is 0, one at a time, then
 * marks each accepted record as uploaded rather than deleting it. upload() collects the pending
 * article ids, uploadBatch() checks the network and loops over them, uploadSingle() sends
 * getJson()'s payload to the uploadArticle call, and toHistory() sets the flag and an upload time.
 * getJson() adds four photo fields per record through readPhoto(). The shared db field is opened
 * and closed around every query, so each step works on a fresh handle.
 */
package com.braroria.jcz.net;

import android.util.Log;

import com.google.gson.Gson;
import com.braroria.jcz.impls.Settings;
import com.braroria.jcz.models.UploadGoodsInfo;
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

public class UploadGoods
{
    /**
     * At most one open handle, shared by every method; it is null whenever the database is closed.
     */
    private MySqlite db=null;
    private CallWebSev ws=null;
    /**
     * Captured once at construction and sent with every request.
     */
    private String deviceId,companyId;

    public UploadGoods()
    {
        ws=new CallWebSev();
        deviceId=MyDevice.getDeviceId(MyApp.getAppContext());
        companyId=Settings.getCompanyId();
    }

    // 主上传方法
    public int upload()
    {
        String ret=CallWebSev.RET_ERROR;
        List<Map<String,String>> list=null;

        Log.d("JCZ","upload goods info...");
        try
        {
            openDatabase();
            // Only rows with F_ISUPLOAD 0 are pending; toHistory sets the flag to 1, which keeps
            // sent records out of later runs.
            list=db.query("T_JCZ_CJARTICLE",new String[] {"F_ARTICLEID"},"F_ISUPLOAD=?",new String[] {"0"},null,null);
            closeDatabase();

            ret=uploadBatch(list);
        }
        catch(Exception x)
        {
            Log.e("JCZ",x.getMessage());
            MyLog.e("UploadGoods->upload()"+x.getMessage());
        }
        finally
        {
            // Also closes the handle when the query or uploadBatch throws.
            closeDatabase();
            if(list!=null)
                list.clear();
        }
        // ret is either a CallWebSev code or a decimal count, parsed here into the int result.
        return Integer.valueOf(ret);
    }


    // 批量上传
    private String uploadBatch(List<Map<String,String>> uploadList)
    {
        String ret;
        // A null or empty list returns RET_OK without checking the network.
        if(uploadList!=null&&uploadList.size()>0)
        {
            if(ws.connNet())
            {
                ret=CallWebSev.RET_ERROR;
                int uploadedCount=0;
                int uploadCount=uploadList.size();
                for(int i=0;i<uploadCount;i++)
                {
                    // Example: with 4 pending ids, if the first returns RET_OK and the second
                    // RET_NOREG, the loop stops, the last two are never tried, and RET_NOREG is
                    // returned instead of the count.
                    ret=uploadSingle(uploadList.get(i).get("F_ARTICLEID"));
                    if(ret.equals(CallWebSev.RET_OK))
                        uploadedCount++;
                    else if(ret.equals(CallWebSev.RET_NOREG)||ret.equals(CallWebSev.RET_DISABLE))
                        break; // 若软件未注册或被停用，则不继续上传
                }

                // Any last result other than unregistered or disabled is replaced by the success
                // count, so ordinary failures only lower the count.
                if((!ret.equals(CallWebSev.RET_NOREG))&&(!ret.equals(CallWebSev.RET_DISABLE)))
                {
                    ret=String.valueOf(uploadedCount);
                    Log.d("JCZ",String.format("upload goods finished(%s/%s)",uploadedCount,uploadCount));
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
    private String uploadSingle(String goodsId)
    {
        String ret;
        Map<String,String> params=new HashMap<String,String>();

        Log.d("JCZ","upload goods info,goodsId:"+goodsId);
        try
        {
            params.put("companyId",companyId);
            params.put("deviceId",deviceId);
            // getJson throws when goodsId is null or shorter than 18 characters; the catch below
            // turns that into RET_ERROR.
            params.put("goodsJson",getJson(goodsId));

            ret=ws.call("uploadArticle",params);
            if(ret.equals(CallWebSev.RET_OK))
            {
                // The record is marked only after RET_OK, so a failed record keeps flag 0 and is
                // picked up again on the next upload().
                toHistory(goodsId);
                Log.d("JCZ","upload goods info succeed,goodsId:"+goodsId);
            }
            else
                Log.d("JCZ","failed to upload goods info,goodsId:"+goodsId);
        }
        catch(Exception x)
        {
            // Any exception counts as an ordinary failure, so the batch goes on with the next id.
            ret=CallWebSev.RET_ERROR;
            if(x.getMessage()!=null)
                Log.e("JCZ",x.getMessage());
            else
                Log.e("JCZ","null");
            MyLog.e("UploadGoods->uploadSingle()"+x.getMessage());
        }
        finally
        {
            params.clear();
        }
        return ret;
    }


    // 取json
    private String getJson(String goodsId)
    {
        String json="";
        Gson gson=new Gson();
        List<Map<String,String>> list=null;
        UploadGoodsInfo goodsInfo;
        String photoDir;

        Log.d("JCZ","get goods json,goodsId:"+goodsId);
        try
        {
            openDatabase();
            list=db.query("T_JCZ_CJARTICLE",null,"F_ARTICLEID=?",new String[]{goodsId},null,null);
            closeDatabase();

            if(list!=null&&list.size()>0)
            {
                goodsInfo=new UploadGoodsInfo();

                goodsInfo.articleId=goodsId;
                // companyId comes from the settings, while checkPointId is taken from the row
                // itself.
                goodsInfo.companyId=Settings.getCompanyId();
                goodsInfo.carId=list.get(0).get("F_CARID");
                // The type and unit fields keep only what MyText.getBeforeStr returns for a space
                // separator.
                goodsInfo.articleType=MyText.getBeforeStr(list.get(0).get("F_ARTICLETYPE")," ");
                goodsInfo.drugType=MyText.getBeforeStr(list.get(0).get("F_DRUGTYPE")," ");
                goodsInfo.memo=list.get(0).get("F_DISCRIBE");
                goodsInfo.number=list.get(0).get("F_NUM");
                goodsInfo.unit=MyText.getBeforeStr(list.get(0).get("F_UNIT")," ");
                goodsInfo.checkPointId=list.get(0).get("F_CHECKPOINTID");
                goodsInfo.policeName=list.get(0).get("F_ADDPERSONNAME");
                goodsInfo.policeId=list.get(0).get("F_INPUTPERSON");
                goodsInfo.addTime=list.get(0).get("F_INPUTTIME");
                goodsInfo.operateId=list.get(0).get("F_OPEPERSON");
                goodsInfo.operateTime=list.get(0).get("F_OPETIME");
                goodsInfo.terminalType=list.get(0).get("F_COLLECTION_TYPE");
                goodsInfo.deviceNum=list.get(0).get("F_ZDNUMBER");

                // The folder is "20" followed by the six characters at positions 12 to 17 of the
                // article id, under HDJCZ/photo on the SD path; an id whose characters 12 to 17
                // are "abcdef" gives the folder "20abcdef/".
                photoDir=String.format("%s%s20%s/",MyFile.getSDPath(),"HDJCZ/photo/",goodsId.substring(12,18));
                // The four slots are filled independently, so any missing file only empties its
                // own field.
                goodsInfo.photo1=readPhoto(photoDir, goodsId,1);
                goodsInfo.photo2=readPhoto(photoDir, goodsId,2);
                goodsInfo.photo3=readPhoto(photoDir, goodsId,3);
                goodsInfo.photo4=readPhoto(photoDir, goodsId,4);

                json=gson.toJson(goodsInfo);
                Log.d("JCZ","json length:"+json.length());
            }
            else
                Log.d("JCZ","not found goods info, goodsId:"+goodsId);
        }
        finally
        {
            // Runs even when the query throws, since the close inside the try is skipped then.
            closeDatabase();
            if(list!=null)
                list.clear();
        }
        return json;
    }


    // 转入历史库
    private boolean toHistory(String goodsId)
    {
        boolean ret;
        // 转义单引号，防止SQL注入
        String sql=String.format("UPDATE T_JCZ_CJARTICLE SET F_ISUPLOAD='1',F_UPLOADTIME='%s' WHERE F_ARTICLEID='%s'",
                MyDateTime.getNowShort(true),goodsId==null?null:goodsId.replace("'","''"));

        Log.d("JCZ","to history goods,goodsId:"+goodsId);
        Log.d("JCZ","sql:"+sql);
        try
        {
            openDatabase();
            // If this returns false the flag stays 0 and the record is sent again on a later run.
            ret=db.execSQL(sql);
            closeDatabase();
            if(ret)
                Log.d("JCZ","to history succeed,goodsId:"+goodsId);
            else
                Log.d("JCZ","to history failed,goodsId:"+goodsId);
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
        Log.d("JCZ","open db:HDJCZ/database/jcz/jcz.db3");

        // Closing first means a repeated open never leaves an earlier handle behind.
        closeDatabase();
        db=MySqlite.getInstance("HDJCZ/database/jcz/jcz.db3");
        if(db==null)
            Log.e("JCZ","not found db:HDJCZ/database/jcz/jcz.db3");
        else if(!db.open())
        {
            // Clearing db on a failed open makes the caller's next db call throw, which its catch
            // handles.
            db=null;
            Log.e("JCZ","failed to open db:HDJCZ/database/jcz/jcz.db3");
        }
    }


    // 关闭数据库
    private void closeDatabase()
    {
        if(db!=null)
        {
            db.close();
            db=null;

            Log.d("JCZ","close db:HDJCZ/database/jcz/jcz.db3");
        }
    }


    // 读照片
    private String readPhoto(String photoDir,String goodsId,int index)
    {
        // The file name is the id, "z", the index and ".jpg", so index 2 looks for <id>z2.jpg in
        // photoDir; Locale.ENGLISH keeps the digit in ASCII.
        String photoFile=String.format(Locale.ENGLISH,"%s%sz%d.jpg",photoDir,goodsId,index);
        String photo=null;

        Log.d("JCZ","reade photo:"+photoFile);
        if(MyFile.isExistFile(photoFile))
            photo=Base64.encode(MyFile.readFile(photoFile));
        else
        {
            // An empty string rather than null, so Gson, which skips null fields by default, still
            // writes the field with an empty value.
            photo="";
            Log.d("JCZ","not found photo:"+photoFile);
        }

        return photo;
    }
}
