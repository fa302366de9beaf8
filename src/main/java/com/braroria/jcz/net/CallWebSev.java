/*
 * Wraps SOAP 1.1 calls to a .NET web service through ksoap2. The endpoint URL is built from the
 * upload IP and port in Settings, once in the constructor and again in connNet(). Callers that
 * check the network before calling therefore pick up changed settings. call() sends string
 * parameters and returns the first property of the reply as text, which callers compare with the
 * RET_ string codes.
 */
package com.braroria.jcz.net;

import android.util.Log;

import com.braroria.jcz.impls.Settings;
import com.braroria.utils.MyApp;
import com.galnelia.utils.MyNet;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class CallWebSev {
    // 链接地址
    private String url;
    // 命名空间
    private final String NAME_SPACE = "HDTY.PDA.JCZ.WebService";
    // 超时时间
    private final int NET_TIMEOUT = 20;
    // 返回值-成功
    public static final String RET_OK = "0";
    // 返回值-未注册
    public static final String RET_NOREG = "-1";
    // 返回值-未启用
    public static final String RET_DISABLE = "-2";
    // 返回值-网络不通
    public static final String RET_NONET = "-3";
    // 返回值-异常
    public static final String RET_ERROR = "-9";

    /**
     * 构造函数
     */
    public CallWebSev() {
        url = String.format("http://%s:%s/JCZServiceEx.asmx", Settings.getUploadIP(), Settings.getUploadPort());
    }

    /**
     * 检查网络链接
     *
     * @return 网络是否可用
     */
    public boolean connNet() {
        url = String.format("http://%s:%s/JCZServiceEx.asmx", Settings.getUploadIP(), Settings.getUploadPort());
        // NET_TIMEOUT is passed here unchanged, while call() multiplies it by 1000 for the HTTP
        // transport timeout in milliseconds.
        return MyNet.checkNet(MyApp.getAppContext(), NET_TIMEOUT);
    }

    /**
     * 调用方法
     *
     * @param methodName 方法名
     * @param params     参数
     * @return webservice调用返回值
     */
    public String call(String methodName, Map<String, String> params) throws IOException, XmlPullParserException {
        // 返回值
        String result = "";
        // 日志
        Log.d("JCZ", String.format("call webservice:%s/%s", url, methodName));
        try {
            // webservice对象
            Log.d("JCZ", "set webservice params...");
            SoapObject rpc = new SoapObject(NAME_SPACE, methodName);
            // Null or empty params send the method with no arguments; otherwise properties are
            // added in the map's key iteration order.
            if (params != null && params.size() > 0) {
                // 设置参数
                Set<String> keys = params.keySet();
                for (String key : keys) {
                    rpc.addProperty(key, params.get(key));
                    // 日志
                    Log.d("JCZ", "param:" + key);
                }
            }
            // 设置参数
            Log.d("JCZ", "set webservice envelope...");
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // 设置请求体
            envelope.headerOut = null;
            envelope.bodyOut = rpc;
            // 设置是否调用的是.Net开发的WebService
            envelope.dotNet = true;
            envelope.setOutputSoapObject(rpc);
            // WebService通信实体类
            HttpTransportSE me = new HttpTransportSE(url, NET_TIMEOUT * 1000);
            // 调用方法
            Log.d("JCZ", "call webservice...");
            // The SOAP action is the namespace and method name joined by a slash; IO and XML parse
            // errors propagate to the caller, and the result is the first property of the response
            // body as a string.
            me.call(NAME_SPACE + "/" + methodName, envelope);
            // 返回值
            result = ((SoapObject) envelope.bodyIn).getProperty(0).toString();
            // 日志
            Log.d("JCZ", "webservice result:" + result);
        } finally {
        }
        return result;
    }
}
