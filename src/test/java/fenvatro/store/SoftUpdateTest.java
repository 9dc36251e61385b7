/*
 * Tests the update check that Login runs on start. Before each test the server republishes version
 * "2", so Login finds a newer release and shows the "软件更新" dialog. Accepting shows a progress
 * dialog, downloads the apk into the external storage download folder and starts one install
 * intent through a content URI. Declining, an unchanged version, and the storage permission
 * request are covered too. External storage points at one temp directory for every test.
 */
package fenvatro.store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.ProgressBar;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SoftUpdateTest extends ServerTest {
    /**
     * One array is used both to grant the permission and to check the requested permissions.
     */
    static final String[] WRITE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    //FileProvider 记住第一次的外部存储目录，各测试用同一个
    static File external;

    @Before
    public void release() throws Exception {
        serve("2");
        if (external == null) external = Files.createTempDirectory("sdcard").toFile();
        ShadowEnvironment.setExternalStorageDirectory(external.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Uses the name of the apk just published at 641.
        downloaded().delete();
    }

    //Login 启动后的更新提示
    static AlertDialog notice(Login _login) throws Exception {
        // Waits for any dialog, then checks that it is the update notice.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("软件更新", shadowOf(dialog).getTitle().toString());
        assertEquals("检测到新版本，立即更新吗", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    static File downloaded() {
        // The download is expected at <external>/download/<apk name>.
        return new File(Environment.getExternalStorageDirectory(), "download/" + apk.getName());
    }

    //下载完成后只启动一次安装
    static void installedOnce(Login _login) throws Exception {
        until(() -> shadowOf(_login).peekNextStartedActivity() != null);
        Intent install = shadowOf(_login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent must carry a content URI with authority "fenvatro.store.provider" and
        // path "download/<apk name>", not a file path.
        assertEquals("content://fenvatro.store.provider/download/" + apk.getName(), install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // A second started intent would mean the install was launched twice.
        assertNull(shadowOf(_login).getNextStartedActivity());
        assertArrayEquals(APK, Files.readAllBytes(downloaded().toPath()));
    }

    //有新版本：提示，更新，下载（进度条），安装
    @Test
    public void updateDownloadsAndInstalls() throws Exception {
        // Granting up front means the download starts without a permission request.
        shadowOf(global).grantPermissions(WRITE);
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        notice(login).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the click's posted work so the progress dialog replaces the notice.
        shadowOf(getMainLooper()).idle();
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("正在更新", shadowOf(progress).getTitle().toString());
        installedOnce(login);
        assertTrue(((ProgressBar) progress.findViewById(R.id.update_progress)).getProgress() >= 99);
        assertFalse(progress.isShowing());
    }

    //稍后更新：不下载
    @Test
    public void laterDownloadsNothing() throws Exception {
        shadowOf(global).grantPermissions(WRITE);
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        AlertDialog dialog = notice(login);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // A fixed 500 ms wait, so a download that started later than that would not be caught.
        Thread.sleep(500);
        assertFalse(downloaded().exists());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    //已是最新版本：不提示
    @Test
    public void sameVersionShowsNothing() throws Exception {
        // Republishing "1" makes the server's version equal, which the app logs as
        // "getversion:1.0".
        serve("1");
        Robolectric.buildActivity(Login.class).setup();
        until(() -> ShadowLog.getLogsForTag("TAG").stream().anyMatch(l -> l.msg.equals("getversion:1.0")));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    //没有写存储的权限时先申请：拒绝不下载，允许后继续下载
    @Test
    public void permissionRequested() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        notice(login).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Without the grant, accepting requests the permission, which Robolectric records as a
        // started ACTION_REQUEST_PERMISSIONS intent.
        until(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(login).getNextStartedActivity().getAction());
        assertEquals(1, shadowOf(login).getLastRequestedPermission().requestCode);
        assertArrayEquals(WRITE, shadowOf(login).getLastRequestedPermission().requestedPermissions);

        // A denied result must not start any download.
        login.onRequestPermissionsResult(1, WRITE, new int[]{PackageManager.PERMISSION_DENIED});
        Thread.sleep(500);
        assertFalse(downloaded().exists());

        // The grant is given before the granted result is delivered, so any permission check the
        // app makes at this point passes.
        shadowOf(global).grantPermissions(WRITE);
        login.onRequestPermissionsResult(1, WRITE, new int[]{PackageManager.PERMISSION_GRANTED});
        // The progress dialog is expected right after the granted result, without idling the
        // looper.
        assertEquals("正在更新", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        installedOnce(login);
    }
}
