package com.priterex.mega.mechagame;

public final class R {
    private R() {
    }
    
    public static final class drawable {
        
        private drawable() {
        }
        
        
        public static int card_white_round = 0x7F080156;
        
        public static int close_circle_bg = 0x7F080157;
        
        public static int close_circle_gray = 0x7F080158;
        
        public static int cta_round_blue = 0x7F080188;
        
        public static int gnt_outline_shape = 0x7F0801EE;
        
        public static int gnt_rounded_corners_shape = 0x7F0801EF;
        
        public static int ic_arrow_down_white = 0x7F08020D;
        
        public static int ic_close_white = 0x7F080216;
        
        public static int ic_double_arrow_right = 0x7F080217;
        
        public static int icon_circle_mask = 0x7F080222;
        
        public static int open_store_bg = 0x7F08035D;
    }
    
    public static final class layout {
        
        private layout() {
        }
        
        
        public static int native_real = 0x7F0D019C;
        
        public static int native_realnew = 0x7F0D019D;
        
        public static int native_small = 0x7F0D019E;
    }
    
    public static final class mipmap {
        
        private mipmap() {
        }
        
        
        public static int app_icon = 0x7F100000;
        
        public static int app_icon_round = 0x7F100001;
    }
    
    public static final class id {
        
        private id() {
        }
        
        
        public static int body = 0x7F0A00D5;
        
        public static int close_button = 0x7F0A0102;
        
        public static int close_countdown = 0x7F0A0104;
        
        public static int cta = 0x7F0A0126;
        
        public static int header_container = 0x7F0A01C7;
        
        public static int icon = 0x7F0A01FB;
        
        public static int media_view = 0x7F0A03F2;
        
        public static int native_ad_view = 0x7F0A0419;
        
        public static int open_store = 0x7F0A044C;
        
        public static int primary = 0x7F0A0464;
        
        public static int rating_bar = 0x7F0A046D;
        
        public static int secondary = 0x7F0A0497;
    }
    
    public static final class string {
        
        private string() {
        }
        
        public static int app_name = 0x7F130022;
    }
}
