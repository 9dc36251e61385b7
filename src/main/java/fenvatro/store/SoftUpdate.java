/*
 * Checks a remote server for a newer app build and, if one is offered, downloads the APK to
 * external storage and hands it to the system installer. Update sends an HttpSend request whose
 * reply arrives at mHandler, where handleMessage parses the JSON into str_appname and str_downurl,
 * compares versions and shows the notice dialog. Choosing to update opens the progress dialog and
 * starts a worker thread running download, which posts "download" progress messages and one
 * "downloadfinish" message to the same handler; installApk runs from there. progress,
 * cancelUpdate, mSavePath and the two server strings are the state shared between the worker
 * thread and the handler.
 */
package fenvatro.store;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 软件更新安装类
 ***/
public class SoftUpdate {
    /**
     * mContext serves dialogs, toasts, the package manager and FileProvider; the activity field is
     * read only by the download thread's permission check and request.
     */
    private Context mContext;
    private Activity activity;

    // 自动检查更新时，已是最新版本不提示
    private boolean autocheck;
    /**
     * Supplies the server base URL through getRemote when Update builds the request.
     */
    private Global global;

    // 服务器返回的安装包名和下载地址
    private String str_appname;
    /**
     * str_appname is also the file name under mSavePath, so download and installApk build the same
     * path from it; both strings stay null until a checkversion reply is parsed.
     */
    private String str_downurl;
    /* 下载中 */
    private static final int DOWNLOAD = 1;
    /* 下载结束 */
    private static final int DOWNLOAD_FINISH = 2;
    /**
     * Assigned in showDownloadDialog, which runs before the worker thread starts, so the handler's
     * progress updates have a bar to write to.
     */
    private ProgressBar mProgress;
    private Dialog mDownloadDialog;
    /* 进度值 */
    private int progress;
    /**
     * Set on the UI thread by the cancel button and read by the download loop after each chunk;
     * ending the loop this way skips the finish message, so no install follows a cancel.
     */
    private boolean cancelUpdate = false;
    /**
     * Set by download and read again by installApk to locate the saved APK.
     */
    private String mSavePath;

    public SoftUpdate(Context context, Activity _activity,Global _global,
                      boolean _autocheck) {
        super();
        this.activity = _activity;
        this.mContext = context;
        this.autocheck = _autocheck;
        this.global=_global;
    }

    
    /**
     * The "checkversion" tag given to HttpSend is the action string handleMessage branches on, so
     * the reply is handled later on the handler; here only exceptions thrown while starting the
     * request are caught and logged.
     */
    public void Update() {
        Log.i("TAG", "Update0:");
        try {
            Log.i("TAG", "Updatea:");
            HttpSend httpsend =new HttpSend(mHandler, "checkversion");
            httpsend.Get(global.getRemote()+"/getaja/getthings.aspx", "action=checkversion","GET");

        } catch (Exception e) {
            Log.i("TAG", "Exception:"+e.getMessage());
        }

    }

