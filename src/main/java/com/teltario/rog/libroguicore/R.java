package com.teltario.rog.libroguicore;

public final class R {
  private R() {
  }

  public static final class drawable {
    public static final int ac_checkbox_tick = 2131230853;

    public static final int ac_common_clear = 2131230854;

    public static final int ac_common_settings = 2131230855;

    public static final int ac_device_ac_key_n = 2131230856;

    public static final int ac_device_keyboard_n = 2131230857;

    public static final int ac_function_about = 2131230858;

    public static final int ac_function_feedback_n = 2131230859;

    public static final int ac_function_news = 2131230860;

    public static final int ac_function_user_n = 2131230861;

    public static final int ac_mobile_acappicon_d = 2131230863;

    public static final int ac_mobile_acappicon_l = 2131230864;

    public static final int ac_mobile_back_n = 2131230866;

    public static final int ac_mobile_edit_n = 2131230873;

    public static final int ac_mobile_feedback_bad_d = 2131230875;

    public static final int ac_mobile_feedback_bad_l = 2131230876;

    public static final int ac_mobile_feedback_good_d = 2131230877;

    public static final int ac_mobile_feedback_good_l = 2131230878;

    public static final int ac_mobile_hambuger_menu = 2131230882;

    public static final int ac_mobile_more_vertical_n = 2131230887;

    public static final int ac_mobile_sidebar_header_d = 2131230896;

    public static final int ac_mobile_sidebar_header_l = 2131230897;

    public static final int ac_mobile_tab_n_d = 2131230901;

    public static final int ac_mobile_tab_n_l = 2131230902;

    public static final int ac_mobile_tab_p_d = 2131230903;

    public static final int ac_mobile_tab_p_l = 2131230904;

    public static final int ac_sidebar_divider = 2131230911;

    public static final int ic_launcher = 2131231163;

    public static final int icon_dropdown = 2131231188;

    private drawable() {
    }
  }

  public static final class font {
    public static final int rogfontsv1_6_regular = 2131296257;

    private font() {
    }
  }

  public static final class id {
    public static final int layout_feedback_bot_view = 2131362231;

    private id() {
    }
  }

  public static final class layout {
    public static final int fragment_feedback_container = 2131558469;

    private layout() {
    }
  }

  public static final class raw {
    public static final int ac_boost = 2131886080;

    public static final int ac_common_loading = 2131886081;

    public static final int ac_common_loading_resize_d = 2131886082;

    public static final int ac_common_loading_resize_l = 2131886083;

    public static final int ac_common_loading_small = 2131886084;

    public static final int ac_common_splash = 2131886085;

    private raw() {
    }
  }

  public static final class string {
    public static final int app_name = 2131951667;

    public static final int boosting = 2131951702;

    public static final int device_manager = 2131951823;

    public static final int feedback_hub = 2131951858;

    public static final int fh_like_it = 2131951861;

    public static final int info_fh_satisfied = 2131952011;

    public static final int info_location_permission_1 = 2131952017;

    public static final int info_location_permission_2 = 2131952018;

    public static final int loading = 2131952062;

    public static final int need_improve = 2131952269;

    public static final int rate_us_now = 2131952381;

    public static final int remote_control = 2131952395;

    public static final int rog_news = 2131952413;

    public static final int settings = 2131952428;

    public static final int settings_theme_dark = 2131952429;

    public static final int settings_theme_light = 2131952430;

    public static final int settings_theme_system = 2131952431;

    public static final int title_location_permission = 2131952473;

    public static final int user_center = 2131952483;

    private string() {
    }
  }
}
