/*
 * Bridges a page's file input to the system content picker by storing the WebView callback and
 * starting a GET_CONTENT activity. The result handler then delivers the chosen URIs to
 * mFilePathCallbacks.
 */
package fenvatro.store;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 上传文件的客户端：网页要选择文件时打开文件选择，
 * 选中的文件由 MainActivity.onActivityResult 交给回调
 */
public class MyWebClient extends WebChromeClient {
    //选择文件的回调
    public ValueCallback<Uri> mFilePathCallback;
    public ValueCallback<Uri[]> mFilePathCallbacks;
    private Activity activity;

    public MyWebClient(Activity _activity) {
        activity = _activity;
    }

    //网页中的 <input type="file"> 被点击
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        Log.i("TAG", "onShowFileChooser:");
        // Replaces any earlier pending callback.
        mFilePathCallbacks = filePathCallback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Any MIME type is accepted, and CATEGORY_OPENABLE limits results to items that can be
        // opened as streams.
        intent.setType("*/*");
        //请求码 1，由 MainActivity.onActivityResult 处理
        activity.startActivityForResult(intent, 1);
        // Returning true means the stored callback must later receive a value, even null, or the
        // page gets no result.
        return true;
    }
}
