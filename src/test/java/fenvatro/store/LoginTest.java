package fenvatro.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    //清单中的启动界面显示登陆表单
    @Test
    public void launcherShowsLoginForm() throws Exception {
        Global global = (Global) RuntimeEnvironment.getApplication();
        Intent intent = global.getPackageManager().getLaunchIntentForPackage("fenvatro.store");
        Login login = Robolectric.buildActivity(Login.class, intent).setup().get();
        assertEquals(Login.class.getName(), intent.getComponent().getClassName());
        assertTrue(login.findViewById(R.id.editusername) instanceof EditText);
        assertTrue(login.findViewById(R.id.editpwd) instanceof EditText);
        assertEquals("登陆", ((android.widget.Button) login.findViewById(R.id.button)).getText().toString());
    }
}
