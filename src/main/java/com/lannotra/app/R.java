package com.lannotra.app;

public final class R {
    private R() {}

    public static final class color {
        public static int background = 0x7f05001d;
        public static int divider = 0x7f050065;
        public static int error = 0x7f050066;
        public static int errorContainer = 0x7f050067;
        public static int info = 0x7f05006e;
        public static int infoContainer = 0x7f05006f;
        public static int onError = 0x7f0502fd;
        public static int onErrorContainer = 0x7f0502fe;
        public static int onInfo = 0x7f0502ff;
        public static int onInfoContainer = 0x7f050300;
        public static int onPrimary = 0x7f050301;
        public static int onPrimaryContainer = 0x7f050302;
        public static int onSecondary = 0x7f050303;
        public static int onSecondaryContainer = 0x7f050304;
        public static int onSuccess = 0x7f050305;
        public static int onSuccessContainer = 0x7f050306;
        public static int onSurface = 0x7f050307;
        public static int onSurfaceVariant = 0x7f050308;
        public static int onTertiary = 0x7f050309;
        public static int onTertiaryContainer = 0x7f05030a;
        public static int onWarning = 0x7f05030b;
        public static int onWarningContainer = 0x7f05030c;
        public static int outline = 0x7f05030d;
        public static int outlineVariant = 0x7f05030e;
        public static int primary = 0x7f050310;
        public static int primaryContainer = 0x7f050311;
        public static int scrimOverlay = 0x7f05031c;
        public static int scrimOverlayDark = 0x7f05031d;
        public static int secondary = 0x7f05031e;
        public static int secondaryContainer = 0x7f05031f;
        public static int statusDraft = 0x7f050324;
        public static int statusFailed = 0x7f050325;
        public static int statusPending = 0x7f050326;
        public static int statusSent = 0x7f050327;
        public static int success = 0x7f050328;
        public static int successContainer = 0x7f050329;
        public static int surface = 0x7f05032a;
        public static int surfaceBright = 0x7f05032b;
        public static int surfaceDim = 0x7f05032c;
        public static int surfaceHighlight = 0x7f05032d;
        public static int tertiary = 0x7f050334;
        public static int tertiaryContainer = 0x7f050335;
        public static int textMuted = 0x7f050336;
        public static int textPrimary = 0x7f050337;
        public static int textSecondary = 0x7f050338;
        public static int textTertiary = 0x7f050339;
        public static int warning = 0x7f05033c;
        public static int warningContainer = 0x7f05033d;

        private color() {}
    }


    public static final class dimen {
        public static int app_bar_height = 0x7f060051;
        public static int app_bar_height_large = 0x7f060052;
        public static int app_bar_padding = 0x7f060053;
        public static int badge_size = 0x7f060055;
        public static int bottom_sheet_peek_height = 0x7f060056;
        public static int button_height = 0x7f060057;
        public static int button_height_large = 0x7f060058;
        public static int button_height_small = 0x7f060059;
        public static int card_corner_radius = 0x7f06005a;
        public static int card_elevation = 0x7f06005b;
        public static int card_padding = 0x7f06005c;
        public static int chip_height = 0x7f060060;
        public static int chip_padding_horizontal = 0x7f060061;
        public static int chip_padding_vertical = 0x7f060062;
        public static int content_padding = 0x7f06006b;
        public static int dialog_corner_radius = 0x7f06009d;
        public static int dialog_max_width = 0x7f06009e;
        public static int dialog_min_width = 0x7f06009f;
        public static int dialog_padding = 0x7f0600a0;
        public static int divider_height = 0x7f0600a3;
        public static int divider_thickness = 0x7f0600a4;
        public static int elevation_lg = 0x7f0600a5;
        public static int elevation_md = 0x7f0600a6;
        public static int elevation_none = 0x7f0600a7;
        public static int elevation_sm = 0x7f0600a8;
        public static int elevation_xl = 0x7f0600a9;
        public static int fab_size = 0x7f0600aa;
        public static int fab_size_extended = 0x7f0600ab;
        public static int icon_avatar = 0x7f0600b6;
        public static int icon_lg = 0x7f0600b7;
        public static int icon_md = 0x7f0600b8;
        public static int icon_sm = 0x7f0600b9;
        public static int icon_xl = 0x7f0600ba;
        public static int image_placeholder_height = 0x7f0600bb;
        public static int image_placeholder_width = 0x7f0600bc;
        public static int input_field_height = 0x7f0600bd;
        public static int input_field_padding = 0x7f0600be;
        public static int list_item_height = 0x7f0600c2;
        public static int list_item_height_secondary = 0x7f0600c3;
        public static int list_item_padding_horizontal = 0x7f0600c4;
        public static int list_item_padding_vertical = 0x7f0600c5;
        public static int progress_bar_height = 0x7f060344;
        public static int radius_lg = 0x7f060345;
        public static int radius_md = 0x7f060346;
        public static int radius_sm = 0x7f060347;
        public static int radius_xl = 0x7f060348;
        public static int ripple_radius = 0x7f060349;
        public static int screen_edge_inset = 0x7f06034a;
        public static int screen_vertical_inset = 0x7f06034b;
        public static int search_bar_height = 0x7f06034c;
        public static int snackbar_margin = 0x7f06034d;
        public static int snackbar_padding = 0x7f06034e;
        public static int spacing_2xl = 0x7f06034f;
        public static int spacing_3xl = 0x7f060350;
        public static int spacing_lg = 0x7f060351;
        public static int spacing_md = 0x7f060352;
        public static int spacing_sm = 0x7f060353;
        public static int spacing_xl = 0x7f060354;
        public static int spacing_xs = 0x7f060355;
        public static int touch_target_large = 0x7f06035e;
        public static int touch_target_size = 0x7f06035f;
        public static int touch_target_small = 0x7f060360;

