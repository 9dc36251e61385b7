package fenvatro.store;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
  private R() {
  }

  public static final class id {
    public static int line1;
    public static int cpimage;
    public static int cpitem;
    public static int cptitle;
    public static int editpwd;
    public static int editusername;
    public static int home;
    public static int imageView;
    public static int imageView2;
    public static int imageView3;
    public static int imageView4;
    public static int imageView5;
    public static int line2;
    public static int main;
    public static int middel;
    public static int mWebView;

    public static int update_progress;

    public static int viewpwd;

    public static int button;
    public static int tmsg;


    public static int textView;
    public static int textView2;
    public static int textView3;
    public static int textView4;
    public static int textView5;

    private id() {
    }

    static {
      line1 = 2131230964;
      cpimage = 2131230856;
      cpitem = 2131230857;
      cptitle = 2131230858;
      editpwd = 2131230897;
      editusername = 2131230898;
      home = 2131230931;
      imageView = 2131230941;
      imageView2 = 2131230942;
      imageView3 = 2131230943;
      imageView4 = 2131230944;
      imageView5 = 2131230945;
      line2 = 2131230965;
      main = 2131230971;
      middel = 2131230995;
      mWebView = 2131230970;

      update_progress = 2131231200;

      viewpwd = 2131231208;

      button = 2131230818;
      tmsg = 2131231183;


      textView = 2131231165;
      textView2 = 2131231166;
      textView3 = 2131231167;
      textView4 = 2131231168;
      textView5 = 2131231169;
    }
  }

  public static final class drawable {
    public static int border;

    public static int fx;
    public static int gz;
    public static int gz2;
    public static int ic_launcher_background;
    public static int ic_launcher_foreground;
    public static int logo;

    public static int ncart;
    public static int nfl;
    public static int nhome;

    public static int nuser;
    public static int ss;
    public static int ss2;
    public static int sx6;
    public static int close;
    public static int zd;


    private drawable() {
    }

    static {
      border = 2131165272;

      fx = 2131165287;
      gz = 2131165288;
      gz2 = 2131165289;
      ic_launcher_background = 2131165292;
      ic_launcher_foreground = 2131165293;
      logo = 2131165301;

      ncart = 2131165331;
      nfl = 2131165332;
      nhome = 2131165333;

      nuser = 2131165346;
      ss = 2131165347;
      ss2 = 2131165348;
      sx6 = 2131165349;
      close = 2131165281;
      zd = 2131165354;
    }
  }

  public static final class layout {
    public static int activity_login;
    public static int activity_main;
    public static int activity_other;
    public static int footer;
    private layout() {
    }

    public static int listview_item1;
    public static int home_dflistview_item;
    public static int soft_update;

    static {
      activity_login = 2131427356;
      activity_main = 2131427357;
      activity_other = 2131427358;
      footer = 2131427375;
      home_dflistview_item = 2131427376;
      listview_item1 = 2131427377;
      soft_update = 2131427433;
    }
  }

  public static final class string {
    public static int app_name;
    public static int remote;

    private string() {
    }

    static {
      app_name = 2131755036;
      remote = 2131755037;
    }
  }

  public static final class style {
    public static int AppTheme;

    private style() {
    }

    static {
      AppTheme = 2131820552;
    }
  }

  public static final class color {
    public static int colorAccent;
    public static int colorPrimary;
    public static int colorPrimaryDark;

    private color() {
    }

    static {
      colorAccent = 2131034158;
      colorPrimary = 2131034159;
      colorPrimaryDark = 2131034160;
    }
  }

  public static final class mipmap {
    public static int ic_launcher;
    public static int ic_launcher_round;

    private mipmap() {
    }

    static {
      ic_launcher = 2131558400;
      ic_launcher_round = 2131558401;
    }
  }

  public static final class xml {
    public static int network_security_config;
    public static int provider_paths;

    private xml() {
    }

    static {
      network_security_config = 2131951616;
      provider_paths = 2131951617;
    }
  }

  public static final class raw {
    public static int msg;

    private raw() {
    }

    static {
      msg = 2131689472;
    }
  }
}
