package com.teltario.rog.librogaccore;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int ac_mobile_ac_key = 2131230862;
        public static final int ac_mobile_aura_sync = 2131230865;
        public static final int ac_mobile_bot_feature_set = 2131230867;
        public static final int ac_mobile_bot_info = 2131230868;
        public static final int ac_mobile_bot_manual = 2131230869;
        public static final int ac_mobile_bot_mode_turbo = 2131230870;
        public static final int ac_mobile_clean = 2131230871;
        public static final int ac_mobile_default_thumbnail = 2131230872;
        public static final int ac_mobile_feedback = 2131230874;
        public static final int ac_mobile_game_frist = 2131230879;
        public static final int ac_mobile_game_visual = 2131230880;
        public static final int ac_mobile_game_visual_new = 2131230881;
        public static final int ac_mobile_headset = 2131230883;
        public static final int ac_mobile_manual_d = 2131230884;
        public static final int ac_mobile_manual_l = 2131230885;
        public static final int ac_mobile_marco = 2131230886;
        public static final int ac_mobile_od_control = 2131230888;
        public static final int ac_mobile_oobe_illurs_d = 2131230889;
        public static final int ac_mobile_oobe_illurs_l = 2131230890;
        public static final int ac_mobile_performance_d = 2131230891;
        public static final int ac_mobile_performance_l = 2131230892;
        public static final int ac_mobile_rog_key = 2131230893;
        public static final int ac_mobile_scan_d = 2131230894;
        public static final int ac_mobile_scan_l = 2131230895;
        public static final int ac_mobile_silence_d = 2131230898;
        public static final int ac_mobile_silence_l = 2131230899;
        public static final int ac_mobile_sonic_radar = 2131230900;
        public static final int ac_mobile_touchpad = 2131230905;
        public static final int ac_mobile_turbo_d = 2131230906;
        public static final int ac_mobile_turbo_l = 2131230907;
        public static final int ac_mobile_windows_d = 2131230908;
        public static final int ac_mobile_windows_key = 2131230909;
        public static final int ac_mobile_windows_l = 2131230910;
        public static final int ac_uc_img_elite_d = 2131230912;
        public static final int ac_uc_img_elite_l = 2131230913;
        public static final int ac_uc_img_explorer_d = 2131230914;
        public static final int ac_uc_img_explorer_l = 2131230915;
        public static final int ac_uc_img_professional_d = 2131230916;
        public static final int ac_uc_img_professional_l = 2131230917;
        public static final int ac_uc_img_superelite_d = 2131230918;
        public static final int ac_uc_img_superelite_l = 2131230919;

        private drawable() {
        }
    }

    public static final class array {
        public static final int fh_option_list_category_account = 2130903041;
        public static final int fh_option_list_category_headset = 2130903042;
        public static final int fh_option_list_category_main = 2130903043;
        public static final int fh_option_list_category_news = 2130903044;
        public static final int fh_option_list_category_remote_control = 2130903045;

        private array() {
        }
    }

    public static final class string {
        public static final int about = 2131951646;
        public static final int accept = 2131951647;
        public static final int account = 2131951648;
        public static final int achievement = 2131951649;
        public static final int ackey = 2131951650;
        public static final int activity = 2131951652;
        public static final int agree = 2131951653;
        public static final int amplifier = 2131951655;
        public static final int anonymous_personal_data = 2131951659;
        public static final int app_aura = 2131951662;
        public static final int app_configuration = 2131951663;
        public static final int app_gamefirst = 2131951664;
        public static final int app_gamevisual = 2131951665;
        public static final int app_marcokey = 2131951666;
        public static final int app_sonicradar = 2131951669;
        public static final int app_version = 2131951670;
        public static final int asus_pp = 2131951672;
        public static final int base_clock = 2131951696;
        public static final int birthday = 2131951699;
        public static final int boost_clock = 2131951701;
        public static final int cancel = 2131951724;
        public static final int case_number = 2131951725;
        public static final int confirm = 2131951806;
        public static final int connect_by_qrcode = 2131951807;
        public static final int connect_by_rog_id = 2131951808;
        public static final int connect_device = 2131951809;
        public static final int connected_to = 2131951812;
        public static final int connecting = 2131951813;
        public static final int cpu = 2131951814;
        public static final int customize_theme = 2131951817;
        public static final int date_of_birth = 2131951818;
        public static final int dba = 2131951819;
        public static final int disconnect = 2131951827;
        public static final int elite_my_point = 2131951835;
        public static final int elite_point_description = 2131951836;
        public static final int email = 2131951837;
        public static final int error_network = 2131951844;
        public static final int eu_data_act_file_path = 2131951845;
        public static final int eula = 2131951846;
        public static final int eula_file_path = 2131951847;
        public static final int fan_acoustic = 2131951854;
        public static final int fan_speed = 2131951855;
        public static final int fh_hint_detail = 2131951859;
        public static final int fh_hint_phone_model = 2131951860;
        public static final int fh_option_first_account = 2131951862;
        public static final int fh_option_first_headset = 2131951863;
        public static final int fh_option_first_news = 2131951864;
        public static final int fh_option_first_rc = 2131951865;
        public static final int fh_option_first_suggestion = 2131951866;
        public static final int fh_option_hint_first = 2131951867;
        public static final int fh_option_hint_second = 2131951868;
        public static final int fh_option_other_issues = 2131951869;
        public static final int fh_option_second_account_elite = 2131951870;
        public static final int fh_option_second_account_login = 2131951871;
        public static final int fh_option_second_headset_bt_connection = 2131951872;
        public static final int fh_option_second_headset_pairing_error = 2131951873;
        public static final int fh_option_second_headset_sounds = 2131951874;
        public static final int fh_option_second_news_bug = 2131951875;
        public static final int fh_option_second_rc_connection = 2131951876;
        public static final int fh_option_second_rc_function = 2131951877;
        public static final int firstName = 2131951881;
        public static final int frequency = 2131951883;
        public static final int gb = 2131951888;
        public static final int gpu = 2131951893;
        public static final int hdd = 2131951991;
        public static final int info_before_connection = 2131952005;
        public static final int info_error_faq = 2131952006;
        public static final int info_error_faq_url = 2131952007;
        public static final int info_fh_and_eu_data_act = 2131952008;
        public static final int info_fh_bad_experience = 2131952009;
        public static final int info_fh_pp_dialog_content = 2131952010;
        public static final int info_fh_top_description = 2131952012;
        public static final int info_gdpr_asus_pp = 2131952013;
        public static final int info_gdpr_asus_pp_url = 2131952014;
        public static final int info_gdpr_web_storage_pp = 2131952015;
        public static final int info_gdpr_web_storage_pp_url = 2131952016;
        public static final int info_pp_check_age = 2131952019;
        public static final int info_qrcode_scan = 2131952020;
        public static final int info_qrcode_scan_description = 2131952021;
        public static final int info_remote_connection = 2131952022;
        public static final int info_scan_result = 2131952023;
        public static final int join_elite = 2131952025;
        public static final int lastName = 2131952050;
        public static final int login_china_service = 2131952063;
        public static final int login_global_service = 2131952064;
        public static final int logout = 2131952065;
        public static final int memoryFrequency = 2131952171;
        public static final int mhz = 2131952173;
        public static final int mv = 2131952242;
        public static final int nav_rc_app_config = 2131952246;
        public static final int nav_rc_app_error = 2131952247;
        public static final int nav_rc_app_error_qrcode = 2131952248;
        public static final int nav_rc_operating = 2131952249;
        public static final int nav_rc_paring = 2131952250;
        public static final int nav_rc_qrscan_camera = 2131952251;
        public static final int nav_rc_qrscan_confirm = 2131952252;
        public static final int nav_rc_rogid = 2131952253;
        public static final int nav_rc_root = 2131952254;
        public static final int nav_rc_system_config = 2131952255;
        public static final int nav_rc_system_info = 2131952256;
        public static final int nav_st_about = 2131952257;
        public static final int nav_st_about_eula = 2131952258;
        public static final int nav_st_about_pp = 2131952259;
        public static final int nav_st_customize_theme = 2131952260;
        public static final int nav_st_root = 2131952261;
        public static final int nav_uc_elite = 2131952262;
        public static final int nav_uc_gdpr = 2131952263;
        public static final int nav_uc_login = 2131952264;
        public static final int nav_uc_normal = 2131952265;
        public static final int nav_uc_root = 2131952266;
        public static final int need_camera_permission = 2131952268;
        public static final int not_agree = 2131952280;
        public static final int oc_clock = 2131952323;
        public static final int odcontrol = 2131952324;
        public static final int ok = 2131952326;
        public static final int operating_manual = 2131952328;
        public static final int operating_mode = 2131952329;
        public static final int operating_performance = 2131952330;
        public static final int operating_silent = 2131952331;
        public static final int operating_turbo = 2131952332;
        public static final int operating_windows = 2131952333;
        public static final int percentage = 2131952343;
        public static final int phoneNumber = 2131952347;
        public static final int phone_model = 2131952348;
        public static final int power_saving = 2131952353;
        public static final int pp_detail_paragraph_1 = 2131952354;
        public static final int pp_detail_paragraph_2 = 2131952355;
        public static final int pp_detail_paragraph_3 = 2131952356;
        public static final int pp_detail_paragraph_4 = 2131952357;
        public static final int pp_detail_paragraph_5 = 2131952358;
        public static final int pp_detail_paragraph_6 = 2131952359;
        public static final int pp_detail_paragraph_7 = 2131952360;
        public static final int pp_paragraph_1 = 2131952361;
        public static final int pp_paragraph_2 = 2131952362;
        public static final int pp_paragraph_3 = 2131952363;
        public static final int pp_paragraph_4 = 2131952364;
        public static final int pp_paragraph_5 = 2131952365;
        public static final int privacy_notice = 2131952369;
        public static final int privacy_policy = 2131952370;
        public static final int profile = 2131952371;
        public static final int qrcode_scanner = 2131952373;
        public static final int ram = 2131952376;
        public static final int required = 2131952398;
        public static final int retry = 2131952405;
        public static final int reward = 2131952406;
        public static final int rogkey = 2131952416;
        public static final int rpm = 2131952417;
        public static final int scan_result = 2131952419;
        public static final int send = 2131952427;
        public static final int storage = 2131952448;
        public static final int system_configuration = 2131952456;
        public static final int system_info = 2131952457;
        public static final int temperature = 2131952464;
        public static final int temperature_sign = 2131952465;
        public static final int terms_and_policy = 2131952467;
        public static final int tgp = 2131952468;
        public static final int thanks_for_your_feedback = 2131952469;
        public static final int title_anonymous_personal_data = 2131952471;
        public static final int title_fh_detail = 2131952472;
        public static final int title_pp_age_claim = 2131952474;
        public static final int touchpad = 2131952478;
        public static final int usage = 2131952481;
        public static final int voltage = 2131952485;
        public static final int warning_fh_category = 2131952488;
        public static final int warning_fh_email = 2131952489;
        public static final int warning_fh_phone_model = 2131952490;
        public static final int warning_gdpr_birth_day = 2131952491;
        public static final int watt = 2131952492;
        public static final int winkey = 2131952493;

        private string() {
        }
    }
}
