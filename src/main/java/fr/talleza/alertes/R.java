package fr.talleza.alertes;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static int ic_launcher_foreground = 2131165355;
        public static int logo_super_mega_pc = 2131165365;
        public static int bg_header = 2131165308;
        public static int bg_live_chip = 2131165310;
        public static int bg_accent_line = 2131165305;
        public static int bg_info_chip = 2131165309;
        public static int bg_empty_state = 2131165307;
        public static int bg_category_chip = 2131165306;
    }

    public static final class id {
        private id() {
        }

        public static int newsContainer = 2131231047;
        public static int emptyState = 2131230905;
        public static int newsCategory = 2131231046;
        public static int newsDate = 2131231048;
        public static int newsTitle = 2131231049;
        public static int newsBody = 2131231045;
        public static int buttonCall = 2131230823;
        public static int buttonEmail = 2131230824;
        public static int buttonMap = 2131230825;
        public static int buttonSite = 2131230827;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_main = 2131427356;
        public static int item_news_card = 2131427375;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;
    }

    public static final class string {
        private string() {
        }

        public static int gcm_defaultSenderId = 2131755079;
        public static int google_api_key = 2131755080;
        public static int google_app_id = 2131755081;
        public static int google_crash_reporting_api_key = 2131755082;
        public static int google_storage_bucket = 2131755083;
        public static int project_id = 2131755192;
        public static int app_name = 2131755036;
    }

    public static final class color {
        private color() {
        }

        public static int smp_brand_dark = 2131034893;
        public static int smp_brand_dark_2 = 2131034894;
        public static int smp_accent = 2131034889;
        public static int smp_accent_dark = 2131034890;
        public static int smp_info_soft = 2131034896;
        public static int smp_success = 2131034897;
        public static int smp_success_soft = 2131034898;
        public static int smp_chip_soft = 2131034895;
        public static int smp_background = 2131034891;
        public static int smp_surface = 2131034899;
        public static int smp_text_primary = 2131034901;
        public static int smp_text_secondary = 2131034902;
        public static int smp_text_muted = 2131034900;
        public static int smp_border = 2131034892;
        public static int ic_launcher_background = 2131034218;
    }

    public static final class style {
        private style() {
        }

        public static int AppTheme = 2131820555;
        public static int Widget_TalleZa_ActionButton = 2131821670;
        public static int Widget_TalleZa_ActionButtonOutline = 2131821671;
    }
}
