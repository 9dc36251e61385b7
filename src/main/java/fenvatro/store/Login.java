/*
 * Shows a login form and signs the user in against the remote server, either automatically with a
 * saved token or by hand with typed credentials. Both paths post to the same login endpoint
 * through HttpSend and pass the shared handler. logintype records which path started the request,
 * so the handler knows whether to save the returned username and token. On success the handler
 * marks Global as logged in and replaces this screen with MainActivity. onCreate also starts
 * SoftUpdate's check, and a granted storage permission resumes its download dialog.
 */
package fenvatro.store;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity {
    String httpresult;
    Tool tool;
    private Global global;
    private TextView tmsg;
    private EditText eusername;
    private EditText epassword;
    private Button button;
    private String username;
    public boolean trylogin = false;
    /**
     * Set just before each request and read only when the reply arrives, so it reflects the most
     * recently started login.
     */
    public String logintype="";

    SoftUpdate updater;
    Message msg;
    //登陆处理句柄
    Handler handler = new Handler() {
        //重写handleMessage()方法，此方法在UI线程运行
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            // The reply text is read from the "value" key. It must be a JSON object with both
            // "result" and "msg", or getString throws and the catch branch runs, even when result
            // is "1".
            String val = data.getString("value");
            String action = data.getString("action");
            Log.i("TAG", "action:" + action);
            Log.i("TAG", "retturn val:" + val);
            try {
                JSONObject result_json = new JSONObject(val);

                String result = result_json.getString("result");
                String resmsg = result_json.getString("msg");
                Log.i("TAG", "handler login post result:" + result+"|");
                if (result.equals("1")){
                    // Only a manual login saves credentials, so the reply must then also carry
                    // "token" and "username". An automatic login keeps the token already stored.
                    if (logintype=="sd") {
                        String token = result_json.getString("token");
                        String username = result_json.getString("username");
                        Log.i("TAG", "username:" + username);
                        Log.i("TAG", "token length:" + token.length());
                        //保存用户名和令牌
                        global.save_userMes(username, token);
                    }
                    global.logined = true;
                    //跳转到首页
                    Intent intent = new Intent(Login.this, MainActivity.class);
                    startActivity(intent);
                    Login.this.finish();
                    Log.i("TAG", "到首页:");
                }else{
                    global.logined = false;
                    // A failed automatic login stays silent and leaves the form for the user,
                    // while a manual failure shows the server's msg in tmsg.
                    if (logintype=="auto"){
                        Log.i("TAG", "autologin failure:");
                    }else {
                        tmsg.setText(resmsg);
                    }
                }
            }catch (JSONException e){
                // An unparseable or incomplete reply drops the saved user data through
                // remove_userMes and still opens MainActivity.
                global.remove_userMes();
                Log.i("TAG", "catch "+e.toString());
                e.printStackTrace();
                System.out.println(e.toString());
                //跳转到首页
                Intent intent = new Intent(Login.this, MainActivity.class);
                startActivity(intent);
                Login.this.finish();

            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tool = new Tool();
        global = (Global) this.getApplication();
        //检查更新
        updater = new SoftUpdate(Login.this, Login.this, global, true);
        updater.Update();


        Map<String, String> user = global.get_userMes();
        String username = user.get("username");
        String token = user.get("token");
        // A missing username becomes "" so Uri.encode in autologin gets a non-null value.
        username = (username == null) ? "" : username;
        Log.i("TAG", "login");

        Log.i("TAG", "username" + username);
        Log.i("TAG", "show login form");
        //显示登陆界面
        setContentView(R.layout.activity_login);
        button = this.findViewById(R.id.button);
        eusername = this.findViewById(R.id.editusername);
        epassword = this.findViewById(R.id.editpwd);
        tmsg = this.findViewById(R.id.tmsg);
        // The form is laid out first so the handler can write to tmsg. Automatic login runs only
        // when a token is stored.
        if (token != null) autologin(username, token); //有保存的令牌时自动登陆
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i("TAG", "requestCode:"+requestCode);
        // Expects at least one permission in the result, and only request code 1 and the first
        // permission are examined.
        Log.i("TAG", "permissions:"+permissions[0]);
        switch (requestCode) {
            case 1:
                //grantResults是结果数组，不同的权限分别处理
                switch (permissions[0]) {
                    case Manifest.permission.READ_CONTACTS:

                        if (grantResults.length > 0) {
                            //选择了禁止或允许，暂不处理
                        }
                        break;
                    case Manifest.permission.CALL_PHONE:
                        if (grantResults.length > 0) {
                            //选择了禁止或允许，暂不处理
                        }

                        break;
                    // Only a granted storage permission has an effect, which is to resume
                    // SoftUpdate's download dialog; a denial is only logged.
                    case Manifest.permission.WRITE_EXTERNAL_STORAGE:

                        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            //选择了允许
                            Log.i("TAG", "allow:");
                            //调用下载函数
                            updater.showDownloadDialog();

                        } else {
                            //选择禁止
                            Log.i("TAG", "unallow:");
                        }

                        break;
                }
        }
    }
    //自动登录
    public void autologin(String username,String token){
        logintype="auto";
        // The saved token takes the password's place. Both values are percent-encoded so
        // characters such as & or = cannot split the form body.
        String data = "username=" + Uri.encode(username) + "&token="+ Uri.encode(token) +"&submit1=22&dxdl=&yzm=";
        Log.i("TAG", "data1 username="+username);
        HttpSend httpsend = new HttpSend(handler,"login");    //创建对象，传入消息处理句柄，这里的句柄在UI线程
        String url = global.getRemote()+"/postaja/login.aspx";  //请求服务器地址
        httpsend.Get(url,data,"POST");

        httpsend.Destory();
        Log.i("TAG", "data2 username="+username);
    }
    //登陆事件
    public void dianji(View view) {
        logintype="sd";

            // Both fields are trimmed, so surrounding spaces are never sent.
            String username = this.eusername.getText().toString().trim();
            String password = this.epassword.getText().toString().trim();
            String data = "username=" + Uri.encode(username) + "&password="+ Uri.encode(password) +"&submit1=22&dxdl=&yzm=";
            HttpSend httpsend = new HttpSend(handler,"login");    //创建对象，传入消息处理句柄，这里的句柄在UI线程
            String url = global.getRemote()+"/postaja/login.aspx";  //请求服务器地址
            httpsend.Get(url,data,"POST");

        httpsend.Destory();
            Log.i("TAG", "username=" + username);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
