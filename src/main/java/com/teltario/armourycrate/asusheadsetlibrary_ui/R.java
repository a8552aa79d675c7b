package com.teltario.armourycrate.asusheadsetlibrary_ui;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int black = 0x7f060027;
        public static final int purple_200 = 0x7f0603d9;
        public static final int purple_500 = 0x7f0603da;
        public static final int purple_700 = 0x7f0603db;
        public static final int teal_200 = 0x7f0603ef;
        public static final int teal_700 = 0x7f0603f0;
        public static final int white = 0x7f0603f7;

        private color() {
        }
    }

    public static final class dimen {
        public static final int nav_header_width = 0x7f070427;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int dashboard_screen_battery_background = 0x7f08015b;
        public static final int dashboard_screen_battery_background_red = 0x7f08015c;
        public static final int dashboard_screen_battery_cell = 0x7f08015d;
        public static final int dashboard_screen_battery_charging_case = 0x7f08015e;
        public static final int dashboard_screen_battery_charging_icon = 0x7f08015f;
        public static final int dashboard_screen_battery_compose_cell_red = 0x7f080160;
        public static final int dashboard_screen_battery_disconnect_icon = 0x7f080161;
        public static final int dashboard_screen_battery_fully_charged_icon = 0x7f080162;
        public static final int dashboard_screen_battery_left = 0x7f080163;
        public static final int dashboard_screen_battery_right = 0x7f080164;
        public static final int dashboard_screen_feature_list_item = 0x7f080165;
        public static final int dashboard_screen_gradient_down = 0x7f080166;
        public static final int dashboard_screen_headset = 0x7f080167;
        public static final int dashboard_screen_icon_battery = 0x7f080168;
        public static final int dashboard_screen_icon_brightness = 0x7f080169;
        public static final int dashboard_screen_icon_info = 0x7f08016a;
        public static final int dashboard_screen_icon_link = 0x7f08016b;
        public static final int dashboard_screen_icon_setting = 0x7f08016c;
        public static final int dashboard_screen_icon_update = 0x7f08016d;
        public static final int dashboard_screen_icon_volumn = 0x7f08016e;
        public static final int devicelist_screen_background = 0x7f080174;
        public static final int devicelist_screen_device_headset = 0x7f080175;
        public static final int devicelist_screen_device_hue = 0x7f080176;
        public static final int devicelist_screen_device_matrix = 0x7f080177;
        public static final int devicelist_screen_device_md_matrix = 0x7f080178;
        public static final int devicelist_screen_device_monitor = 0x7f080179;
        public static final int devicelist_screen_device_mouse = 0x7f08017a;
        public static final int devicelist_screen_dialog_background = 0x7f08017b;
        public static final int devicelist_screen_headset_bt_n = 0x7f08017c;
        public static final int devicelist_screen_headset_control_n = 0x7f08017d;
        public static final int devicelist_screen_headset_wifi_n = 0x7f08017e;
        public static final int equalizer_screen_divider = 0x7f08018b;
        public static final int firmware_screen_upadate_icon = 0x7f08018f;
        public static final int hotkey_guide_screen_arrow_left = 0x7f0801a2;
        public static final int hotkey_guide_screen_arrow_right = 0x7f0801a3;
        public static final int hotkey_guide_screen_dot = 0x7f0801a4;
        public static final int hotkey_guide_screen_earbud = 0x7f0801a5;
        public static final int hotkey_guide_screen_page_indicator_current = 0x7f0801a6;
        public static final int hotkey_guide_screen_page_indicator_normal = 0x7f0801a7;
        public static final int hotkey_screen_gradient_down = 0x7f0801a9;
        public static final int ic_launcher_background = 0x7f0801bc;
        public static final int ic_launcher_foreground = 0x7f0801bd;
        public static final int icon_arrow_back = 0x7f0801d1;
        public static final int icon_arrow_next = 0x7f0801d2;
        public static final int icon_connection = 0x7f0801d3;
        public static final int icon_menu = 0x7f0801d5;
        public static final int icon_refresh = 0x7f0801d6;
        public static final int loading_bt = 0x7f080201;
        public static final int loading_page_loading = 0x7f080205;
        public static final int multiple_screen_pairing_loading_icon = 0x7f080257;
        public static final int multiple_screen_pairing_loading_icon1 = 0x7f080258;
        public static final int multiple_screen_pairing_loading_icon2 = 0x7f080259;
        public static final int multiple_screen_pairing_loading_icon3 = 0x7f08025a;
        public static final int multipoint_screen_add_d = 0x7f08025b;
        public static final int multipoint_screen_add_h = 0x7f08025c;
        public static final int multipoint_screen_add_n = 0x7f08025d;
        public static final int multipoint_screen_add_p = 0x7f08025e;
        public static final int multipoint_screen_headset = 0x7f08025f;
        public static final int multipoint_screen_icon_close = 0x7f080260;
        public static final int multipoint_screen_others = 0x7f080261;
        public static final int multipoint_screen_others_link = 0x7f080262;
        public static final int multipoint_screen_pc = 0x7f080263;
        public static final int multipoint_screen_pc_link = 0x7f080264;
        public static final int multipoint_screen_phone = 0x7f080265;
        public static final int multipoint_screen_phone_link = 0x7f080266;
        public static final int multipoint_screen_plug = 0x7f080267;
        public static final int multipoint_screen_plug_link = 0x7f080268;
        public static final int multipoint_screen_tooltip = 0x7f080269;
        public static final int o701_dashboard_screen_gradient_down = 0x7f080278;
        public static final int o701_dashboard_screen_headset = 0x7f080279;
        public static final int o701_hotkey_guide_action_arrow = 0x7f08027a;
        public static final int o701_hotkey_guide_screen_arrow_left = 0x7f08027b;
        public static final int o701_hotkey_guide_screen_arrow_right = 0x7f08027c;
        public static final int o701_hotkey_guide_screen_divider = 0x7f08027d;
        public static final int o701_hotkey_guide_screen_earbud_left_normal = 0x7f08027e;
        public static final int o701_hotkey_guide_screen_earbud_left_pressed = 0x7f08027f;
        public static final int o701_hotkey_guide_screen_earbud_right_normal = 0x7f080280;
        public static final int o701_hotkey_guide_screen_earbud_right_pressed = 0x7f080281;
        public static final int o701_hotkey_screen_headset_left = 0x7f080282;
        public static final int o701_hotkey_screen_headset_right = 0x7f080283;
        public static final int o701_multipoint_screen_headset = 0x7f080284;
        public static final int o701_multipoint_screen_tooltip = 0x7f080285;
        public static final int o701_sound_optimization_screen_title_deco = 0x7f080286;
        public static final int o701_title_gradient_down_top = 0x7f080287;
        public static final int sound_optimization_screen_anc_ambient = 0x7f0802c3;
        public static final int sound_optimization_screen_anc_off = 0x7f0802c4;
        public static final int sound_optimization_screen_anc_on = 0x7f0802c5;
        public static final int sound_optimization_screen_arrow = 0x7f0802c6;
        public static final int sound_optimization_screen_auto_mode_dot = 0x7f0802c7;
        public static final int sound_optimization_screen_drop_down_icon = 0x7f0802c8;
        public static final int sound_optimization_screen_slider_disable_thumb = 0x7f0802c9;
        public static final int sound_optimization_screen_slider_thumb = 0x7f0802ca;
        public static final int sound_optimization_screen_title_deco = 0x7f0802cb;

        private drawable() {
        }
    }

    public static final class font {
        public static final int roboto_regular = 0x7f090000;
        public static final int segoe_ui_regular = 0x7f090004;
        public static final int sf_pro_display_regular = 0x7f090005;

        private font() {
        }
    }

    public static final class id {
        public static final int drawer_layout = 0x7f0a0115;
        public static final int layout_content_view = 0x7f0a01b5;
        public static final int layout_side_view = 0x7f0a01b8;
        public static final int layout_topbar_view = 0x7f0a01ba;
        public static final int nav_view = 0x7f0a0212;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_device_list = 0x7f0d001d;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 0x7f100001;
        public static final int ic_launcher_round = 0x7f100004;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int anc_mode_switch = 0x7f130029;
        public static final int answer_call = 0x7f13002c;
        public static final int app_note = 0x7f130034;
        public static final int audio = 0x7f130039;
        public static final int audio_effect_bass_boost = 0x7f13003a;
        public static final int audio_effect_compressor = 0x7f13003b;
        public static final int audio_effect_equalizer = 0x7f13003c;
        public static final int audio_effect_noise_gate = 0x7f13003d;
        public static final int audio_effect_perfect_voice = 0x7f13003e;
        public static final int audio_effect_reverb = 0x7f13003f;
        public static final int audio_effect_virtual_surround = 0x7f130040;
        public static final int audio_effect_voice_clarity = 0x7f130041;
        public static final int audio_wizard_description = 0x7f130042;
        public static final int audio_wizard_low_version_description = 0x7f130043;
        public static final int auto_start_dialog_checkbox = 0x7f130045;
        public static final int basic_effects = 0x7f130051;
        public static final int battery_level = 0x7f130052;
        public static final int bluetooth_setting = 0x7f130054;
        public static final int cancel = 0x7f13006c;
        public static final int channel_volume = 0x7f13006f;
        public static final int check_device = 0x7f130075;
        public static final int check_device_desc = 0x7f130076;
        public static final int check_device_msg_cannot_find_device = 0x7f130077;
        public static final int check_device_msg_turn_on_bluetooth = 0x7f130078;
        public static final int codec_aac = 0x7f130081;
        public static final int codec_ldac = 0x7f130082;
        public static final int codec_no = 0x7f130083;
        public static final int codec_sbc = 0x7f130084;
        public static final int color_breathing = 0x7f130087;
        public static final int color_color_cycle = 0x7f130088;
        public static final int color_cycle_note = 0x7f13008b;
        public static final int color_static = 0x7f13008e;
        public static final int color_strobing = 0x7f13008f;
        public static final int colors = 0x7f130090;
        public static final int connected = 0x7f1300c3;
        public static final int connecting = 0x7f1300c4;
        public static final int custom_colors = 0x7f1300c8;
        public static final int delete = 0x7f1300ce;
        public static final int device_manager = 0x7f1300cf;
        public static final int device_settings = 0x7f1300d0;
        public static final int disconnected = 0x7f1300d4;
        public static final int do_not_show_this_again = 0x7f1300d6;
        public static final int earbuds_connection_note = 0x7f1300d8;
        public static final int earbuds_connection_title = 0x7f1300d9;
        public static final int edit = 0x7f1300da;
        public static final int end_call = 0x7f1300df;
        public static final int end_decline_call = 0x7f1300e0;
        public static final int factory_default = 0x7f1300ed;
        public static final int gaming_mode = 0x7f13010e;
        public static final int gaming_mode_on_off = 0x7f13010f;
        public static final int gtb_anc_adaptive = 0x7f130117;
        public static final int gtb_anc_ambient = 0x7f130118;
        public static final int gtb_anc_auto = 0x7f130119;
        public static final int gtb_anc_high = 0x7f13011a;
        public static final int gtb_anc_low = 0x7f13011b;
        public static final int gtb_anc_mid = 0x7f13011c;
        public static final int gtb_audio_profile = 0x7f13011d;
        public static final int gtb_audio_profile_communication = 0x7f13011e;
        public static final int gtb_audio_profile_customize = 0x7f13011f;
        public static final int gtb_audio_profile_flat = 0x7f130120;
        public static final int gtb_audio_profile_fps = 0x7f130121;
        public static final int gtb_audio_profile_gaming = 0x7f130122;
        public static final int gtb_audio_profile_movie = 0x7f130123;
        public static final int gtb_audio_profile_music = 0x7f130124;
        public static final int gtb_audio_profile_racing = 0x7f130125;
        public static final int gtb_audio_profile_rpg = 0x7f130126;
        public static final int gtb_case_battery_hint = 0x7f130127;
        public static final int gtb_charging = 0x7f130128;
        public static final int gtb_eq_high = 0x7f13012d;
        public static final int gtb_eq_low = 0x7f13012e;
        public static final int gtb_eq_mid = 0x7f13012f;
        public static final int gtb_eq_profile_classic = 0x7f130130;
        public static final int gtb_eq_profile_default = 0x7f130131;
        public static final int gtb_eq_profile_hip_pop = 0x7f130132;
        public static final int gtb_eq_profile_jazz = 0x7f130133;
        public static final int gtb_eq_profile_metal = 0x7f130134;
        public static final int gtb_eq_profile_rock = 0x7f130135;
        public static final int gtb_eq_profile_techno = 0x7f130136;
        public static final int gtb_eq_profile_vocal = 0x7f130137;
        public static final int gtb_hotkey = 0x7f130138;
        public static final int gtb_hybrid_multipoint = 0x7f130139;
        public static final int gtb_hybrid_multipoint_b301_instructions_note = 0x7f13013a;
        public static final int gtb_hybrid_multipoint_connect = 0x7f13013b;
        public static final int gtb_hybrid_multipoint_connect_note = 0x7f13013c;
        public static final int gtb_hybrid_multipoint_disconnect = 0x7f13013d;
        public static final int gtb_hybrid_multipoint_dongle_connect_note = 0x7f13013e;
        public static final int gtb_hybrid_multipoint_dongle_disconnect_note = 0x7f13013f;
        public static final int gtb_hybrid_multipoint_incomplete_connection = 0x7f130140;
        public static final int gtb_hybrid_multipoint_incomplete_connection_note = 0x7f130141;
        public static final int gtb_hybrid_multipoint_instructions = 0x7f130142;
        public static final int gtb_hybrid_multipoint_instructions_note = 0x7f130143;
        public static final int gtb_hybrid_multipoint_pairing_note = 0x7f130145;
        public static final int gtb_hybrid_multipoint_remove = 0x7f130146;
        public static final int gtb_hybrid_multipoint_use_note = 0x7f130147;
        public static final int gtb_idle_mode = 0x7f130148;
        public static final int gtb_idle_mode_10 = 0x7f130149;
        public static final int gtb_idle_mode_15 = 0x7f13014a;
        public static final int gtb_idle_mode_2 = 0x7f13014b;
        public static final int gtb_idle_mode_3 = 0x7f13014c;
        public static final int gtb_idle_mode_5 = 0x7f13014d;
        public static final int gtb_idle_mode_diable_voice_prompt = 0x7f13014e;
        public static final int gtb_idle_mode_hint = 0x7f13014f;
        public static final int gtb_lighting_brightness = 0x7f130151;
        public static final int gtb_lighting_effect = 0x7f130152;
        public static final int gtb_lighting_power_consumption_dialog_note = 0x7f130153;
        public static final int gtb_lighting_power_consumption_dialog_title = 0x7f130154;
        public static final int gtb_locale_language = 0x7f130155;
        public static final int gtb_low_power_mode = 0x7f130156;
        public static final int gtb_low_power_mode_note = 0x7f130157;
        public static final int gtb_ota_current_version = 0x7f13015a;
        public static final int gtb_ota_device_version = 0x7f13015b;
        public static final int gtb_ota_dongle_version = 0x7f13015c;
        public static final int gtb_ota_firmware_update = 0x7f13015d;
        public static final int gtb_ota_low_battery_msg = 0x7f13015f;
        public static final int gtb_ota_note = 0x7f130160;
        public static final int gtb_ota_note_msg1 = 0x7f130161;
        public static final int gtb_ota_note_msg2 = 0x7f130162;
        public static final int gtb_ota_note_notification = 0x7f130163;
        public static final int gtb_ota_r55_msg_1 = 0x7f130164;
        public static final int gtb_ota_r55_msg_2 = 0x7f130165;
        public static final int gtb_ota_r55es_msg_1 = 0x7f130166;
        public static final int gtb_ota_r55es_msg_2 = 0x7f130167;
        public static final int gtb_ota_r55es_msg_3 = 0x7f130168;
        public static final int gtb_ota_timeout_msg = 0x7f130169;
        public static final int gtb_ota_timeout_title = 0x7f13016a;
        public static final int gtb_ota_update_remaining = 0x7f13016c;
        public static final int gtb_power_consumption_dialog_description = 0x7f13016e;
        public static final int gtb_power_consumption_dialog_title = 0x7f13016f;
        public static final int gtb_tap_and_hold_for_1_sec = 0x7f130170;
        public static final int gtb_voice_prompt_language = 0x7f130171;
        public static final int gtb_vpl_chinese = 0x7f130172;
        public static final int gtb_vpl_english = 0x7f130173;
        public static final int gtb_vpl_tone = 0x7f130174;
        public static final int gtb_vpl_tx_language = 0x7f130175;
        public static final int gtb_wear_detection = 0x7f130176;
        public static final int hold_both_for_10_sec = 0x7f130179;
        public static final int hold_for_2_sec = 0x7f13017a;
        public static final int hold_for_3_sec = 0x7f13017b;
        public static final int hotkey = 0x7f13017c;
        public static final int hotkey_guide_next = 0x7f13017d;
        public static final int hotkey_guide_skip = 0x7f13017e;
        public static final int hotkey_no_cusomized_note = 0x7f13017f;
        public static final int hotkey_off = 0x7f130180;
        public static final int hotkey_on = 0x7f130181;
        public static final int left = 0x7f1301b5;
        public static final int left_and_right_earbud = 0x7f1301b6;
        public static final int left_earbud = 0x7f1301b7;
        public static final int lighting = 0x7f1301ba;
        public static final int lighting_switch = 0x7f1301bb;
        public static final int load = 0x7f1301bd;
        public static final int multiple_connection = 0x7f130271;
        public static final int need_paired_msg = 0x7f13028e;
        public static final int never = 0x7f13028f;
        public static final int new_firmware_ready = 0x7f130290;
        public static final int next_content = 0x7f130291;
        public static final int next_track = 0x7f130292;
        public static final int no_function = 0x7f130293;
        public static final int none_instant_power_note = 0x7f130295;
        public static final int none_instant_power_note_dashboard = 0x7f130296;
        public static final int o701_anc = 0x7f13029b;
        public static final int o701_anc_hint = 0x7f13029c;
        public static final int o701_anc_mode_ambient = 0x7f13029d;
        public static final int o701_anc_mode_off = 0x7f13029e;
        public static final int o701_anc_mode_on = 0x7f13029f;
        public static final int o701_answer_end_call = 0x7f1302a0;
        public static final int o701_apply = 0x7f1302a1;
        public static final int o701_auto_hint = 0x7f1302a2;
        public static final int o701_auto_volume_control = 0x7f1302a3;
        public static final int o701_color_cycle_hint = 0x7f1302a4;
        public static final int o701_factory_reset = 0x7f1302a5;
        public static final int o701_gtb_hotkey = 0x7f1302a6;
        public static final int o701_gtb_hybrid_multipoint_b301_instructions_note = 0x7f1302a7;
        public static final int o701_gtb_low_power_mode_note = 0x7f1302a8;
        public static final int o701_hold_charging_case_for_30_sec = 0x7f1302a9;
        public static final int o701_hotkey_guide_bt_mode_only = 0x7f1302aa;
        public static final int o701_hotkey_guide_during_call = 0x7f1302ab;
        public static final int o701_hotkey_guide_left_buds = 0x7f1302ac;
        public static final int o701_hotkey_guide_right_buds = 0x7f1302ad;
        public static final int o701_hotkey_guide_voice_assistant = 0x7f1302ae;
        public static final int o701_led_high_power_consumption_hint = 0x7f1302af;
        public static final int o701_led_high_power_consumption_title = 0x7f1302b0;
        public static final int o701_lighting_setting_color_lightness = 0x7f1302b1;
        public static final int o701_microphone_mute_unmute = 0x7f1302b2;
        public static final int o701_next_content = 0x7f1302b3;
        public static final int o701_none_instant_power_note = 0x7f1302b4;
        public static final int o701_none_instant_power_note_dashboard = 0x7f1302b5;
        public static final int o701_pairing = 0x7f1302b6;
        public static final int o701_play_pause_music = 0x7f1302b7;
        public static final int o701_previous_content = 0x7f1302b8;
        public static final int o701_reject_call = 0x7f1302b9;
        public static final int o701_soundoptimization_immersion_mode = 0x7f1302ba;
        public static final int o701_soundoptimization_immersion_mode_desc = 0x7f1302bb;
        public static final int o701_soundoptimization_phantom_bass = 0x7f1302bc;
        public static final int o701_tap_4_times = 0x7f1302bd;
        public static final int o701_tone = 0x7f1302be;
        public static final int o701_update_successful = 0x7f1302bf;
        public static final int o701_voice_assistant = 0x7f1302c0;
        public static final int o701_volume_down = 0x7f1302c1;
        public static final int o701_volume_up = 0x7f1302c2;
        public static final int ok = 0x7f1302c6;
        public static final int off = 0x7f1302c5;
        public static final int on = 0x7f1302c7;
        public static final int pairing_mode = 0x7f1302ce;
        public static final int pause_music = 0x7f1302d5;
        public static final int permit_background_restriction = 0x7f1302d9;
        public static final int permit_background_restriction_msg = 0x7f1302da;
        public static final int play_music = 0x7f1302dd;
        public static final int play_pause = 0x7f1302de;
        public static final int playback = 0x7f1302df;
        public static final int power = 0x7f1302e0;
        public static final int previous_content = 0x7f1302ef;
        public static final int previous_track = 0x7f1302f0;
        public static final int recording = 0x7f130303;
        public static final int refresh_title = 0x7f130307;
        public static final int refresh_title_msg = 0x7f130308;
        public static final int reject_call = 0x7f130309;
        public static final int reset = 0x7f13030f;
        public static final int right = 0x7f130317;
        public static final int right_earbud = 0x7f130318;
        public static final int save = 0x7f130322;
        public static final int settings = 0x7f13032c;
        public static final int single_tip_dialog = 0x7f130334;
        public static final int sound_optimization = 0x7f130337;
        public static final int standard_colors = 0x7f130339;
        public static final int sys_bluetooth = 0x7f130346;
        public static final int tap_3_times = 0x7f13034b;
        public static final int tap_once = 0x7f13034e;
        public static final int tap_twice = 0x7f13034f;
        public static final int title_activity_loading = 0x7f130356;
        public static final int update_failed = 0x7f13035f;
        public static final int voice_assistant = 0x7f130364;
        public static final int volume_down = 0x7f130366;
        public static final int volume_up = 0x7f130367;

        private string() {
        }
    }

    public static final class style {
        public static final int Theme_Acheadsetandroid = 0x7f140282;

        private style() {
        }
    }

    public static final class xml {
        public static final int backup_rules = 0x7f160001;
        public static final int data_extraction_rules = 0x7f160003;

        private xml() {
        }
    }
}
