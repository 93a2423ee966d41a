package com.velvazo.skazka.ladushki;

public final class R {
    private R() {}

    public static final class anim {
        public static int danse_baloon = 2130771992;
        public static int danse_buttons = 2130771993;
        public static int danse_buttons2 = 2130771994;
        public static int fly_img = 2130771999;
        public static int from_left = 2130772001;
        public static int from_rigth = 2130772002;
        public static int gone_indot = 2130772003;
        public static int start_play = 2130772019;

        private anim() {}
    }

    public static final class array {
        public static int read_myself_name = 2130903045;
        public static int songs_name = 2130903046;
        public static int songs_time = 2130903047;
        public static int story_name = 2130903048;
        public static int story_time = 2130903049;

        private array() {}
    }

    public static final class bool {
        public static int ga_autoActivityTracking = 2131034117;
        public static int ga_reportUncaughtExceptions = 2131034118;

        private bool() {}
    }

    public static final class color {
        public static int bg_story = 2131099686;
        public static int dedfox_seekbar_color = 2131099716;
        public static int ic_launcher_background = 2131099798;

        private color() {}
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131165265;
        public static int activity_vertical_margin = 2131165266;

        private dimen() {}
    }

    public static final class drawable {
        public static int velvazo_seekbar_scrubber_control_selector_holo_dark = 2131230845;
        public static int velvazo_seekbar_scrubber_progress_horizontal_holo_dark = 2131230846;
        public static int app5 = 2131230847;
        public static int app6 = 2131230848;
        public static int app_item = 2131230849;
        public static int baloon = 2131230852;
        public static int border = 2131230853;
        public static int bt_exit = 2131230854;
        public static int bt_help = 2131230855;
        public static int bt_list = 2131230856;
        public static int bt_rate = 2131230857;
        public static int bt_rateapp = 2131230858;
        public static int bt_read = 2131230859;
        public static int bt_songs = 2131230860;
        public static int bt_story = 2131230861;
        public static int bt_t_up = 2131230862;
        public static int btn_circle_green = 2131230867;
        public static int btn_circle_orange = 2131230868;
        public static int btn_rounded = 2131230873;
        public static int button_exit_cancel = 2131230874;
        public static int button_exit_confirm = 2131230875;
        public static int button_rate_primary = 2131230876;
        public static int button_rate_secondary = 2131230877;
        public static int card_background = 2131230878;
        public static int card_text_gradient = 2131230879;
        public static int circle_button_bg = 2131230901;
        public static int circle_white_small = 2131230902;
        public static int dialog_exit_background = 2131230927;
        public static int dialog_rate_background = 2131230928;
        public static int fly = 2131231010;
        public static int fon = 2131231011;
        public static int fon0 = 2131231012;
        public static int fon1 = 2131231013;
        public static int fon_empty = 2131231014;
        public static int hart_off = 2131231017;
        public static int hart_on = 2131231018;
        public static int help = 2131231019;
        public static int ic_bar_note = 2131231047;
        public static int ic_close_player = 2131231056;
        public static int ic_expand_player = 2131231057;
        public static int ic_launcher = 2131231059;
        public static int ic_pause_black_24dp = 2131231068;
        public static int ic_play_arrow_black_24dp = 2131231069;
        public static int ic_skip_next_black_24dp = 2131231071;
        public static int ic_skip_previous_black_24dp = 2131231072;
        public static int like_list_off = 2131231085;
        public static int like_list_on = 2131231086;
        public static int lyrics_background = 2131231087;
        public static int mini_player_background = 2131231109;
        public static int mp_next = 2131231110;
        public static int mp_pause = 2131231111;
        public static int mp_play = 2131231112;
        public static int mp_prwes = 2131231113;
        public static int mp_stop = 2131231114;
        public static int player_background = 2131231168;
        public static int r1 = 2131231169;
        public static int r10 = 2131231170;
        public static int r3 = 2131231171;
        public static int r6 = 2131231172;
        public static int r7 = 2131231173;
        public static int r8 = 2131231174;
        public static int r9 = 2131231175;
        public static int s1 = 2131231176;
        public static int s10 = 2131231177;
        public static int s11 = 2131231178;
        public static int s12 = 2131231179;
        public static int s13 = 2131231180;
        public static int s14 = 2131231181;
        public static int s15 = 2131231182;
        public static int s16 = 2131231183;
        public static int s17 = 2131231184;
        public static int s18 = 2131231185;
        public static int s2 = 2131231186;
        public static int s3 = 2131231187;
        public static int s4 = 2131231188;
        public static int s5 = 2131231189;
        public static int s6 = 2131231190;
        public static int s7 = 2131231191;
        public static int s8 = 2131231192;
        public static int s9 = 2131231193;
        public static int seekbar_scrubber_control_disabled_holo = 2131231194;
        public static int seekbar_scrubber_control_focused_holo = 2131231195;
        public static int seekbar_scrubber_control_normal_holo = 2131231196;
        public static int seekbar_scrubber_control_pressed_holo = 2131231197;
        public static int seekbar_scrubber_primary_holo = 2131231198;
        public static int seekbar_scrubber_secondary_holo = 2131231199;
        public static int seekbar_scrubber_track_holo_dark = 2131231200;
        public static int t10 = 2131231201;
        public static int t11 = 2131231202;
        public static int t12 = 2131231203;
        public static int t13 = 2131231204;
        public static int t14 = 2131231205;
        public static int t15 = 2131231206;
        public static int t16 = 2131231207;
        public static int t17 = 2131231208;
        public static int t18 = 2131231209;
        public static int t19 = 2131231210;
        public static int t2 = 2131231211;
        public static int t20 = 2131231212;
        public static int t21 = 2131231213;
        public static int t22 = 2131231214;
        public static int t23 = 2131231215;
        public static int t24 = 2131231216;
        public static int t25 = 2131231217;
        public static int t26 = 2131231218;
        public static int t27 = 2131231219;
        public static int t28 = 2131231220;
        public static int t29 = 2131231221;
        public static int t3 = 2131231222;
        public static int t30 = 2131231223;
        public static int t31 = 2131231224;
        public static int t33 = 2131231225;
        public static int t34 = 2131231226;
        public static int t35 = 2131231227;
        public static int t36 = 2131231228;
        public static int t37 = 2131231229;
        public static int t38 = 2131231230;
        public static int t39 = 2131231231;
        public static int t40 = 2131231232;
        public static int t41 = 2131231233;
        public static int t42 = 2131231234;
        public static int t5 = 2131231235;
        public static int t6 = 2131231236;
        public static int t7 = 2131231237;
        public static int t9 = 2131231238;
        public static int tb_loop_off = 2131231239;
        public static int tb_loop_on = 2131231240;
        public static int tb_rnd_off = 2131231241;
        public static int tb_rnd_on = 2131231242;
        public static int text_off = 2131231244;
        public static int voit = 2131231247;