        private dimen() {}
    }


    public static final class drawable {
        public static int app_logo_tile = 0x7f070077;
        public static int avatar_circle = 0x7f070078;
        public static int background_branded = 0x7f07007b;
        public static int card_background = 0x7f070084;
        public static int dialog_logout_background = 0x7f07009d;
        public static int ic_location = 0x7f0700ab;
        public static int logout_code_panel = 0x7f0700b4;
        public static int logout_input_background = 0x7f0700b5;
        public static int primary_circle = 0x7f0700ff;
        public static int primary_panel = 0x7f070100;
        public static int rounded_surface = 0x7f070101;
        public static int screen_background = 0x7f070102;
        public static int lannotra_background = 0x7f070103;
        public static int timer_panel = 0x7f070105;
        public static int title_panel = 0x7f070106;

        private drawable() {}
    }


    public static final class id {
        public static int actionIcon = 0x7f080032;
        public static int buttonAddRow = 0x7f080066;
        public static int buttonCancelEdit = 0x7f080067;
        public static int buttonCancelRoster = 0x7f080068;
        public static int buttonDeleteServer = 0x7f080069;
        public static int buttonEditRoster = 0x7f08006a;
        public static int buttonHistory = 0x7f08006b;
        public static int buttonLogin = 0x7f08006c;
        public static int buttonLoginLink = 0x7f08006d;
        public static int buttonLogout = 0x7f08006e;
        public static int buttonMore = 0x7f08006f;
        public static int buttonPhotoAction = 0x7f080071;
        public static int buttonRefreshHistory = 0x7f080072;
        public static int buttonRegister = 0x7f080073;
        public static int buttonRegisterLink = 0x7f080074;
        public static int buttonRemoveRow = 0x7f080075;
        public static int buttonRepairServerId = 0x7f080076;
        public static int buttonSaveRoster = 0x7f080077;
        public static int buttonSettings = 0x7f080078;
        public static int buttonStartInterview = 0x7f080079;
        public static int buttonStartSurvey = 0x7f08007a;
        public static int buttonStopInterview = 0x7f08007b;
        public static int buttonSync = 0x7f08007c;
        public static int buttonSyncAll = 0x7f08007d;
        public static int buttonUpdateEdit = 0x7f08007e;
        public static int buttonUpdateServer = 0x7f08007f;
        public static int calendarCard = 0x7f080081;
        public static int calendarHistory = 0x7f080082;
        public static int divider = 0x7f0800bd;
        public static int editAnswer = 0x7f0800cc;
        public static int editJawaban = 0x7f0800cd;
        public static int editRosterRows = 0x7f0800ce;
        public static int emptyState = 0x7f0800d3;
        public static int headerContainer = 0x7f0800f4;
        public static int iconContainer = 0x7f0800fd;
        public static int inputEmail = 0x7f080109;
        public static int inputFullName = 0x7f08010a;
        public static int inputIDSOBAT = 0x7f08010b;
        public static int inputLogoutCode = 0x7f08010c;
        public static int inputNIK = 0x7f08010d;
        public static int inputPassword = 0x7f08010e;
        public static int inputPhone = 0x7f08010f;
        public static int inputPosition = 0x7f080110;
        public static int inputRespondent = 0x7f080111;
        public static int inputUsername = 0x7f080112;
        public static int inputUsernameNew = 0x7f080113;
        public static int moreButtonsContainer = 0x7f08014b;
        public static int photoAnswerPanel = 0x7f080196;
        public static int photoAnswersContainer = 0x7f080197;
        public static int photoPreview = 0x7f080198;
        public static int progressBar = 0x7f0801a1;
        public static int questionContent = 0x7f0801a4;
        public static int questionsContainer = 0x7f0801a5;
        public static int questionsSection = 0x7f0801a6;
        public static int recyclerHistory = 0x7f0801aa;
        public static int recyclerQuestions = 0x7f0801ab;
        public static int recyclerRoster = 0x7f0801ac;
        public static int recyclerSurveys = 0x7f0801ad;
        public static int respondentInfoContainer = 0x7f0801b0;
        public static int rowContainer = 0x7f0801b7;
        public static int statusChip = 0x7f0801f5;
        public static int surveyInfoContainer = 0x7f0801fb;
        public static int textDate = 0x7f08020d;
        public static int textDetailAnswer = 0x7f08020e;
        public static int textDetailCode = 0x7f08020f;
        public static int textDetailDuration = 0x7f080210;
        public static int textDetailName = 0x7f080211;
        public static int textDetailStatus = 0x7f080212;
        public static int textDetailSurvey = 0x7f080213;
        public static int textDetailTime = 0x7f080214;
        public static int textDetailTracking = 0x7f080215;
        public static int textDuration = 0x7f080216;
        public static int textEmptyHistory = 0x7f080217;
        public static int textHistoryName = 0x7f080219;
        public static int textHistoryStatus = 0x7f08021a;
        public static int textHistorySurvey = 0x7f08021b;
        public static int textLogoutCode = 0x7f08021c;
        public static int textName = 0x7f08021d;
        public static int textPendingCount = 0x7f08021e;
        public static int textQuestion = 0x7f08021f;
        public static int textRoster = 0x7f080220;
        public static int textRosterLabel = 0x7f080221;
        public static int textSLS = 0x7f080222;
        public static int textSentCount = 0x7f080223;
        public static int textSettingAndroidVersion = 0x7f080224;
        public static int textSettingAppVersion = 0x7f080225;
        public static int textSettingDeviceModel = 0x7f080226;
        public static int textSettingGpsStatus = 0x7f080227;
        public static int textSettingInternetStatus = 0x7f080228;
        public static int textSettingName = 0x7f080229;
        public static int textSurveyCode = 0x7f08022d;
        public static int textSurveyName = 0x7f08022e;
        public static int textSurveyTitle = 0x7f08022f;
        public static int textTimer = 0x7f080230;

