package com.vallafen.figgerits;

public final class R {
    private R() {}

    public static final class color {
        public static int staticSplashScreenBackgroundColor = 2131100703;
        private color() {}
    }

    public static final class drawable {
        public static int icon_large = 2131231312;
        public static int icon_small = 2131231313;
        public static int unity_static_splash = 2131231804;
        private drawable() {}
    }

    public static final class id {
        public static int unitySurfaceView = 2131363274;
        private id() {}
    }

    public static final class mipmap {
        public static int app_icon = 2131755008;
        public static int app_icon_round = 2131755009;
        private mipmap() {}
    }

    public static final class raw {
        public static int applovin_settings = 2131886081;
        private raw() {}
    }

    public static final class string {
        public static int FreeformWindowOrientation_landscape = 2131951617;
        public static int FreeformWindowOrientation_portrait = 2131951618;
        public static int FreeformWindowSize_maximize = 2131951619;
        public static int FreeformWindowSize_phone = 2131951620;
        public static int FreeformWindowSize_tablet = 2131951621;
        public static int app_name = 2131951656;
        public static int game_view_content_description = 2131951901;
        private string() {}
    }

    public static final class style {
        public static int BaseUnityTheme = 2132017443;
        public static int UnityThemeSelector = 2132018020;
        public static int UnityThemeSelector_Translucent = 2132018021;
        private style() {}
    }
}
