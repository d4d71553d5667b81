package com.prilalin.webviewrn;

public final class R {
    private R() {
    }

    public static final class color {
        public static int button_blue = 2131099692;

        private color() {
        }
    }

    public static final class string {
        public static int title_activity_app_update = 2131887392;
        public static int title_activity_main = 2131887393;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_Android = 2131952230;

        public static int Theme_Transparent = 2131952346;

        private style() {
        }
    }

    public static final class xml {
        public static int provider_install_paths = 2132082696;

        private xml() {
        }
    }
}
