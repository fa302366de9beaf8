/*
 * Runs device activation on a background thread and reports progress to a Handler. It sends a
 * begin message first and then one message that maps the CallWebSev result code to a STATE_
 * constant.
 */
package com.braroria.jcz.net;

import android.os.Handler;

public class ActivateThread extends Thread {
    // 激活-开始
    public static final int STATE_ACTIVATE_BEGING = 1;
    // 激活-成功
    public static final int STATE_ACTIVATE_OK = 0;
    // 激活-失败(未注册)
    public static final int STATE_ACTIVATE_NOREG = -1;
    // 激活-失败(异常)
    public static final int STATE_ACTIVATE_ERROR = -2;
    // 激活-失败(网络异常)
    public static final int STATE_ACTIVATE_NONET = -3;

    // 消息句柄
    private Handler handler = null;

    /**
     * 构造函数
     *
     * @param handler 消息句柄
     */
    public ActivateThread(Handler handler) {
        // The handler may be null; activation still runs, but no messages are sent.
        this.handler = handler;
    }

    /**
     * run
     */
    @Override
    public void run() {
        // 激活
        Activate activate = null;
        try {
            activate = new Activate();
            // 开始
            sendMessage(STATE_ACTIVATE_BEGING, null);
            // 激活
            String ret = activate.activate();
            // RET_OK, RET_NOREG and RET_NONET each get their own state, and any other code,
            // including RET_ERROR, becomes STATE_ACTIVATE_ERROR.
            if (ret.equals(CallWebSev.RET_OK)) {
                // 成功
                sendMessage(STATE_ACTIVATE_OK, null);
            } else if (ret.equals(CallWebSev.RET_NOREG)) {
                // 未注册
                sendMessage(STATE_ACTIVATE_NOREG, null);
            } else if (ret.equals(CallWebSev.RET_NONET)) {
                // 网络异常
                sendMessage(STATE_ACTIVATE_NONET, null);
            } else {
                // 异常
                sendMessage(STATE_ACTIVATE_ERROR, null);
            }
        } finally {
        }
    }

    /**
     * 发送消息
     *
     * @param what 状态
     * @param obj  参数
     */
    private void sendMessage(int what, Object obj) {
        // 判断消息句柄是否有效
        if (handler != null) {
            // obtainMessage fills in what and obj, and sendToTarget queues the message on the
            // handler's thread.
            handler.obtainMessage(what, obj).sendToTarget();
        }
    }
}