        private drawable() {}
    }

    public static final class id {
        public static int action_settings = 2131361865;
        public static int ballon = 2131361892;
        public static int bannerView = 2131361893;
        public static int bannerViewText = 2131361894;
        public static int bt_exit = 2131361907;
        public static int bt_hide_show_player = 2131361908;
        public static int bt_like_list = 2131361909;
        public static int bt_loop_song = 2131361910;
        public static int bt_next = 2131361911;
        public static int bt_play = 2131361912;
        public static int bt_previous = 2131361913;
        public static int bt_rate = 2131361914;
        public static int bt_read = 2131361915;
        public static int bt_rnd_song = 2131361916;
        public static int bt_song_text_off = 2131361917;
        public static int bt_songs = 2131361918;
        public static int bt_story = 2131361919;
        public static int bt_text_size_up = 2131361920;
        public static int btn_exit_cancel = 2131361921;
        public static int btn_exit_confirm = 2131361922;
        public static int btn_rate_later = 2131361923;
        public static int btn_rate_now = 2131361924;
        public static int currentTime = 2131361989;
        public static int exitLayout = 2131362033;
        public static int fly_song_img = 2131362103;
        public static int fon = 2131362104;
        public static int likeSong = 2131362185;
        public static int main = 2131362192;
        public static int mp_player = 2131362229;
        public static int player = 2131362304;
        public static int rateDialogLayout = 2131362313;
        public static int scrollText = 2131362332;
        public static int seekBar = 2131362345;
        public static int songImg = 2131362360;
        public static int songName = 2131362361;
        public static int songText = 2131362362;
        public static int song_img = 2131362363;
        public static int songsList = 2131362364;
        public static int storyName = 2131362385;
        public static int text = 2131362404;
        public static int text_size = 2131362414;
        public static int totalTime = 2131362429;

        private id() {}
    }

    public static final class layout {
        public static int activity_start = 2131558428;
        public static int grid_item = 2131558474;
        public static int grid_item_r = 2131558475;
        public static int play_layout = 2131558557;
        public static int read_text_layout = 2131558558;

        private layout() {}
    }

    public static final class menu {
        public static int start = 2131689472;

        private menu() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131755008;
        public static int ic_launcher_foreground = 2131755009;
        public static int ic_launcher_round = 2131755010;

        private mipmap() {}
    }

    public static final class raw {
        public static int cas_settings28i = 2131886081;

        private raw() {}
    }

    public static final class string {
        public static int action_settings = 2131951644;
        public static int app_name = 2131951647;
        public static int app_text = 2131951648;
        public static int default_web_client_id = 2131951695;
        public static int ga_trackingId = 2131951756;
        public static int gcm_defaultSenderId = 2131951757;
        public static int google_api_key = 2131951758;
        public static int google_app_id = 2131951759;
        public static int google_crash_reporting_api_key = 2131951760;
        public static int google_storage_bucket = 2131951761;
        public static int menu_1 = 2131951815;
        public static int menu_exit = 2131951816;
        public static int menu_more = 2131951817;
        public static int ok = 2131951894;
        public static int project_id = 2131951903;
        public static int voit_later = 2131951923;
        public static int voit_yes = 2131951924;

        private string() {}
    }

    public static final class style {
        public static int AppBaseTheme = 2132017163;
        public static int AppTheme = 2132017164;
        public static int SeekBardedfox_seekbar = 2132017530;
        public static int dedfox_seekbar = 2132018329;

        private style() {}
    }

    public static final class xml {
        public static int ga_ad_services_config = 2132148225;

        private xml() {}
    }
}
