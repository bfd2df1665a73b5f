package ro.dortator;

/** Application resource identifiers. */
public final class R {

    /** Color resources. */
    public static final class color {
        public static int black = 0x7f060021;
        public static int ic_launcher_background = 0x7f06003d;
        public static int purple_500 = 0x7f060055;
        public static int purple_700 = 0x7f060056;
        public static int teal_200 = 0x7f060063;
        public static int teal_700 = 0x7f060064;
        public static int white = 0x7f060069;
        public static int purple_200 = 0x7f060054;

        private color() {}
    }

    /** Drawable resources. */
    public static final class drawable {
        public static int app_icon = 0x7f080050;
        public static int cl_picture = 0x7f080059;
        public static int clasic_background = 0x7f08005a;
        public static int cold_background = 0x7f08005b;
        public static int crystal_background = 0x7f08005c;
        public static int exec_night_background = 0x7f08005d;
        public static int fb_icon = 0x7f0800af;
        public static int gt_picture = 0x7f0800b0;
        public static int ic_launcher_background = 0x7f0800b7;
        public static int ic_launcher_foreground = 0x7f0800b8;
        public static int linkin_icon = 0x7f0800b9;
        public static int mystic_background = 0x7f0800ba;
        public static int nb_picture = 0x7f0800bb;
        public static int radio_background = 0x7f0800c9;
        public static int splash_background = 0x7f0800ca;
        public static int wa_icon = 0x7f0800ce;

        private drawable() {}
    }

    /** Mipmap resources. */
    public static final class mipmap {
        public static int ic_launcher = 0x7f0e0000;
        public static int ic_launcher_foreground = 0x7f0e0001;
        public static int ic_launcher_round = 0x7f0e0002;

        private mipmap() {}
    }

    /** Layout resources. */
    public static final class layout {
        public static int activity_splash = 0x7f0d001c;

        private layout() {}
    }

    /** String resources. */
    public static final class string {
        public static int app_name = 0x7f10001c;

        private string() {}
    }

    /** Style resources. */
    public static final class style {
        public static int Theme_Radio80s = 0x7f11012e;

        private style() {}
    }

    /** View identifiers. */
    public static final class id {
        public static int ivLogo = 0x7f0a00a1;
        public static int root = 0x7f0a00ba;

        private id() {}
    }

    /** Resource XML files. */
    public static final class xml {
        public static int backup_rules = 0x7f130000;
        public static int data_extraction_rules = 0x7f130001;
        public static int network_security_config = 0x7f130002;

        private xml() {}
    }

    private R() {}
}
