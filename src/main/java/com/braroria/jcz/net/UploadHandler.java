/*
 * Turns upload results into notifications: a positive record count on STATE_UPLOAD_END, or a
 * notice for an error code on STATE_UPLOAD_ERROR.
 */
package com.braroria.jcz.net;

import android.os.Handler;
import android.os.Message;

import com.braroria.utils.MyMsg;

public class UploadHandler extends Handler
{
    @Override
    public void handleMessage(Message msg)
    {
        int errCode;

        switch(msg.what)
        {
            case UploadThread.STATE_UPLOAD_END:
                // msg.obj is parsed from its toString, so it may be a number or a numeric string;
                // a count of zero shows nothing.
                errCode=Integer.parseInt(msg.obj.toString());
                if(errCode>0)
                    MyMsg.uploadNotice("数据上传完毕","检查站自动上传","数据上传完毕,共上传"+msg.obj+"条记录");
                break;

            case UploadThread.STATE_UPLOAD_ERROR:
                // -3 shows no notice, and codes other than -1, -2, -3 and -9 are ignored.
                errCode=Integer.valueOf(msg.obj.toString().trim());
                if(errCode==-1)
                    MyMsg.uploadNotice("软件未注册","检查站自动上传","软件未注册");
                else if(errCode==-2)
                    MyMsg.uploadNotice("软件已停用","检查站自动上传","软件已停用");
                else if(errCode==-3)
                {
                    // 不提示
                }
                else if(errCode==-9)
                    MyMsg.uploadNotice("数据上传失败","检查站自动上传","数据上传失败");

                break;
        }
    }
}
