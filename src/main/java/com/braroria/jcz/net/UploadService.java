/*
 * Android service whose only job is to own one UploadThread: onCreate builds and starts it, and
 * onDestroy stops it and clears the reference.
 */
package com.braroria.jcz.net;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 上传服务：在主线程创建并启动上传线程，销毁时停止
 */
public class UploadService extends Service {

    /**
     * Static so other code can reach the running thread; it is null before onCreate and after
     * onDestroy.
     */
    public static UploadThread uploadThread;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        uploadThread = new UploadThread();
        uploadThread.start();
    }

    @Override
    public void onDestroy() {
        if (uploadThread != null) {
            uploadThread.stopUpload();
            uploadThread = null;
        }
        super.onDestroy();
    }
}
