/*
 * Base class for the tests that need the server. Before each test it takes the Global application
 * and, if no server is running, starts a StoreServer on the port from global.getRemote(). That one
 * server serves the class's later tests until stopServer, run after the class or by a test, sets
 * it to null. until pumps the main looper while waiting on a condition, and login fills in and
 * submits the form.
 */
package fenvatro.store;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.StoreServer;

/**
 * 测试共用：在 remote 设置的端口上启动服务器替身（每个测试类一个），等后台请求的回复
 */
public abstract class ServerTest {
    static StoreServer server;
    //服务器发布的安装包
    static final byte[] APK = new byte[20000];
    static File apk;
    Global global;

    @Before
    public void startServer() throws IOException {
        global = (Global) RuntimeEnvironment.getApplication();
        // Because server is static, one server serves the whole test class unless a test stops it.
        if (server == null) serve("1");
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) server.stop();
        server = null;
    }

    //以发布的版本号 _version 重新启动服务器
    void serve(String _version) throws IOException {
        stopServer();
        new Random(7).nextBytes(APK);
        // Each serve makes a new temp file, so the apk name changes; paths are built from
        // apk.getName().
        apk = File.createTempFile("store-", ".apk");
        Files.write(apk.toPath(), APK);
        server = StoreServer.start(Uri.parse(global.getRemote()).getPort(), _version, apk,
                "alice:123456", "张+三:6&5=4%", "bob:abc", "carol:cc");
    }

    //主线程处理后台线程送回的消息，直到 _done 成立
    static void until(BooleanSupplier _done) throws InterruptedException {
        // Waits at most 200 x 50 ms = 10 s, then the assertion below fails.
        for (int i = 0; i < 200 && !_done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(_done.getAsBoolean());
    }

    //打开登陆界面，输入用户名和密码，按登陆按钮
    static Login login(String _username, String _password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.editusername)).setText(_username);
        ((EditText) login.findViewById(R.id.editpwd)).setText(_password);
        // The click handler runs synchronously, and its reply arrives later through until.
        login.findViewById(R.id.button).performClick();
        return login;
    }
}
