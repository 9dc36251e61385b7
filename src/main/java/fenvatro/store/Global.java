/*
 * Keeps the login flag in memory and persists a username and token pair in the private "userMes"
 * preferences. Saving, reading and clearing all go through that one store, and the server address
 * comes from a string resource.
 */
package fenvatro.store;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局 Application（AndroidManifest.xml 中的 .Global）：
 * 登陆状态、保存的用户名和令牌、服务器地址
 */
public class Global extends User {
    //是否已登陆
    public boolean logined = false;

    //用户信息保存在 SharedPreferences 中，重启后仍在
    private SharedPreferences userMes() {
        return getSharedPreferences("userMes", MODE_PRIVATE);
    }

    //保存用户名和令牌
    public void save_userMes(String _username, String _token) {
        Log.i("TAG", "save_userMes:" + _username);
        // commit() writes synchronously, so a get_userMes call right after this already sees the
        // new pair.
        userMes().edit().putString("username", _username).putString("token", _token).commit();
    }

    //取出用户名和令牌，没有保存时都为 null
    public Map<String, String> get_userMes() {
        Map<String, String> user = new HashMap<>();
        user.put("username", userMes().getString("username", null));
        user.put("token", userMes().getString("token", null));
        return user;
    }

    //删除保存的用户信息
    public void remove_userMes() {
        Log.i("TAG", "remove_userMes:");
        // clear() removes every key in this store, not only username and token.
        userMes().edit().clear().commit();
    }

    //服务器地址，在 res/values 的 remote 中设置
    public String getRemote() {
        return getString(R.string.remote);
    }
}
