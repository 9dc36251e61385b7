/*
 * Rather than asserting anything, the test resolves the launcher activity from the manifest,
 * starts it under Robolectric, and pumps the main looper for about three seconds so background
 * replies can arrive. It then prints the visible text views, any dialog that is showing, and the
 * next started activity's intent. It assumes a server is already listening on the port from the
 * app's remote setting.
 */
package fenvatro.store;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * 启动器（不是测试）：像 Android 一样启动清单中的启动界面，宿主为 Robolectric，
 * 等服务器的回复到达后打印屏幕上的内容。先启动服务器替身，再运行 mvn -B test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() throws Exception {
        // Sends android.util.Log output to stdout so the app's "TAG" lines appear with the
        // printout.
        ShadowLog.stream = System.out;
        Global global = (Global) RuntimeEnvironment.getApplication();
        Intent intent = global.getPackageManager().getLaunchIntentForPackage(global.getPackageName());
        // asSubclass throws a ClassCastException if the manifest's launcher class is not an
        // Activity.
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        //让主线程处理服务器的回复
        for (int i = 0; i < 30; i++) {
            // The wait is a fixed 30 x 100 ms = 3 s with no condition, so replies that arrive
            // later are not shown.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("== 界面: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            ShadowAlertDialog d = shadowOf(dialog);
            System.out.println("== 对话框: " + d.getTitle() + " / " + d.getMessage());
        }
        // This returns only the oldest started intent not yet taken, or null.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            System.out.println("== 启动: " + next);
        }
    }

    //打印界面上的文字
    private static void print(View _view) {
        // isShown is false inside hidden parents, so hidden text is skipped; only ViewGroups are
        // descended into.
        if (_view instanceof TextView && _view.isShown()) {
            TextView t = (TextView) _view;
            System.out.println("   " + t.getClass().getSimpleName() + ": " + t.getText() + " " + (t.getHint() == null ? "" : "(" + t.getHint() + ")"));
        } else if (_view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) _view).getChildCount(); i++) {
                print(((ViewGroup) _view).getChildAt(i));
            }
        }
    }
}
