/*
 * Runs the background upload loop. Each cycle sleeps for the configured interval, then calls the
 * car, person, goods, car-check and person-check uploaders in that order and adds up the records
 * they report. Progress is posted as messages to an UploadHandler, and a completed cycle also
 * sends the COM.HDTY.BC.UPLOAD broadcast. stopUpload() clears the volatile flag, and the loop
 * exits once the current sleep and cycle finish.
 */
package com.braroria.jcz.net;

import android.content.Intent;
import android.util.Log;

import com.braroria.jcz.impls.Settings;
import com.braroria.utils.MyApp;
import com.braroria.utils.MyLog;

/**
 * 上传
 *
 */
public class UploadThread extends Thread {
    //错误类型
    public static final int STATE_UPLOAD_ERROR = -1;// 伪类型，上传数据出错
    //正常类型
    public static final int STATE_SEVICE_START = 1;     // 服务启动
    public static final int STATE_SEVICE_STOP = 2;      // 服务停止
    public static final int STATE_UPLOAD_BEGING = 3;    // 开始
    /**
     * STATE_UPLOAD_ERROR messages carry the negative uploader code as obj, and STATE_UPLOAD_END
     * messages carry the cycle's record total.
     */
    public static final int STATE_UPLOAD_END = 4;       // 结束

    /**
     * volatile so that the write made in stopUpload() from another thread is seen by the loop in
     * run().
     */
    private volatile boolean isRun;
    private UploadHandler handler;
    private UploadCar car;
    private UploadPerson person;
    private UploadGoods goods;
    private UploadCheckCar checkCar;
    private UploadCheckPerson checkPerson;

    public UploadThread() {
        isRun = true;
        car = new UploadCar();
        person = new UploadPerson();
        goods = new UploadGoods();
        checkCar = new UploadCheckCar();
        checkPerson = new UploadCheckPerson();
        handler = new UploadHandler();
    }

    public void run() {
        int ret;
        int totalSize = 0;

        sendMessage(STATE_SEVICE_START, null);
        while (isRun) {
            // A false return means uploading is switched off, so the whole cycle is skipped and
            // isRun is checked again after the sleep.
            if (sleepThread()) {
                totalSize = 0;

                sendMessage(STATE_UPLOAD_BEGING, null);

                //车辆上传
                ret = car.upload();
                if (ret < 0) {
                    // continue skips the remaining uploaders as well as the end message and
                    // broadcast; for example, a negative code from car.upload() leaves person
                    // records waiting for the next cycle.
                    sendMessage(STATE_UPLOAD_ERROR, ret);
                    continue;
                } else if (ret > 0) {
                    totalSize += ret;
                }

                //人员上传
                ret = person.upload();
                if (ret < 0) {
                    sendMessage(STATE_UPLOAD_ERROR, ret);
                    continue;
                } else if (ret > 0) {
                    totalSize += ret;
                }

                //物品上传
                ret = goods.upload();
                if (ret < 0) {
                    sendMessage(STATE_UPLOAD_ERROR, ret);
                    continue;
                } else if (ret > 0) {
                    totalSize += ret;
                }

                //网上车辆核查信息上传
                ret = checkCar.upload();
                if (ret < 0) {
                    sendMessage(STATE_UPLOAD_ERROR, ret);
                    continue;
                } else if (ret > 0) {
                    totalSize += ret;
                }

                //网上人员核查信息上传
                ret = checkPerson.upload();
                if (ret < 0) {
                    sendMessage(STATE_UPLOAD_ERROR, ret);
                    continue;
                } else if (ret > 0) {
                    totalSize += ret;
                }

                // 上传结束
                sendMessage(STATE_UPLOAD_END, totalSize);
                sendEndBroadcast();
            }
        }

        // The uploaders are dropped only after the loop ends, so stopUpload() never cuts a cycle
        // short.
        car = null;
        goods = null;
        person = null;
        checkCar = null;
        checkPerson = null;
        sendMessage(STATE_SEVICE_STOP, null);
    }

    public void stopUpload() {
        isRun = false;
    }

    /**
     * 休眠N秒(时间设置)
     *
     * @return：true(上传开启状态)，false(上传未开启)
     */
    private boolean sleepThread() {
        boolean ret = true;

        try {
            //获取等待时间
            int interval = Settings.getUploadInterval();
            // An interval of 0 or less disables uploading but still sleeps 10 seconds, so the loop
            // does not spin.
            if (interval <= 0) {
                interval = 10;
                ret = false;
            }

            // Seconds are converted to milliseconds, so 30 gives 30000 ms; an interrupt ends the
            // sleep early and is only logged, leaving ret unchanged.
            Thread.sleep(interval * 1000);
        } catch (InterruptedException x) {
            Log.e("JCZ", x.getMessage());
            MyLog.e("UploadThread->sleep()" + x.getMessage());
        }
        return ret;
    }

    /**
     * 发送消息
     *
     * @param state：状态
     * @param obj：其他参数
     */
    private void sendMessage(int state, Object obj) {
        if (handler != null) {
            // obtainMessage places state in the message's what field and the extra value in its
            // obj field.
            handler.obtainMessage(state, obj).sendToTarget();
        }
    }

    /**
     * 发送上传结束广播
     */
    private void sendEndBroadcast() {
        Intent intent = new Intent("COM.HDTY.BC.UPLOAD");
        MyApp.getAppContext().sendBroadcast(intent);
    }
}
