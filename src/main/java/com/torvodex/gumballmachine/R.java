package com.torvodex.gumballmachine;

public final class R {
    private R() {}

    public static final class bool {
        private bool() {}

        public static int APP_DEBUG = 2130968576;
        public static int APP_DOWNSC = 2130968577;
        public static int APP_FAKE_SUB = 2130968578;
        public static int APP_LAYER_SUB = 2130968579;
        public static int APP_SECURE = 2130968580;
        public static int APP_TEX_PREMULTIPLY = 2130968581;
        public static int APP_USE_DEPTH = 2130968582;
        public static int AUDIO_FOCUS = 2130968583;
        public static int largeheap = 2130968589;
    }

    public static final class color {
        private color() {}

        public static int ic_background = 2131034222;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher = 2131165354;
        public static int ic_more_vert_black = 2131165358;
        public static int ic_more_vert_white = 2131165359;
        public static int icon_menu = 2131165366;
        public static int linearbg = 2131165367;
        public static int list_selector = 2131165368;
        public static int menu = 2131165391;
        public static int popup_bg_dark = 2131165445;
        public static int popup_bg_light = 2131165446;
        public static int rshape = 2131165447;
    }

    public static final class id {
        private id() {}

        public static int list_text1 = 2131230975;
        public static int textview = 2131231204;
    }

    public static final class integer {
        private integer() {}

        public static int insets_Mode = 2131296266;
    }

    public static final class layout {
        private layout() {}

        public static int fusion_simple_list = 2131427375;
        public static int textview = 2131427442;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131558400;
    }

    public static final class raw {
        private raw() {}

        public static int application = 2131689472;
        public static int background_frag = 2131689473;
        public static int background_vert = 2131689474;
        public static int basic_frag = 2131689475;
        public static int basic_vert = 2131689476;
        public static int default_ellipse_frag = 2131689477;
        public static int default_ellipse_vert = 2131689478;
        public static int default_frag = 2131689479;
        public static int default_vert = 2131689480;
        public static int gradient_ellipse_frag = 2131689481;
        public static int gradient_ellipse_vert = 2131689482;
        public static int gradient_frag = 2131689483;
        public static int gradient_vert = 2131689484;
        public static int layer_color_frag = 2131689485;
        public static int layer_color_vert = 2131689486;
        public static int layer_effect_frag = 2131689487;
        public static int layer_effect_vert = 2131689488;
        public static int s0000 = 2131689489;
        public static int s0002 = 2131689490;
        public static int s0003 = 2131689491;
        public static int s0004 = 2131689492;
        public static int s0005 = 2131689493;
        public static int s0006 = 2131689494;
        public static int s0007 = 2131689495;
        public static int s0008 = 2131689496;
        public static int s0009 = 2131689497;
        public static int s0010 = 2131689498;
        public static int s0011 = 2131689499;
        public static int s0012 = 2131689500;
        public static int s0013 = 2131689501;
        public static int s0014 = 2131689502;
        public static int s0017 = 2131689503;
        public static int solid_color_frag = 2131689504;
        public static int solid_color_vert = 2131689505;
    }

    public static final class string {
        private string() {}

        public static int app_Id = 2131755036;
        public static int app_misconfigured = 2131755037;
        public static int app_name = 2131755038;
        public static int license_failed = 2131755086;
        public static int list_text1 = 2131755087;
        public static int sign_in_failed = 2131755228;
        public static int signin_other_error = 2131755229;
        public static int unknown_error = 2131755231;
    }

    public static final class style {
        private style() {}

        public static int CustomHoloButtonStyle = 2131820837;
        public static int Fusion_OverflowMenu = 2131820838;
        public static int Fusion_PopupMenu = 2131820839;
        public static int ThemeOverlay_FusionApp_Popup_Dark = 2131821259;
        public static int Theme_App_Fusion = 2131821160;
        public static int Theme_Fusion_ActionBar = 2131821167;
        public static int Theme_Fusion_FullScreen = 2131821168;
    }

    public static final class xml {
        private xml() {}

        public static int network_security_config = 2131951621;
        public static int provider_paths = 2131951622;
    }
}