    /**
     * Returns 0 when the package is not found, which makes any positive server version count as
     * newer.
     */
    private int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            // 获取软件版本号，对应AndroidManifest.xml下android:versionCode
            versionCode = context.getPackageManager().getPackageInfo(
                    "fenvatro.store", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /*
     *
     * 弹出对话框通知用户更新程序
     *
     * 弹出对话框的步骤：
     *  1.创建alertDialog的builder.
     *  2.要给builder设置属性, 对话框的内容,样式,按钮
     *  3.通过builder 创建一个对话框
     *  4.对话框show()出来
     */
    private void showNoticeDialog() {
        // 构造对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("软件更新");
        builder.setMessage("检测到新版本，立即更新吗");
        // 设置更新按钮
        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // 显示下载对话框
                showDownloadDialog();
            }
        });
        // 设置稍后更新按钮
        builder.setNegativeButton("稍后更新",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // Only the update button moves on to downloading; the later button just dismisses and
        // changes no state.
        Dialog noticeDialog = builder.create();
        noticeDialog.show();
    }

    /**
     * 显示更新进度条
     */
    public void showDownloadDialog() {
        // 构造软件下载对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("正在更新");
        // 给下载对话框增加进度条
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        // The inflated layout must contain update_progress, which becomes mProgress for the
        // handler's "download" messages.
        View v = inflater.inflate(R.layout.soft_update, null);
        mProgress = v.findViewById(R.id.update_progress);
        builder.setView(v);
        // 取消更新
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // 设置取消状态
                cancelUpdate = true;
            }
        });

        // The dialog is created and shown before downloadApk starts the worker, so mDownloadDialog
        // exists when the thread dismisses it.
        mDownloadDialog = builder.create();
        mDownloadDialog.show();
        // 下载文件
        downloadApk();
    }

    /**
     * 下载apk文件
     */
    public void downloadApk() {
        // 启动新线程下载软件
        new downloadApkThread().start();
    }


    /**
     * 下载文件线程
     *
     */
    private class downloadApkThread extends Thread {
        @Override
        public void run() {
            // Without write permission the thread only requests it and downloads nothing; the
            // dialog is dismissed in both branches, and nothing here resumes the download after
            // the user grants access.
            if (ActivityCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]
                        {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                Log.i("TAG", "!permission:" + Environment.getExternalStorageState());
            } else {
                Log.i("TAG", "=permission:" + Environment.getExternalStorageState());
                download();
            }
            // 取消下载对话框显示
            mDownloadDialog.dismiss();
        }
    }

    /**
     * Static alternative that queues the file with the system DownloadManager instead of the
     * manual thread; it uses none of the instance state, and returns without queuing anything if
     * building the request from the URL throws.
     */
    public static void downloadApk_del(Context context, String downLoadUrl, String description, String infoName) {
        DownloadManager.Request request;
        try {
            request = new DownloadManager.Request(Uri.parse(downLoadUrl));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        request.setTitle(infoName);
        request.setDescription(description);

        request.allowScanningByMediaScanner();//让媒体扫描器扫描下载的文件
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);//显示下载通知
        request.setDestinationInExternalPublicDir("/storage/sdcard0/Download", infoName);//文件存储的路径,文件夹和文件名

        Context appContext = context.getApplicationContext();
        DownloadManager dManager = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
        dManager.enqueue(request);//下载任务添加进下载队列
    }


    /**
     * Uses the same request code 1 as the download thread; the answer arrives at the activity's
     * onRequestPermissionsResult, not here.
     */
    public void verifyStoragePermissions(Activity activity) {
        //检测是否有写的权限
        int permission =
                ActivityCompat.checkSelfPermission(activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // 没有写的权限，去申请写的权限，会弹出对话框
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * Runs on the worker thread and proceeds only when external storage is mounted; a
     * MalformedURLException or IOException is printed and no finish message is sent, so no install
     * starts.
     */
    public void download() {
        try {
            //SD卡是否可操作
            if (Environment.getExternalStorageState().equals(Environment
                    .MEDIA_MOUNTED)) {
                String sdpath = Environment.getExternalStorageDirectory() + "/";
                mSavePath = sdpath + "download/";
                Log.i("TAG", "mSavePath:" + mSavePath + "");
                Log.i("TAG", "str_downurl:" + str_downurl + "");
                Log.i("TAG", "str_appname:" + str_appname + "");
                URL url = new URL(str_downurl);
                // 创建连接
                HttpURLConnection conn = (HttpURLConnection)
                        url.openConnection();
                conn.connect();
                //获取文件大小
                int length = conn.getContentLength();
                // 获取输入流
                InputStream is = conn.getInputStream();
                //获取到文件夹
                File file = new File(mSavePath);
                // 判断文件目录是否存在
                if (!file.exists()) {
                    Log.i("TAG", "no exist:" + mSavePath + "");
                    // mkdir creates only the last folder of the path.
                    file.mkdir();
                }
                File apkFile = new File(mSavePath, str_appname);
                FileOutputStream fos = new FileOutputStream(apkFile);
                // Example: after 512000 of 1024000 bytes, progress is (512000 / 1024000f) * 100 =
                // 50; the float cast keeps the fraction, which integer division would drop to 0
                // until the end.
                int count = 0;
                // 缓存
                byte[] buf = new byte[1024];
                // 写入到文件中
                do {
                    // read returns -1 at end of stream; a progress message is posted before the
                    // check, then numread <= 0 posts "downloadfinish" and breaks before anything
                    // is written.
                    int numread = is.read(buf);
                    count += numread;
                    // 计算进度条位置
                    progress = (int) (((float) count / length) * 100);
                    // 更新进度
                    Message msg = new Message();
                    // Each message gets its own Bundle because the handler reads it later on
                    // another thread.
                    Bundle data = new Bundle();
                    data.putString("value", "");
                    data.putString("action", "download");
                    msg.setData(data);
                    mHandler.sendMessage(msg);

                    if (numread <= 0) {
                        // 下载完成通知安装
                        Message msg2 = new Message();
                        data = new Bundle(); //上一条 "download" 消息还在用 data
                        data.putString("value", "");
                        data.putString("action", "downloadfinish");
                        msg2.setData(data);
                        mHandler.sendMessage(msg2);
                        break;
                    }
                    fos.write(buf, 0, numread);
                } while (!cancelUpdate);
                //点击取消就停止下载

                fos.close();
                // The streams are closed only when the loop ends normally.
                is.close();
            } else {
                //没有sd卡

                Log.i("TAG", "no exist:");
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 处理各个消息
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String val, action;
            // Both start at 0, so if the reply lacks "version" or fails to parse, getversion stays
            // 0, no dialog appears, and a manual check reports the app as current.
            double versionCode = 0, getversion = 0;

            Bundle data = msg.getData();
            val = data.getString("value");
            action = data.getString("action");
            Log.i("TAG", "action:" + action + "");
            if (action == "checkversion") {
                // 比较本地版本号和服务器返回的版本号
                versionCode = getVersionCode(mContext);
                Log.i("TAG", "versionCode:" + versionCode + "");
                try {
                    JSONObject result_json = new JSONObject(val);
                    str_appname = result_json.getString("appname");
                    // Example: server version 3.0 against a local versionCode of 2 gives 3.0 > 2,
                    // so the notice dialog opens; equal values do not.
                    getversion = result_json.getDouble("version");
                    str_downurl = result_json.getString("downloadurl");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i("TAG", "getversion:" + getversion + "");
                boolean needupdate = false;
                if (getversion > versionCode) needupdate = true;
                if (needupdate) {
                    // 显示提示对话框
                    showNoticeDialog();
                } else {
                    // The up-to-date toast is shown only for a manual check, when autocheck is
                    // false.
                    if (!autocheck)
                        Toast.makeText(mContext, "已经是最新版本", Toast.LENGTH_LONG).show();
                }

            } else if (action == "download") {
                // 设置进度条
                mProgress.setProgress(progress);

            } else if (action == "downloadfinish") {
                // 安装文件
                installApk();
            }
        }
    };

    /**
     * 安装APK文件
     * 通过FileProvider生成文件Uri，调用系统安装器安装
     */
    private void installApk() {
        Log.i("TAG", "installApk:");
        // Rebuilds the same path download wrote to, and returns quietly if the file is absent.
        File apkfile = new File(mSavePath, str_appname);
        if (!apkfile.exists()) {
            Log.i("TAG", "exists no:");
            return;
        }


        Intent i1 = new Intent(Intent.ACTION_VIEW);
        // getUriForFile throws IllegalArgumentException unless a FileProvider is registered under
        // this authority with a path covering the download folder.
        Uri uri = FileProvider.getUriForFile(mContext, mContext.getApplicationContext()
                .getPackageName() + ".provider", apkfile);

        i1.setDataAndType(uri, "application/vnd.android.package-archive");

        // The installer reads the APK through the content URI, so it needs this read grant.
        i1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.startActivity(i1);
        Log.i("TAG", "installApk2:");

    }

}
