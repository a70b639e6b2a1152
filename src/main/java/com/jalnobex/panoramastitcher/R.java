package com.jalnobex.panoramastitcher;

public final class R {
    private R() {}

    public static final class drawable {
        public static int grid_lines = 2131165318;
        public static int gyro_progress = 2131165319;
        public static int ic_arrow_direction = 2131165321;
        public static int ic_launcher_background = 2131165331;
        public static int ic_launcher_foreground = 2131165332;
        public static int ic_nav_camera = 2131165340;
        public static int ic_nav_gallery = 2131165341;
        public static int ic_nav_info = 2131165342;
        public static int ic_nav_settings = 2131165343;
        public static int overlay_guide = 2131165418;
        public static int pill_bg = 2131165419;
        public static int stitch_progress = 2131165420;

        private drawable() {}
    }

    public static final class color {
        public static int accent = 2131034137;
        public static int ae_lock_green = 2131034140;
        public static int background = 2131034143;
        public static int black = 2131034148;
        public static int border = 2131034149;
        public static int card = 2131034160;
        public static int delete_red = 2131034165;
        public static int destructive = 2131034204;
        public static int destructive_foreground = 2131034205;
        public static int foreground = 2131034212;
        public static int gray = 2131034215;
        public static int grid_line = 2131034216;
        public static int gyro_bg = 2131034217;
        public static int gyro_progress = 2131034218;
        public static int muted = 2131034875;
        public static int muted_foreground = 2131034876;
        public static int overlay = 2131034879;
        public static int primary = 2131034880;
        public static int primary_foreground = 2131034883;
        public static int secondary = 2131034892;
        public static int stitch_progress_bg = 2131034897;
        public static int stitch_progress_fill = 2131034898;
        public static int success = 2131034899;
        public static int white = 2131034908;

        private color() {}
    }

    public static final class id {
        public static int bottomNavigation = 2131230816;
        public static int btnAuto = 2131230821;
        public static int btnCapture = 2131230822;
        public static int btnClear = 2131230823;
        public static int btnDelete = 2131230824;
        public static int btnDiscard = 2131230825;
        public static int btnModeGrid = 2131230826;
        public static int btnModeHorizontal = 2131230827;
        public static int btnModeVertical = 2131230828;
        public static int btnSave = 2131230829;
        public static int btnShare = 2131230830;
        public static int btnStitch = 2131230831;
        public static int controlPanel = 2131230864;
        public static int emptyStateText = 2131230911;
        public static int galleryRecyclerView = 2131230941;
        public static int gridControls = 2131230947;
        public static int gridLineH1 = 2131230948;
        public static int gridLineH2 = 2131230949;
        public static int gridLineV1 = 2131230950;
        public static int gridLineV2 = 2131230951;
        public static int guideH1 = 2131230955;
        public static int guideH2 = 2131230956;
        public static int guideV1 = 2131230957;
        public static int guideV2 = 2131230958;
        public static int gyroProgress = 2131230959;
        public static int header = 2131230960;
        public static int infoContainer = 2131230978;
        public static int ivDirectionArrow = 2131230984;
        public static int ivGhost = 2131230985;
        public static int ivPreview = 2131230986;
        public static int ivThumbnail = 2131230987;
        public static int langDe = 2131230991;
        public static int langEn = 2131230992;
        public static int langEs = 2131230993;
        public static int langFr = 2131230994;
        public static int langHi = 2131230995;
        public static int langZh = 2131230996;
        public static int languageRadioGroup = 2131230997;
        public static int modeToggleGroup = 2131231036;
        public static int nav_camera = 2131231068;
        public static int nav_gallery = 2131231069;
        public static int nav_info = 2131231070;
        public static int nav_settings = 2131231071;
        public static int overlayBottom = 2131231109;
        public static int overlayLeft = 2131231110;
        public static int overlayRight = 2131231111;
        public static int overlayTop = 2131231112;
        public static int previewView = 2131231131;
        public static int radioDark = 2131231135;
        public static int radioLight = 2131231136;
        public static int radioSystem = 2131231137;
        public static int rvThumbnails = 2131231148;
        public static int sliderColumns = 2131231182;
        public static int stitchProgressBar = 2131231206;
        public static int stitchProgressOverlay = 2131231207;
        public static int themeRadioGroup = 2131231243;
        public static int tvAeLock = 2131231263;
        public static int tvColumnsValue = 2131231264;
        public static int tvCounter = 2131231265;
        public static int tvGhostHint = 2131231266;
        public static int tvGyroStatus = 2131231267;
        public static int tvHint = 2131231268;
        public static int tvIndex = 2131231269;
        public static int tvShakeWarning = 2131231270;
        public static int tvStitchStatus = 2131231271;
        public static int viewPager = 2131231278;

        private id() {}
    }

    public static final class layout {
        public static int activity_main = 2131427356;
        public static int dialog_preview = 2131427373;
        public static int fragment_camera = 2131427374;
        public static int fragment_gallery = 2131427375;
        public static int fragment_info = 2131427376;
        public static int fragment_settings = 2131427377;
        public static int item_gallery = 2131427380;
        public static int item_thumbnail = 2131427381;

        private layout() {}
    }

    public static final class menu {
        public static int bottom_nav_menu = 2131558400;

        private menu() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;

        private mipmap() {}
    }

