package com.teltario.rog.roggamingcenter3;

public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    public static final int ticker_animateMeasurementChange = 0x7f040557;

    public static final int ticker_animationDuration = 0x7f040558;

    public static final int ticker_defaultCharacterList = 0x7f040559;
  }

  public static final class color {
    private color() {}

    public static final int ButtonDefault = 0x7f060000;

    public static final int ButtonSelect = 0x7f060001;

    public static final int VerticalDots = 0x7f060004;

    public static final int shadow = 0x7f0603e7;

    public static final int white = 0x7f0603f7;
  }

  public static final class dimen {
    private dimen() {}

    public static final int activity_horizontal_margin = 0x7f070051;

    public static final int activity_vertical_margin = 0x7f070052;

    public static final int fab_margin = 0x7f0700b0;

    public static final int font_btn_main = 0x7f0700b4;

    public static final int font_btn_side = 0x7f0700b5;

    public static final int font_list_content = 0x7f0700b9;

    public static final int font_list_title = 0x7f0700ba;

    public static final int font_main = 0x7f0700bb;

    public static final int font_main_logo = 0x7f0700bc;

    public static final int font_title = 0x7f0700c4;

    public static final int font_toolbar_mul_hint = 0x7f0700c6;

    public static final int font_toolbar_mul_title = 0x7f0700c7;

    public static final int font_toolbar_title = 0x7f0700c8;

    public static final int nav_header_height = 0x7f070425;

    public static final int nav_header_vertical_spacing = 0x7f070426;

    public static final int nav_header_width = 0x7f070427;
  }

  public static final class drawable {
    private drawable() {}

    public static final int ic_launcher = 0x7f0801bb;

    public static final int ic_launcher_foreground = 0x7f0801bd;
  }

  public static final class id {
    private id() {}

    public static final int alphabet = 0x7f0a0051;

    public static final int number = 0x7f0a022b;
  }

  public static final class mipmap {
    private mipmap() {}

    public static final int asus_ac_aclogo = 0x7f100000;

    public static final int ic_launcher = 0x7f100001;

    public static final int ic_launcher_background = 0x7f100002;

    public static final int ic_launcher_foreground = 0x7f100003;

    public static final int ic_launcher_round = 0x7f100004;
  }

  public static final class string {
    private string() {}

    public static final int app_name = 0x7f130033;

    public static final int com_google_firebase_crashlytics_mapping_file_id = 0x7f130092;

    public static final int com_google_firebase_crashlytics_version_control_info = 0x7f130093;

    public static final int facebook_app_id = 0x7f1300eb;

    public static final int facebook_client_token = 0x7f1300ec;

    public static final int fb_login_protocol_scheme = 0x7f1300f1;

    public static final int protocol_version = 0x7f1302f4;
  }

  public static final class style {
    private style() {}

    public static final int Image = 0x7f140130;

    public static final int Image_Main = 0x7f140131;

    public static final int Image_Main_Logo = 0x7f140132;

    public static final int Image_Main_MainBtn = 0x7f140133;

    public static final int Image_Main_MainBtn_Below = 0x7f140134;

    public static final int Image_Main_MainBtn_Logo = 0x7f140135;

    public static final int Text = 0x7f1401e0;

    public static final int Text_Main = 0x7f1401e1;

    public static final int Text_Main_Logo = 0x7f1401e2;

    public static final int Text_Main_MainBtn = 0x7f1401e3;

    public static final int Theme_ArmouryCrate = 0x7f14029a;
  }

  public static final class styleable {
    private styleable() {}

    public static final int[] TickerView = {
      0x01010034, 0x01010095, 0x01010097, 0x01010098,
      0x010100af, 0x0101014f, 0x01010161, 0x01010162,
      0x01010163, 0x01010164, 0x7f040557, 0x7f040558,
      0x7f040559
    };

    public static final int TickerView_android_gravity = 4;

    public static final int TickerView_android_shadowColor = 6;

    public static final int TickerView_android_shadowDx = 7;

    public static final int TickerView_android_shadowDy = 8;

    public static final int TickerView_android_shadowRadius = 9;

    public static final int TickerView_android_text = 5;

    public static final int TickerView_android_textAppearance = 0;

    public static final int TickerView_android_textColor = 3;

    public static final int TickerView_android_textSize = 1;

    public static final int TickerView_android_textStyle = 2;

    public static final int TickerView_ticker_animateMeasurementChange = 10;

    public static final int TickerView_ticker_animationDuration = 11;

    public static final int TickerView_ticker_defaultCharacterList = 12;
  }
}
