/*
 * Hosts the signed-in web pages in a WebView and polls the server for payment alerts. onCreate
 * builds the home page URL from the saved username and token, loads it, and starts a background
 * loop that calls TiXing every 30 seconds. If building the URL throws, it opens Login instead.
 * Each poll's reply reaches the shared handler, which shows either a one-time session-timeout
 * dialog or a new-payment dialog with a sound. File chooser results are passed back to the page
 * through MyWebClient's callbacks, and onDestroy interrupts the polling thread.
 */
package fenvatro.store;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import java.net.URLEncoder;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    Tool tool;
    Global global;
    /**
     * Becomes 1 after the first timeout dialog so later polls that still report -1 do not stack
     * more dialogs. Nothing here resets it.
     */
    int alterlogin;
    /**
     * 创建视图容器对象
     */
    private WebView mWebView;
    /**
     * 上传文件的客户端
     */
    private MyWebClient mOpenFileWebChromeClient;
    /**
     * 选择文件  回调的标识码
     */
    private final static int READ_REQUEST_CODE = 0x2a;
    // 创建唯一的notify的ID
    private static final int NOTIFYID_1 = 1;
    private Notification notify1;
    private NotificationManager mNManager;
    //MediaPlayer 为播放音频
    MediaPlayer mediaPlayer;
    //收款提醒的查询线程，界面销毁时停止
    Thread txThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("TAG", "versionCode0----------:");
        super.onCreate(savedInstanceState);

        // Shown only briefly, because the last step of onCreate replaces it with the WebView built
        // in code.
        setContentView(R.layout.activity_main); //使用布局对象

        global = (Global) this.getApplication();
        Log.i("TAG", "versionCode1----------:");
        alterlogin=0;
        //实例化  上传文件的客户端
        mOpenFileWebChromeClient = new MyWebClient(this);

        // One player is created here and reused for every payment alert.
        mediaPlayer = MediaPlayer.create(this, R.raw.msg);
        mNManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);

        boolean logined=global.logined;
        Log.i("TAG", "3");

        //实例化WebView
        mWebView = new WebView(this); //这样初始化WebView，不需要在配置文件中配置父布局
        //启用宽视图适配屏幕大小
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);

        //启动js支持
        mWebView.getSettings().setJavaScriptEnabled(true);
        //设置WebChromeClient
        mWebView.setWebChromeClient(mOpenFileWebChromeClient);

        // Every link loads inside this same WebView, so the Back key can walk the page history.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false; //这里可以监听跳转事件
            }


        });



        try {
            Map<String, String> user = global.get_userMes();
            String username = user.get("username");
            String token = user.get("token");
            // URLEncoder.encode throws on null, so a missing stored username or token lands in the
            // catch and opens Login. In that case the polling thread is never started.
            username = URLEncoder.encode(username,"UTF-8"); //把中文转换成%形式
            token = URLEncoder.encode(token,"UTF-8"); //把中文转换成%形式

            // For example, user "a b" and token "x" give
            // ...?username=a+b&token=x&dxdl=2&yzm=&submit1=11, since URLEncoder turns spaces into
            // +.
            String url = global.getRemote()+"/m/home.aspx"+ "?username=" + username + "&token=" + token + "&dxdl=2&yzm=&submit1=11";

            Log.i("TAG",new Date()+""+global.getRemote()+"/m/home.aspx");
            //显示内容
            mWebView.loadUrl(url);
            txThread = new Thread(new MyThread());
            txThread.start();//启动新的线程
        } catch (Exception ex) {
            ex.printStackTrace();
            //跳出登陆窗口
            Log.i("TAG", "username is empty ");
            Intent intent = new Intent(MainActivity.this,Login.class);
            startActivity(intent);
            this.finish();
        }

        // Runs on both paths, so even after finish() the content view is the WebView.
        setContentView(mWebView); //把WebView显示到界面
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("TAG", "onActivityResult");
        // Either callback may be set. Each gets the chosen Uri, or null when the picker was
        // cancelled or returned no data.
        if (requestCode == 1) {
            if (mOpenFileWebChromeClient.mFilePathCallback != null) {
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                if (result != null) {
                    Log.i("TAG", "000000" + result);
                    mOpenFileWebChromeClient.mFilePathCallback.onReceiveValue(result);
                } else {
                    mOpenFileWebChromeClient.mFilePathCallback.onReceiveValue(null);
                }
            }

            if (mOpenFileWebChromeClient.mFilePathCallbacks != null) {
                Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
                if (result != null) {
                    Log.i("uri2", "555 " + result.toString());
                    mOpenFileWebChromeClient.mFilePathCallbacks.onReceiveValue(new Uri[]{result});
                } else {
                    mOpenFileWebChromeClient.mFilePathCallbacks.onReceiveValue(null);
                }
            }
            // Both are cleared after answering so each callback receives at most one result.
            mOpenFileWebChromeClient.mFilePathCallback = null;
            mOpenFileWebChromeClient.mFilePathCallbacks = null;
        }
    }
    //webview可以返回上级界面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //返回键：网页能后退则后退，否则关闭界面
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //每30秒向服务器查询一次提醒
    public class MyThread implements Runnable {
        public void run() {
            // Loops until interrupted. An interrupt during the 30000 ms sleep throws and ends run.
            // An interrupt during TiXing leaves the flag set, so the next sleep throws at once.
            while (true) {
                try {
                    TiXing();
                    Log.i("TAG", "MyThread:");
                    Thread.sleep(30000);
                } catch (InterruptedException e) {
                    return; //界面销毁时被中断，停止查询
                }
            }
        }
    }
    //提示收款等消息
    public void TiXing()
    {
        Log.i("TAG", "TiXing:");
        // Runs on the polling thread and only sends the request; the reply is handled later by
        // handler. The username is percent-encoded, so "a b" becomes "a%20b".
        global = (Global) this.getApplication();
        Map<String, String> user = global.get_userMes();
        String username = user.get("username");
        String data = "action=ddtx&username="+Uri.encode(username);
        HttpSend httpsend = new HttpSend(handler,"tx");    //创建对象，传入消息处理句柄，这里的句柄在UI线程
        String url = global.getRemote()+"/aja/odtx.aspx";  //提交地址
        httpsend.Get(url,data,"GET");
        httpsend.Destory();
    }
    //定义消息处理句柄，句柄定义在主函数中，便于全局引用
    Handler handler = new Handler() {
        //重写handleMessage()方法，此方法在UI线程运行
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            String val = data.getString("value");
            String action = data.getString("action");
            Log.i("TAG", "action:" + action);
            try {
                // The reply must hold r, key, msg and fkr. If any key is missing or the text is
                // not JSON, the exception is printed and no dialog appears.
                JSONObject result_json = new JSONObject(val);
                String r = result_json.getString("r");
                String key = result_json.getString("key");
                result_json.getString("msg");
                String fkr = result_json.getString("fkr");
                Log.i("TAG", "key:" + key + "|");
                Log.i("TAG", "bfid:" + fkr+"|");
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
                alertDialogBuilder.setIcon(android.R.drawable.ic_menu_edit);
                // The dialog shows at most once per activity, and its button opens Login without
                // finishing this screen.
                if (r.equals("-1") && alterlogin==0){
                    alterlogin=1;
                    //弹窗口提示
                    String msgout = "登陆超时，请重新登陆！";
                    Log.i("TAG", msgout + new Date().toString());
                    alertDialogBuilder.setTitle("登陆超时");
                    alertDialogBuilder.setMessage(msgout);
                    alertDialogBuilder.setPositiveButton("重新登陆", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            //跳出登陆窗口
                            Intent intent = new Intent(MainActivity.this,Login.class);
                            startActivity(intent);
                        }
                    });
                    alertDialogBuilder.show();
                }else if (key.equals("qdtx") && r.equals("1")){
                    // The sound toggles, so an alert that arrives while it is still playing pauses
                    // it instead of starting it again.
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    } else {
                        mediaPlayer.start();
                    }
                    String msgout = "你有新的收款(付款人："+fkr+")！";
                    alertDialogBuilder.setTitle("有新收款");
                    alertDialogBuilder.setMessage(msgout);
                    alertDialogBuilder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
                    alertDialogBuilder.show();//显示
                }
            } catch (JSONException e) {
                e.printStackTrace();
                System.out.println(e.toString());
            }
            data.clear();
        }
    };
    @Override
    protected void onDestroy() {
        // Interrupting ends MyThread's loop. txThread is null when onCreate fell back to Login.
        if (txThread != null) txThread.interrupt(); //停止收款提醒的查询
        super.onDestroy();
    }

    // 创建通知对象（未发送）
    public void myNotification(String strTitle,String strContent) {
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        Notification notification = new NotificationCompat.Builder(this)
                .setContentTitle(strTitle)
                .setContentText(strContent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_HIGH) // 设置该通知优先级
                .build();
    }
}
