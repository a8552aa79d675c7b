package cc.lanlatra.librogtessen;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int ic_launcher = 2131231163;
        public static final int ic_launcher_round = 2131231166;

        private drawable() {}
    }

    public static final class string {
        public static final int active_recording = 2131951651;
        public static final int app_name = 2131951667;
        public static final int delete = 2131951822;
        public static final int ending_recording = 2131951841;
        public static final int key_a_error_message = 2131952027;
        public static final int key_b_error_message = 2131952029;
        public static final int pause = 2131952340;
        public static final int permission_setting = 2131952344;
        public static final int record_screen = 2131952386;
        public static final int recording_finished = 2131952388;
        public static final int recording_screen = 2131952389;
        public static final int request_top_windows_permission = 2131952397;
        public static final int resume = 2131952404;
        public static final int share = 2131952432;
        public static final int start_recording = 2131952442;
        public static final int stop = 2131952447;

        private string() {}
    }

    public static final class style {
        public static final int Theme_Transparent = 2132017904;

        private style() {}
    }

    public static final class xml {
        public static final int device = 2132148228;

        private xml() {}
    }
}
