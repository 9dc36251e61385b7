/*
 * Tests MainActivity after a real login through Login: the WebView home URL with the encoded user
 * and token, reminder polling that plays a sound and shows a dialog for each payment, the one-time
 * login-timeout dialog, the WebView file chooser result, and the back key and reminder thread
 * shutdown. main keeps the ActivityController so backKey can destroy the activity. Reminder
 * replies are counted through "action:tx" log lines.
 */
package fenvatro.store;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTest {
    /**
     * Set by main; only backKey uses it, to destroy the activity.
     */
    ActivityController<MainActivity> controller;

    //登陆后由 Login 启动首页
    MainActivity main(String _username, String _password) throws Exception {
        Login login = login(_username, _password);
        until(() -> shadowOf(login).peekNextStartedActivity() != null);
        // Starts MainActivity with the exact intent that Login started, extras included.
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        return controller.get();
    }

    static WebView webView(MainActivity _main) {
        // Expects the WebView to be the first child of the content frame.
        return (WebView) ((ViewGroup) _main.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Fetches a URL directly with the JDK on the test thread, bypassing the app; used both to
     * record payments and to read the home page.
     */
    String get(String _url) throws Exception {
        try (InputStream is = new URL(_url).openStream()) {
            return new String(is.readAllBytes(), "UTF-8");
        }
    }

    //等第 _n 次收款提醒查询的回复
    static void polls(int _n) throws Exception {
        // _n is the running count of reminder replies in this test: polls(1) waits for the first,
        // polls(2) for the second.
        until(() -> ShadowLog.getLogsForTag("TAG").stream().filter(l -> l.msg.equals("action:tx")).count() >= _n);
    }

    //首页：带编码后的用户名和令牌；没有保存的用户时回到登陆
    @Test
    public void homePage() throws Exception {
        MainActivity main = main("张+三", "6&5=4%");
        String url = webView(main).getUrl();
        // Expected encoding example: "张+三" becomes "%E5%BC%A0%2B%E4%B8%89", where '+' is "%2B" and
        // each Chinese character is three UTF-8 bytes.
        assertEquals(global.getRemote() + "/m/home.aspx?username=%E5%BC%A0%2B%E4%B8%89&token="
                + global.get_userMes().get("token") + "&dxdl=2&yzm=&submit1=11", url);
        // The welcome text appears only when the server accepts the user and token pair in the
        // URL.
        assertTrue(get(url).contains("欢迎，张+三"));

        global.remove_userMes();
        MainActivity nobody = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Login.class.getName(), shadowOf(nobody).getNextStartedActivity().getComponent().getClassName());
        assertTrue(nobody.isFinishing());
    }

    //收款提醒：每次查询提醒一笔，有声音和对话框
    @Test
    public void paymentReminders() throws Exception {
        // Every data source gets a 100 ms duration and no preparation delay, so the reminder sound
        // can be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Two payments are queued before login, and each poll reminds the oldest one still queued.
        for (String fkr : new String[]{"李四", "王五"}) {
            get(global.getRemote() + "/aja/pay.aspx?username=" + URLEncoder.encode("张+三", "UTF-8") + "&fkr=" + URLEncoder.encode(fkr, "UTF-8"));
        }
        MainActivity main = main("张+三", "6&5=4%");
        // The first query is made by MainActivity itself after setup, without a TiXing call.
        polls(1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("有新收款", shadowOf(dialog).getTitle().toString());
        assertEquals("你有新的收款(付款人：李四)！", shadowOf(dialog).getMessage().toString());
        assertTrue(main.mediaPlayer.isPlaying());

        // Calls TiXing to make the next query directly, without waiting for a timer.
        main.TiXing();
        polls(2);
        assertEquals("你有新的收款(付款人：王五)！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        main.TiXing();
        polls(3);
        // The third query finds no payment left, so no new dialog appears and two remain shown.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    //登陆超时只提示一次，重新登陆到登陆界面
    @Test
    public void loginTimeout() throws Exception {
        // No token has been issued for this user in this run, so the reminder query reports that
        // the user is not logged in.
        global.save_userMes("carol", "not-issued");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        polls(1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("登陆超时", shadowOf(dialog).getTitle().toString());
        assertEquals("登陆超时，请重新登陆！", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click so that the Login intent is started.
        shadowOf(getMainLooper()).idle();
        assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.TiXing();
        polls(2);
        // A second not-logged-in reply must not show another dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    //网页选择文件：选中的 Uri 交给网页（两种回调），取消时交 null
    @Test
    public void fileUpload() throws Exception {
        MainActivity main = main("bob", "abc");
        WebView webView = webView(main);
        List<Uri[]> received = new ArrayList<>();
        List<Uri> legacy = new ArrayList<>();
        Uri picked = Uri.parse("content://media/external/images/1");
        for (Intent result : new Intent[]{new Intent().setData(picked), null}) {
            // Opens the chooser through the Uri[] callback; the file chooser parameters are null.
            shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, received::add, null);
            ((MyWebClient) shadowOf(webView).getWebChromeClient()).mFilePathCallback = legacy::add;
            // The test expects request code 1 and a GET_CONTENT intent.
            ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(1, chooser.requestCode);
            assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
            // The first round returns OK with the picked Uri, and the second returns CANCELED with
            // a null intent.
            shadowOf(main).receiveResult(chooser.intent, result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        }
        assertArrayEquals(new Uri[]{picked}, received.get(0));
        assertNull(received.get(1));
        assertEquals(picked, legacy.get(0));
        assertNull(legacy.get(1));
    }

    //返回键：网页能后退则后退，否则关闭；界面销毁后提醒查询线程结束
    @Test
    public void backKey() throws Exception {
        MainActivity main = main("bob", "abc");
        WebView webView = webView(main);
        //网页中点了一个链接
        shadowOf(webView).pushEntryToHistory(webView.getUrl());
        // With two history entries the WebView can go back, so the first back press should go back
        // instead of finishing.
        shadowOf(webView).pushEntryToHistory(global.getRemote() + "/m/other.aspx");
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // After this one goBack only one entry is left, so the second press finishes the activity.
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(main.isFinishing());
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(main.isFinishing());
        // Finishing alone leaves the reminder thread running; the thread is expected to end only
        // after destroy.
        assertTrue(main.txThread.isAlive());
        controller.destroy();
        until(() -> !main.txThread.isAlive());
    }
}