    public static final class string {
        public static int ae_locked = 2131755035;
        public static int ae_locked_toast = 2131755036;
        public static int ae_unlocked_toast = 2131755037;
        public static int all_photos_cleared = 2131755038;
        public static int app_name = 2131755040;
        public static int auto_capture = 2131755042;
        public static int auto_capture_active = 2131755043;
        public static int auto_capture_hint = 2131755044;
        public static int cancel = 2131755058;
        public static int capture_error = 2131755059;
        public static int clear_all = 2131755063;
        public static int color_filter_bggr = 2131755065;
        public static int color_filter_gbrg = 2131755066;
        public static int color_filter_grbg = 2131755067;
        public static int color_filter_monochrome = 2131755068;
        public static int color_filter_rgb = 2131755069;
        public static int color_filter_rggb = 2131755070;
        public static int columns = 2131755071;
        public static int create_panorama = 2131755072;
        public static int delete = 2131755073;
        public static int delete_photo = 2131755074;
        public static int delete_photo_title = 2131755075;
        public static int developer_url = 2131755076;
        public static int discard = 2131755077;
        public static int error = 2131755078;
        public static int error_msg = 2131755081;
        public static int gallery_cancel = 2131755085;
        public static int gallery_delete_error = 2131755086;
        public static int gallery_delete_message = 2131755087;
        public static int gallery_delete_title = 2131755088;
        public static int gallery_empty = 2131755089;
        public static int gallery_permission_required = 2131755090;
        public static int gallery_subtitle = 2131755091;
        public static int ghost_hint = 2131755092;
        public static int gyro_captured = 2131755093;
        public static int gyro_move = 2131755094;
        public static int gyro_ready = 2131755095;
        public static int hint_grid = 2131755097;
        public static int hint_horizontal = 2131755098;
        public static int hint_vertical = 2131755099;
        public static int info_android = 2131755101;
        public static int info_aperture = 2131755102;
        public static int info_aperture_value = 2131755103;
        public static int info_camera_chip_title = 2131755104;
        public static int info_chipset = 2131755105;
        public static int info_color_filter = 2131755106;
        public static int info_developer = 2131755107;
        public static int info_facing_back = 2131755108;
        public static int info_facing_external = 2131755109;
        public static int info_facing_front = 2131755110;
        public static int info_focal_length = 2131755111;
        public static int info_focal_length_value = 2131755112;
        public static int info_generic = 2131755113;
        public static int info_iso_range = 2131755114;
        public static int info_manufacturer = 2131755115;
        public static int info_masked = 2131755116;
        public static int info_model = 2131755117;
        public static int info_na = 2131755118;
        public static int info_not_readable = 2131755119;
        public static int info_pixels = 2131755120;
        public static int info_section_system = 2131755121;
        public static int info_sensor_model = 2131755122;
        public static int info_sensor_size = 2131755123;
        public static int info_sensor_size_value = 2131755124;
        public static int info_subtitle = 2131755125;
        public static int info_title = 2131755126;
        public static int info_unknown = 2131755127;
        public static int lock_ae = 2131755129;
        public static int log_camera_bind_failed = 2131755130;
        public static int log_capture_failed = 2131755131;
        public static int log_exif_copy_failed = 2131755132;
        public static int log_exif_read_error = 2131755133;
        public static int log_info_load_error = 2131755134;
        public static int log_opencv_failed = 2131755135;
        public static int log_save_failed = 2131755136;
        public static int log_stitch_failed = 2131755137;
        public static int min_photos_error = 2131755176;
        public static int mode_grid = 2131755177;
        public static int mode_horizontal = 2131755178;
        public static int mode_vertical = 2131755179;
        public static int nav_camera = 2131755242;
        public static int nav_gallery = 2131755243;
        public static int nav_info = 2131755244;
        public static int nav_settings = 2131755245;
        public static int oom_error = 2131755246;
        public static int permission_required = 2131755252;
        public static int photo_captured = 2131755253;
        public static int photo_deleted = 2131755254;
        public static int photos_count = 2131755255;
        public static int preview_title = 2131755256;
        public static int project_no = 2131755257;
        public static int project_resume = 2131755258;
        public static int project_resume_msg = 2131755259;
        public static int project_yes = 2131755260;
        public static int save = 2131755261;
        public static int save_failed = 2131755262;
        public static int settings_appearance = 2131755267;
        public static int settings_lang_de = 2131755268;
        public static int settings_lang_en = 2131755269;
        public static int settings_lang_es = 2131755270;
        public static int settings_lang_fr = 2131755271;
        public static int settings_lang_hi = 2131755272;
        public static int settings_lang_zh = 2131755273;
        public static int settings_language = 2131755274;
        public static int settings_subtitle = 2131755275;
        public static int settings_theme_dark = 2131755276;
        public static int settings_theme_light = 2131755277;
        public static int settings_theme_system = 2131755278;
        public static int settings_title = 2131755279;
        public static int shake_ok = 2131755280;
        public static int shake_warning = 2131755281;
        public static int share = 2131755282;
        public static int share_panorama_title = 2131755283;
        public static int stitching = 2131755287;
        public static int stitching_progress = 2131755288;
        public static int success = 2131755289;
        public static int take_photo = 2131755290;

        private string() {}
    }

    public static final class style {
        public static int Theme_PanoramaStitcher = 2131821172;
        public static int Theme_PanoramaStitcher_FullScreenDialog = 2131821173;

        private style() {}
    }

    public static final class xml {
        public static int file_paths = 2131951616;

        private xml() {}
    }

}
