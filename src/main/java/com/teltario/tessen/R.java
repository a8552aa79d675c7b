package com.teltario.tessen;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int a_c = 2131230769;
        public static final int a_cf = 2131230770;
        public static final int a_n = 2131230771;
        public static final int a_nf = 2131230772;
        public static final int a_p = 2131230773;
        public static final int b_c = 2131230932;
        public static final int b_cf = 2131230933;
        public static final int b_n = 2131230934;
        public static final int b_nf = 2131230935;
        public static final int b_p = 2131230936;
        public static final int l1_c = 2131231210;
        public static final int l1_cf = 2131231211;
        public static final int l1_n = 2131231212;
        public static final int l1_nf = 2131231213;
        public static final int l1_p = 2131231214;
        public static final int l2_c = 2131231215;
        public static final int l2_cf = 2131231216;
        public static final int l2_n = 2131231217;
        public static final int l2_nf = 2131231218;
        public static final int l2_p = 2131231219;
        public static final int m1_c = 2131231243;
        public static final int m1_cf = 2131231244;
        public static final int m1_n = 2131231245;
        public static final int m1_nf = 2131231246;
        public static final int m1_p = 2131231247;
        public static final int m2_c = 2131231248;
        public static final int m2_cf = 2131231249;
        public static final int m2_n = 2131231250;
        public static final int m2_nf = 2131231251;
        public static final int m2_p = 2131231252;
        public static final int arrow_change = 2131230921;
        public static final int arrow_change_focus = 2131230922;
        public static final int arrow_component_change = 2131230923;
        public static final int arrow_component_normal = 2131230924;
        public static final int arrow_component_normal2 = 2131230925;
        public static final int arrow_component_press = 2131230926;
        public static final int arrow_normal = 2131230927;
        public static final int arrow_normal_focus = 2131230928;
        public static final int arrow_press = 2131230929;
        public static final int bg_horizontal = 2131230953;
        public static final int bg_light_choose = 2131230954;
        public static final int btn1 = 2131230956;
        public static final int btn1_component_d = 2131230957;
        public static final int btn1_component_f = 2131230958;
        public static final int btn1_component_n = 2131230959;
        public static final int btn1_component_p = 2131230960;
        public static final int btn2 = 2131230970;
        public static final int btn2_component_d = 2131230971;
        public static final int btn2_component_n = 2131230972;
        public static final int btn2_component_nf = 2131230973;
        public static final int btn2_component_p = 2131230974;
        public static final int btn_back = 2131230978;
        public static final int btn_setting = 2131230987;
        public static final int btn_setting_new = 2131230988;
        public static final int combobox = 2131231018;
        public static final int combobox_d_l = 2131231019;
        public static final int combobox_d_m = 2131231020;
        public static final int combobox_d_r = 2131231021;
        public static final int combobox_f_l = 2131231022;
        public static final int combobox_f_m = 2131231023;
        public static final int combobox_f_r = 2131231024;
        public static final int combobox_icn = 2131231025;
        public static final int combobox_icn_d = 2131231026;
        public static final int combobox_icn_n = 2131231027;
        public static final int combobox_icn_p = 2131231028;
        public static final int combobox_l = 2131231029;
        public static final int combobox_m = 2131231030;
        public static final int combobox_n_l = 2131231031;
        public static final int combobox_n_l_b = 2131231032;
        public static final int combobox_n_m = 2131231033;
        public static final int combobox_n_m_b = 2131231034;
        public static final int combobox_n_r = 2131231035;
        public static final int combobox_n_r_b = 2131231036;
        public static final int combobox_normal = 2131231037;
        public static final int combobox_p_l = 2131231038;
        public static final int combobox_p_m = 2131231039;
        public static final int combobox_p_r = 2131231040;
        public static final int combobox_press = 2131231041;
        public static final int combobox_r = 2131231042;
        public static final int component = 2131231062;
        public static final int controller_back = 2131231064;
        public static final int controller_front = 2131231065;
        public static final int controller_top = 2131231066;
        public static final int dialog_btn = 2131231103;
        public static final int direction_down = 2131231105;
        public static final int direction_down_n = 2131231106;
        public static final int direction_down_nf = 2131231107;
        public static final int direction_down_p = 2131231108;
        public static final int direction_down_pf = 2131231109;
        public static final int direction_up = 2131231110;
        public static final int direction_up_n = 2131231111;
        public static final int direction_up_nf = 2131231112;
        public static final int direction_up_p = 2131231113;
        public static final int direction_up_pf = 2131231114;
        public static final int home_c = 2131231128;
        public static final int home_cf = 2131231129;
        public static final int home_n = 2131231130;
        public static final int home_nf = 2131231131;
        public static final int home_p = 2131231132;
        public static final int ic_back = 2131231147;
        public static final int ic_back_focus = 2131231148;
        public static final int ic_circle_off_focus = 2131231155;
        public static final int ic_close = 2131231158;
        public static final int ic_enter = 2131231159;
        public static final int ic_launcher = 2131231163;
        public static final int ic_launcher_foreground = 2131231165;
        public static final int ic_menu = 2131231170;
        public static final int ic_open = 2131231176;
        public static final int ic_radio_1 = 2131231177;
        public static final int ic_radio_2 = 2131231178;
        public static final int ic_refresh = 2131231179;
        public static final int ic_setting = 2131231181;
        public static final int ic_setting_focus = 2131231182;
        public static final int ic_setting_new = 2131231183;
        public static final int ic_setting_new_focus = 2131231184;
        public static final int key_a = 2131231191;
        public static final int key_arrow = 2131231192;
        public static final int key_arrow_down = 2131231193;
        public static final int key_arrow_left = 2131231194;
        public static final int key_arrow_right = 2131231195;
        public static final int key_b = 2131231196;
        public static final int key_home = 2131231197;
        public static final int key_l1 = 2131231198;
        public static final int key_l2 = 2131231199;
        public static final int key_lr3 = 2131231200;
        public static final int key_m1 = 2131231201;
        public static final int key_m2 = 2131231202;
        public static final int key_menu = 2131231203;
        public static final int key_r1 = 2131231204;
        public static final int key_r2 = 2131231205;
        public static final int key_rog = 2131231206;
        public static final int key_view = 2131231207;
        public static final int key_x = 2131231208;
        public static final int key_y = 2131231209;
        public static final int lr3_c = 2131231238;
        public static final int lr3_cf = 2131231239;
        public static final int lr3_n = 2131231240;
        public static final int lr3_nf = 2131231241;
        public static final int lr3_p = 2131231242;
        public static final int main_tab_normal = 2131231265;
        public static final int main_tab_select = 2131231266;
        public static final int menu_c = 2131231277;
        public static final int menu_cf = 2131231278;
        public static final int menu_n = 2131231279;
        public static final int menu_nf = 2131231280;
        public static final int menu_p = 2131231281;
        public static final int r1_c = 2131231387;
        public static final int r1_cf = 2131231388;
        public static final int r1_n = 2131231389;
        public static final int r1_nf = 2131231390;
        public static final int r1_p = 2131231391;
        public static final int r2_c = 2131231392;
        public static final int r2_cf = 2131231393;
        public static final int r2_n = 2131231394;
        public static final int r2_nf = 2131231395;
        public static final int r2_p = 2131231396;
        public static final int radio_slider_3 = 2131231408;
        public static final int radio_slider_5 = 2131231409;
        public static final int rog_c = 2131231415;
        public static final int rog_cf = 2131231416;
        public static final int rog_n = 2131231417;
        public static final int rog_nf = 2131231418;
        public static final int rog_p = 2131231419;
        public static final int rogbtnguide = 2131231420;
        public static final int tab_btn_default = 2131231460;
        public static final int tab_btn_focus = 2131231461;
        public static final int tab_btn_n = 2131231462;
        public static final int tab_btn_normal_focus = 2131231463;
        public static final int tab_btn_p = 2131231464;
        public static final int tab_normal = 2131231465;
        public static final int tab_normal_focus = 2131231466;
        public static final int tab_select_focus = 2131231467;
        public static final int tab_selected = 2131231468;
        public static final int view_c = 2131231478;
        public static final int view_cf = 2131231479;
        public static final int view_n = 2131231480;
        public static final int view_nf = 2131231481;
        public static final int view_p = 2131231485;
        public static final int x_c = 2131231490;
        public static final int x_cf = 2131231491;
        public static final int x_n = 2131231492;
        public static final int x_nf = 2131231493;
        public static final int x_p = 2131231494;
        public static final int y_c = 2131231497;
        public static final int y_cf = 2131231498;
        public static final int y_n = 2131231499;
        public static final int y_nf = 2131231500;
        public static final int y_p = 2131231501;
        public static final int right_paths_change = 2131231413;
        public static final int right_paths_normal = 2131231414;
        public static final int x_paths_change = 2131231495;
        public static final int x_paths_normal = 2131231496;
        public static final int radio_text_color = 2131231410;
        public static final int list_bg_f = 2131231230;
        public static final int view_outline_n = 2131231484;
        public static final int view_outline_f = 2131231483;
        public static final int view_outline = 2131231482;
        public static final int list_bg = 2131231229;
        public static final int radio_on_n = 2131231403;
        public static final int radio_on_nf = 2131231404;
        public static final int radio_on_p = 2131231406;
        public static final int radio_off_n = 2131231398;
        public static final int radio_off_nf = 2131231399;
        public static final int radio_off_p = 2131231401;
        public static final int round_focus = 2131231423;
        public static final int list_item = 2131231231;
        public static final int loading = 2131231232;
        public static final int on_n = 2131231368;
        public static final int on_p = 2131231369;

        private drawable() {
        }
    }

    public static final class attr {
        public static final int ticker_animateMeasurementChange = 2130969943;
        public static final int ticker_animationDuration = 2130969944;
        public static final int ticker_defaultCharacterList = 2130969945;
        public static final int key_changed_state = 2130969292;
        public static final int user_checked_state = 2130970017;

        private attr() {
        }
    }

    public static final class color {
        public static final int Pink = 2131099650;
        public static final int Transparent = 2131099651;
        public static final int white = 2131100663;
        public static final int red = 2131100637;
        public static final int dark_gray = 2131099734;
        public static final int black = 2131099687;
        public static final int blue = 2131099688;
        public static final int cyan = 2131099733;
        public static final int magenta = 2131100401;
        public static final int yellow = 2131100664;
        public static final int shadow = 2131100647;
        public static final int radio_text = 2131100636;
        public static final int tab_selected = 2131100654;
        public static final int dialog_bg = 2131099774;
        public static final int dialog_ok = 2131099779;
        public static final int dialog_cancel = 2131099775;
        public static final int dialog_item_text = 2131099778;
        public static final int dialog_item_selected_text = 2131099777;
        public static final int dialog_div_line = 2131099776;
        public static final int bg_light_choose = 2131099686;
        public static final int line_color = 2131099794;
        public static final int button_change = 2131099699;
        public static final int button_normal = 2131099702;
        public static final int dialog_title = 2131099780;
        public static final int green = 2131099790;
        public static final int orange = 2131100624;
        public static final int light_yan = 2131099793;
        public static final int selected = 2131100645;
        public static final int unselected = 2131100660;
        public static final int select_color_bg = 2131100644;
        public static final int dialog_background = 2131099773;

        private color() {
        }
    }

    public static final class dimen {
        public static final int margin_status_bar = 2131166009;
        public static final int font_dialog_title = 2131165366;
        public static final int font_light_choose_title = 2131165367;
        public static final int font_light_item_title = 2131165368;
        public static final int font_switch_panel = 2131165374;
        public static final int font_tab_bar = 2131165377;
        public static final int font_switch_panel_max = 2131165375;
        public static final int font_tab_bat_max = 2131165378;
        public static final int font_toolbar_title = 2131165384;

        private dimen() {
        }
    }

    public static final class font {
        public static final int roboto_regular = 2131296256;
        public static final int rogsv16_regular = 2131296258;
        public static final int segoe_ui_1361529660 = 2131296259;
        public static final int sf_pro_display_regular = 2131296261;
        public static final int sfprotext_semibold = 2131296262;
        public static final int xolonium_regular = 2131296263;

        private font() {
        }
    }

    public static final class array {
        public static final int light_effect_menu = 2130903046;
        public static final int color_type_menu = 2130903040;
        public static final int rog_functions = 2130903049;
        public static final int remapping_buttons = 2130903047;
        public static final int remapping_m1m2_buttons = 2130903048;

        private array() {
        }
    }

    public static final class string {
        public static final int key_x = 2131952047;
        public static final int key_y = 2131952048;
        public static final int key_a = 2131952026;
        public static final int key_a_error_message = 2131952027;
        public static final int key_b = 2131952028;
        public static final int key_b_error_message = 2131952029;
        public static final int key_home = 2131952032;
        public static final int key_menu = 2131952039;
        public static final int key_disable = 2131952030;
        public static final int key_option = 2131952040;
        public static final int key_up = 2131952046;
        public static final int key_down = 2131952031;
        public static final int key_left = 2131952036;
        public static final int key_right = 2131952044;
        public static final int key_r1 = 2131952041;
        public static final int key_l1 = 2131952033;
        public static final int key_m1 = 2131952037;
        public static final int key_m2 = 2131952038;
        public static final int key_r2 = 2131952042;
        public static final int key_l2 = 2131952034;
        public static final int key_r3 = 2131952043;
        public static final int key_l3 = 2131952035;
        public static final int key_rog = 2131952045;
        public static final int cancel = 2131951724;
        public static final int settings = 2131952428;
        public static final int reset_all = 2131952400;
        public static final int reset = 2131952399;
        public static final int _return = 2131951616;
        public static final int rog_button_remapping = 2131952412;
        public static final int choose_button_to_map = 2131951739;
        public static final int empty = 2131951838;
        public static final int choose_a_function_to_map_rog_button = 2131951737;
        public static final int reset_button_description = 2131952402;
        public static final int reset_color_description = 2131952403;
        public static final int usb_disconnected_msg = 2131952482;
        public static final int gradient = 2131951894;
        public static final int switch_app = 2131952451;
        public static final int bootloader_mode = 2131951703;
        public static final int lighting = 2131952058;
        public static final int rog_button = 2131952411;
        public static final int breathing = 2131951709;
        public static final int strobing = 2131952449;
        public static final int flash = 2131951882;
        public static final int color = 2131951749;
        public static final int choose_light_effect = 2131951740;
        public static final int change_light_effect = 2131951726;
        public static final int brightness0 = 2131951710;
        public static final int brightness25 = 2131951712;
        public static final int brightness50 = 2131951713;
        public static final int brightness75 = 2131951714;
        public static final int brightness100 = 2131951711;
        public static final int fast = 2131951856;
        public static final int normal = 2131952279;
        public static final int slow = 2131952437;
        public static final int direction = 2131951826;
        public static final int l = 2131952049;
        public static final int r = 2131952374;
        public static final int choose_a_mode = 2131951738;
        public static final int single = 2131952435;
        public static final int rainbow = 2131952375;
        public static final int color_cycle = 2131951753;
        public static final int random = 2131952377;
        public static final int alternating = 2131951654;
        public static final int comet = 2131951787;
        public static final int speed = 2131952440;
        public static final int style = 2131952450;
        public static final int color_r = 2131951757;
        public static final int color_g = 2131951756;
        public static final int color_b = 2131951750;
        public static final int function_description = 2131951885;
        public static final int switch_now = 2131952452;
        public static final int rear_paddle_remapping = 2131952382;
        public static final int screenshot_screen_recording = 2131952420;
        public static final int start_recording = 2131952442;
        public static final int ending_recording = 2131951841;
        public static final int back_to_armoury_crate = 2131951693;
        public static final int nav_header_desc = 2131952243;
        public static final int aura_rgb_effect_switch_description = 2131951684;
        public static final int screenshot_screen_recording_description = 2131952421;
        public static final int back_to_armoury_crate_description = 2131951694;
        public static final int color_cycle_hint = 2131951754;
        public static final int random_mode_msg = 2131952378;
        public static final int rear_paddle_remapping_description = 2131952383;
        public static final int rear_paddle_remapping_description1 = 2131952384;
        public static final int rear_paddle_remapping_description2 = 2131952385;
        public static final int button_remapping_activator = 2131951716;
        public static final int permission_setting = 2131952344;
        public static final int back = 2131951692;
        public static final int do_not_show_again = 2131951829;
        public static final int custom_colors = 2131951816;
        public static final int standard_colors = 2131952441;
        public static final int request_top_windows_permission = 2131952397;
        public static final int ok = 2131952326;
        public static final int rog_phone_desc1 = 2131952414;
        public static final int rog_phone_desc2 = 2131952415;
        public static final int menu_disconnect = 2131952172;
        public static final int current_version = 2131951815;
        public static final int left_handle_version = 2131952057;
        public static final int right_handle_version = 2131952410;
        public static final int pd_handle_version = 2131952342;
        public static final int latest_version = 2131952051;
        public static final int firmware_update_note = 2131951880;
        public static final int firmware_update_bootloader_note = 2131951879;
        public static final int left_gu = 2131952056;
        public static final int right_gu = 2131952409;
        public static final int front_view = 2131951884;
        public static final int back_view = 2131951695;
        public static final int top_view = 2131952477;
        public static final int _static = 2131951617;
        public static final int _synchronized = 2131951618;
        public static final int button_mapping = 2131951715;
        public static final int close_led = 2131951743;
        public static final int firmware_update = 2131951878;
        public static final int led_brightness = 2131952052;
        public static final int reset_button = 2131952401;

        private string() {
        }
    }

    public static final class id {
        public static final int checkBox = 2131361965;
        public static final int dialogTextView = 2131362044;
        public static final int btn_back = 2131361942;
        public static final int rogSelect = 2131362460;
        public static final int tab_bar = 2131362555;
        public static final int radioStandardColor = 2131362433;
        public static final int ivCustomColor0 = 2131362174;
        public static final int radio_brightness1 = 2131362437;
        public static final int radio_brightness2 = 2131362438;
        public static final int ivCustomColor1 = 2131362175;
        public static final int ivCustomColor2 = 2131362176;
        public static final int ivCustomColor3 = 2131362177;
        public static final int ivCustomColorR = 2131362180;
        public static final int ivCustomColorG = 2131362179;
        public static final int ivCustomColorB = 2131362178;
        public static final int toolbar_left = 2131362595;
        public static final int toolbar_title = 2131362596;
        public static final int layoutVersion = 2131362228;
        public static final int tvRightCurrentVersion = 2131362626;
        public static final int tvLeftCurrentVersion = 2131362622;
        public static final int tvPDCurrentVersion = 2131362625;
        public static final int tvLatestVersion = 2131362621;
        public static final int tvNotice = 2131362624;
        public static final int btnFirmwareUpdate = 2131361936;
        public static final int btnSelectRog = 2131361941;
        public static final int btnSelectLight = 2131361940;
        public static final int btnSelectColorMode = 2131361939;
        public static final int alwan_composable = 2131361874;
        public static final int ivRightColor = 2131362193;
        public static final int ivLeftColor = 2131362184;
        public static final int ivRainbowColor0 = 2131362186;
        public static final int ivRainbowColor1 = 2131362187;
        public static final int ivRainbowColor2 = 2131362188;
        public static final int ivRainbowColor3 = 2131362189;
        public static final int ivRainbowColor4 = 2131362190;
        public static final int ivRainbowColor5 = 2131362191;
        public static final int ivRainbowColor6 = 2131362192;
        public static final int ivBackground = 2131362173;
        public static final int edit_text_numeric = 2131362078;
        public static final int layout_text = 2131362233;
        public static final int layout_dialog_button = 2131362230;
        public static final int number = 2131362347;
        public static final int radio_speed0 = 2131362443;
        public static final int radio_speed1 = 2131362444;
        public static final int radio_speed2 = 2131362445;
        public static final int radio_direction0 = 2131362441;
        public static final int radio_direction1 = 2131362442;
        public static final int ivSingleColor0 = 2131362195;
        public static final int ivSingleColor1 = 2131362196;
        public static final int ivSingleColor2 = 2131362197;
        public static final int ivSingleColor3 = 2131362198;
        public static final int ivSingleColor4 = 2131362199;
        public static final int ivSingleColor5 = 2131362200;
        public static final int ivSingleColor6 = 2131362201;
        public static final int ivSingleColor7 = 2131362202;
        public static final int layoutSelectLight = 2131362225;
        public static final int ivGradientColor0 = 2131362182;
        public static final int ivGradientColor1 = 2131362183;
        public static final int layoutCustomColor = 2131362219;
        public static final int layoutRainbowColor = 2131362223;
        public static final int layoutColorSet = 2131362216;
        public static final int layoutColorSpeed = 2131362218;
        public static final int layoutColorBrightness = 2131362213;
        public static final int layoutColorDirection = 2131362214;
        public static final int layoutLightChoose = 2131362220;
        public static final int tvLeftRight = 2131362623;
        public static final int tvr = 2131362631;
        public static final int tvl = 2131362630;
        public static final int vRightTop = 2131362644;
        public static final int vRightBottom = 2131362643;
        public static final int vLeftTop = 2131362642;
        public static final int vLeftBottom = 2131362641;
        public static final int ivLeftColorBorder = 2131362185;
        public static final int ivRightColorBorder = 2131362194;
        public static final int iv_view = 2131362203;
        public static final int layoutScroll = 2131362224;
        public static final int layoutNotice = 2131362221;
        public static final int ivGif = 2131362181;
        public static final int panel = 2131362395;
        public static final int tvColors = 2131362620;
        public static final int radioBreathing = 2131362429;
        public static final int radioCustomColor = 2131362431;
        public static final int radioDirection = 2131362432;
        public static final int layoutSingleColorMode = 2131362226;
        public static final int layoutStandardColor = 2131362227;
        public static final int layoutColorSetting = 2131362217;
        public static final int tvBrightness = 2131362617;
        public static final int tvSpeed = 2131362627;
        public static final int tvColorDirection = 2131362619;
        public static final int tvColorCycle = 2131362618;
        public static final int btnReset = 2131361938;
        public static final int tv_back = 2131362628;
        public static final int tv_random_msg = 2131362629;
        public static final int btnOk = 2131361937;
        public static final int tv0 = 2131362612;
        public static final int tv1 = 2131362613;
        public static final int tv2 = 2131362614;
        public static final int tv3 = 2131362615;
        public static final int tv4 = 2131362616;
        public static final int radioColorType = 2131362430;
        public static final int radio_breathing0 = 2131362434;
        public static final int radio_breathing1 = 2131362435;
        public static final int radio_brightness0 = 2131362436;
        public static final int radio_brightness3 = 2131362439;
        public static final int radio_brightness4 = 2131362440;
        public static final int tool_bar = 2131362594;
        public static final int btn_setting = 2131361948;
        public static final int btn_lighting = 2131361946;
        public static final int btn_button_mapping = 2131361944;
        public static final int btn_front_view = 2131361945;
        public static final int btn_back_view = 2131361943;
        public static final int btn_top_view = 2131361949;
        public static final int btn_reset_mapping = 2131361947;
        public static final int action_settings = 2131361860;
        public static final int alphabet = 2131361873;
        public static final int btnCancel = 2131361935;
        public static final int layoutBtn = 2131362212;
        public static final int layoutColorMode = 2131362215;
        public static final int layoutPanel = 2131362222;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_device = 2131558428;
        public static final int activity_firmware2 = 2131558430;
        public static final int activity_light_choose = 2131558431;
        public static final int activity_rainbow_choose = 2131558432;
        public static final int activity_rog_button = 2131558433;
        public static final int activity_usb_launch = 2131558434;
        public static final int dialog_edit = 2131558465;
        public static final int dialog_loading = 2131558466;
        public static final int dialog_switch_rog = 2131558467;
        public static final int fragment_button_mapping = 2131558468;
        public static final int fragment_light_effect = 2131558470;
        public static final int layout_brightness = 2131558473;
        public static final int layout_choose_rainbow = 2131558474;
        public static final int layout_choose_single = 2131558475;
        public static final int layout_custom_colors = 2131558476;
        public static final int layout_light_choose_toolbar = 2131558477;
        public static final int layout_speed = 2131558478;
        public static final int tessen_toolbar = 2131558598;

        private layout() {
        }
    }

    public static final class menu {
        public static final int main = 2131689472;

        private menu() {
        }
    }

    public static final class raw {
        public static final int gu200alv1_3_rv18_0_pv24 = 2131886088;
        public static final int gu200alv1_3_rv18_0_pv24_cksum = 2131886089;

        private raw() {
        }
    }

    public static final class style {
        public static final int ColorSelectStyle = 2132017445;
        public static final int ColorSelectText = 2132017446;
        public static final int CurrentVersionText = 2132017447;
        public static final int CustomColorStyle = 2132017448;
        public static final int DialogButton = 2132017449;
        public static final int KeyNameText = 2132017462;
        public static final int LatestVersionText = 2132017463;
        public static final int LightChooseText = 2132017464;
        public static final int LightItemTitle = 2132017465;
        public static final int LightModeChooseText = 2132017466;
        public static final int NoticeText = 2132017496;
        public static final int OutlineTextStyle = 2132017497;
        public static final int RadioButtonText = 2132017513;
        public static final int RadioSingleColor = 2132017514;
        public static final int RadioSlider = 2132017515;
        public static final int RogFunctionContentStyle = 2132017516;
        public static final int RogFunctionTitleStyle = 2132017517;
        public static final int SegoeUI = 2132017535;
        public static final int SegoeUISemiBold = 2132017536;
        public static final int SingeChooseDialogStyle = 2132017628;
        public static final int TabBarText = 2132017631;
        public static final int Theme_AppCompat_Translucent = 2132017817;
        public static final int Theme_ExampleActivity = 2132017825;
        public static final int Theme_ExampleActivity_NoActionBar = 2132017826;
        public static final int ToolbarText = 2132018025;
        public static final int ToolbarText_Back = 2132018026;
        public static final int TransparentDialogStyle = 2132018027;
        public static final int UpdatingText = 2132018028;
        public static final int switch_panel_btn = 2132018451;

        private style() {
        }
    }

    public static final class styleable {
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
        public static final int[] TickerView = {16842804, 16842901, 16842903, 16842904, 16842927, 16843087, 16843105,
                16843106, 16843107, 16843108, 2130969943, 2130969944, 2130969945};

        private styleable() {
        }
    }
}
