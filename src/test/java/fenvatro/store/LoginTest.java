/*
 * Tests Login against the StoreServer that ServerTest starts: the launcher form, a successful
 * login that saves the user and token and opens MainActivity, server refusals shown in tmsg, a
 * reply that is not JSON because the server is stopped, and automatic login with a saved token.
 * Each test submits the form with ServerTest.login and uses until to pump the main looper while
 * HttpSend's threads reply.
 */
package fenvatro.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServerTest {
    //清单中的启动界面显示登陆表单
    @Test
    public void launcherShowsLoginForm() {
        // The launch intent must resolve to Login for the package "fenvatro.store".
        Intent intent = global.getPackageManager().getLaunchIntentForPackage("fenvatro.store");
        Login login = Robolectric.buildActivity(Login.class, intent).setup().get();
        assertEquals(Login.class.getName(), intent.getComponent().getClassName());
        assertTrue(login.findViewById(R.id.editusername) instanceof EditText);
        assertTrue(login.findViewById(R.id.editpwd) instanceof EditText);
        assertEquals("登陆", ((TextView) login.findViewById(R.id.button)).getText().toString());
    }

    //登陆成功：保存用户名和令牌，到首页（用户名和密码中有中文和表单的保留字符）
    @Test
    public void loginSavesUserAndOpensMain() throws Exception {
        // The second user name and password contain '+', '&', '=' and '%', which split or change
        // the form fields unless Login URL-encodes them, so success here shows that encoding
        // happens.
        for (String[] user : new String[][]{{"alice", "123456"}, {"张+三", "6&5=4%"}}) {
            // Global is the shared application object, so the saved user and the logged-in flag
            // left by the previous round are reset.
            global.remove_userMes();
            global.logined = false;
            Login login = login(user[0], user[1]);
            until(() -> shadowOf(login).peekNextStartedActivity() != null);
            assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
            assertTrue(login.isFinishing());
            assertTrue(global.logined);
            assertEquals(user[0], global.get_userMes().get("username"));
            // The server issues a UUID with its dashes removed, which is 32 hex characters.
            assertEquals(32, global.get_userMes().get("token").length());
        }
    }

    //服务器拒绝时显示它的原因
    @Test
    public void refusalShowsServerMsg() throws Exception {
        // The third element is the message expected in tmsg; an empty name gets "请输入用户名" before
        // any password check.
        for (String[] user : new String[][]{{"alice", "654321", "密码错误"}, {"", "", "请输入用户名"}}) {
            Login login = login(user[0], user[1]);
            TextView tmsg = login.findViewById(R.id.tmsg);
            until(() -> tmsg.getText().length() > 0);
            assertEquals(user[2], tmsg.getText().toString());
            assertFalse(login.isFinishing());
            assertFalse(global.logined);
            assertNull(global.get_userMes().get("token"));
        }
    }

    //回复不是 JSON（服务器不通）：删除保存的用户，到首页
    @Test
    public void replyNotJsonRemovesUser() throws Exception {
        // This also sets server to null, so the next test's startServer starts a fresh server and
        // tokens issued earlier are gone.
        stopServer();
        // Seeds a saved user with no token, which the failed reply is expected to remove.
        global.save_userMes("alice", null);
        Login login = login("alice", "123456");
        until(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertNull(global.get_userMes().get("username"));
        assertFalse(global.logined);
    }

    //有保存的令牌时自动登陆：有效直接到首页，无效留在登陆界面
    @Test
    public void autoLogin() throws Exception {
        Login first = login("张+三", "6&5=4%");
        until(() -> global.logined);
        // Robolectric records started intents app-wide, so the first login's MainActivity intent
        // is taken here; otherwise the checks on auto would see it.
        shadowOf(first).getNextStartedActivity();
        // Reset so that only the automatic login can set it to true again.
        global.logined = false;
        Login auto = Robolectric.buildActivity(Login.class).setup().get();
        until(() -> shadowOf(auto).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(auto).getNextStartedActivity().getComponent().getClassName());
        assertTrue(global.logined);

        // The server never issued this token, so it refuses the automatic login.
        global.save_userMes("carol", "bogus");
        Login refused = Robolectric.buildActivity(Login.class).setup().get();
        // A refused automatic login changes no UI, so the test waits for the log line instead;
        // tmsg is expected to stay empty.
        until(() -> ShadowLog.getLogsForTag("TAG").stream().anyMatch(l -> l.msg.equals("autologin failure:")));
        assertNull(shadowOf(refused).getNextStartedActivity());
        assertFalse(refused.isFinishing());
        assertFalse(global.logined);
        assertEquals("", ((TextView) refused.findViewById(R.id.tmsg)).getText().toString());
    }
}
