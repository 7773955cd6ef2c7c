package com.tellelin.app;

public final class R {
    private R() {}

    public static final class drawable {
        public static int ic_launcher_background = 2131165193;
        public static int ic_launcher_foreground = 2131165194;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131427328;
        public static int ic_launcher_foreground = 2131427329;
        public static int ic_launcher_playstore = 2131427330;
        public static int ic_launcher_round = 2131427331;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 2131558401;

        private string() {}
    }

    public static final class style {
        public static int Theme_TelleLin = 2131623957;

        private style() {}
    }

    public static final class xml {
        public static int file_paths = 2131755008;
        public static int locales_config = 2131755009;
        public static int network_security_config = 2131755010;

        private xml() {}
    }
}
