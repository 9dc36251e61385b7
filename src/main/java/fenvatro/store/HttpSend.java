/*
 * Runs one HTTP request per Get call on a new background thread and hands the result to the
 * Handler given at construction, as a Message whose Bundle holds "value" (the response body) and
 * "action" (the tag given to the constructor). For GET the data is appended to the URL after "?",
 * and for POST it is written as a form body. Any IOException leaves "value" as "", and a message
 * is still sent. Destory only logs and does not stop a running request.
 */
package fenvatro.store;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 向服务器发送请求，在后台线程中执行，结果以 Message 交给传入的 Handler：
 * Bundle 中 "value" 为返回内容（请求失败时为 ""），"action" 为构造时传入的标识
 */
public class HttpSend {
    private Handler handler;
    private String action;

    public HttpSend(Handler _handler, String _action) {
        handler = _handler;
        action = _action;
    }

    //发送请求：GET 时 data 为查询串，POST 时为表单内容
    public void Get(final String _url, final String _data, final String _method) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String value = "";
                try {
                    // The comparison is case-sensitive, so only exactly "POST" takes the body path
                    // and any other method is sent with the data in the query string. A null
                    // _method throws a NullPointerException that the IOException catch does not
                    // handle, so the thread ends and no message is sent.
                    boolean post = _method.equals("POST");
                    HttpURLConnection conn = (HttpURLConnection) new URL(post ? _url : _url + "?" + _data).openConnection();
                    conn.setRequestMethod(_method);
                    // A connect or read timeout of 10 s throws an IOException, so a slow server
                    // yields "".
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    if (post) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        OutputStream os = conn.getOutputStream();
                        os.write(_data.getBytes("UTF-8"));
                        os.close();
                    }
                    // HttpURLConnection throws here for error statuses such as 404 or 500, so
                    // those responses also yield "" rather than their body.
                    InputStream is = conn.getInputStream();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] buf = new byte[1024];
                    int numread;
                    while ((numread = is.read(buf)) > 0) {
                        bos.write(buf, 0, numread);
                    }
                    is.close();
                    // The body is decoded as UTF-8 whatever charset the server declares.
                    value = bos.toString("UTF-8");
                } catch (IOException e) {
                    Log.i("TAG", "HttpSend " + action + ":" + e.toString());
                }
                Log.i("TAG", "HttpSend " + action + " value length:" + value.length());
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("value", value);
                data.putString("action", action);
                msg.setData(data);
                // sendMessage queues the message on the Handler's Looper, so the Handler runs on
                // that thread and not on this worker.
                handler.sendMessage(msg);
            }
        }).start();
    }

    //请求已交给后台线程，结果仍会送回 handler
    public void Destory() {
        Log.i("TAG", "HttpSend Destory:" + action);
    }
}
