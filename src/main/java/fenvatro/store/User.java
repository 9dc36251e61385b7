/*
 * Application subclass that keeps the signed-in user's details as public mutable fields with empty
 * or zero defaults; onCreate adds nothing to the base class.
 */
package fenvatro.store;

import android.app.Application;
import android.util.Log;

/**
 * 继承了 Application类
 */
public class User extends Application {
    //用来存放用户信息
    public User()
    {
        Log.i("TAG","Global:");
    }
    /**
     * The fields are public and also have setters, so callers may write them either way.
     */
    public String username="";
    public String password="";
    public int usertype=0;
    public double hba=0;
    public double hbb=0;
    public int cartnum=0;


    String xpos="0";


    String ypos="0";

    /*setter and getter方法*/
    public String getUsername() {
        return username;
    }
    public void setUsername(String c) {
        username = c;
    }

    public void setUsertype(int c) {
        usertype = c;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }


}