        private id() {}
    }


    public static final class layout {
        public static int activity_dashboard = 0x7f0b001c;
        public static int activity_edit_roster = 0x7f0b001d;
        public static int activity_edit_session = 0x7f0b001e;
        public static int activity_history = 0x7f0b001f;
        public static int activity_history_detail = 0x7f0b0020;
        public static int activity_interview = 0x7f0b0021;
        public static int activity_interview_prepare = 0x7f0b0022;
        public static int activity_login = 0x7f0b0023;
        public static int activity_more = 0x7f0b0024;
        public static int activity_register = 0x7f0b0025;
        public static int activity_settings = 0x7f0b0026;
        public static int activity_survey_list = 0x7f0b0027;
        public static int dialog_edit_session = 0x7f0b0038;
        public static int dialog_logout = 0x7f0b0039;
        public static int item_history = 0x7f0b003e;
        public static int item_question_edit = 0x7f0b003f;
        public static int item_roster_row = 0x7f0b0040;
        public static int item_survey = 0x7f0b0041;

        private layout() {}
    }


    public static final class string {
        public static int app_name = 0x7f09001c;

        private string() {}
    }


    public static final class style {
        public static int ButtonPrimary = 0x7f0a0120;
        public static int ButtonSecondary = 0x7f0a0121;
        public static int ButtonTextOnly = 0x7f0a0122;
        public static int CardElevated = 0x7f0a0123;
        public static int CardListItem = 0x7f0a0124;
        public static int CardOutlined = 0x7f0a0125;
        public static int ChipError = 0x7f0a0129;
        public static int ChipInfo = 0x7f0a012a;
        public static int ChipSuccess = 0x7f0a012b;
        public static int ChipWarning = 0x7f0a012c;
        public static int DividerHorizontal = 0x7f0a012d;
        public static int TextBodyLarge = 0x7f0a0236;
        public static int TextBodyMedium = 0x7f0a0237;
        public static int TextBodySmall = 0x7f0a0238;
        public static int TextHeadlineLarge = 0x7f0a0239;
        public static int TextHeadlineSmall = 0x7f0a023a;
        public static int TextInputLayoutStyle = 0x7f0a023b;
        public static int TextLabelLarge = 0x7f0a023c;
        public static int TextLabelMedium = 0x7f0a023d;
        public static int TextLabelSmall = 0x7f0a023e;
        public static int TextTitleLarge = 0x7f0a023f;
        public static int TextTitleMedium = 0x7f0a0240;
        public static int TextTitleSmall = 0x7f0a0241;
        public static int Theme_Lannotra = 0x7f0a02a8;

        private style() {}
    }


    public static final class xml {
        public static int file_paths = 0x7f0c0000;

        private xml() {}
    }

}
