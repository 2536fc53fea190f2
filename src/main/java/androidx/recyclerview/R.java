package androidx.recyclerview;

public final class R {
    private R() {
    }
    
    public static final class dimen {
        
        private dimen() {
        }
        
        
        public static int fastscroll_default_thickness = 0x7F070125;
        
        public static int fastscroll_margin = 0x7F070126;
        
        public static int fastscroll_minimum_range = 0x7F070127;
        
        public static int item_touch_helper_max_drag_scroll_per_frame = 0x7F07016A;
        
        public static int item_touch_helper_swipe_escape_max_velocity = 0x7F07016B;
        
        public static int item_touch_helper_swipe_escape_velocity = 0x7F07016C;
    }
    
    public static final class id {
        
        private id() {
        }
        
        
        public static int item_touch_helper_previous_elevation = 0x7F0A02FA;
    }
    
    public static final class attr {
        
        private attr() {
        }
        
        
        public static int fastScrollEnabled = 0x7F04021F;
        
        public static int fastScrollHorizontalThumbDrawable = 0x7F040220;
        
        public static int fastScrollHorizontalTrackDrawable = 0x7F040221;
        
        public static int fastScrollVerticalThumbDrawable = 0x7F040222;
        
        public static int fastScrollVerticalTrackDrawable = 0x7F040223;
        
        public static int layoutManager = 0x7F0402C7;
        
        public static int recyclerViewStyle = 0x7F04041B;
        
        public static int reverseLayout = 0x7F040426;
        
        public static int spanCount = 0x7F040472;
        
        public static int stackFromEnd = 0x7F04047D;
    }
    
    public static final class styleable {
        
        private styleable() {
        }
        
        
        public static int RecyclerView_android_clipToPadding = 0x00000001;
        
        public static int RecyclerView_android_descendantFocusability = 0x00000002;
        
        public static int RecyclerView_android_orientation = 0x00000000;
        
        public static int RecyclerView_fastScrollEnabled = 0x00000003;
        
        public static int RecyclerView_fastScrollHorizontalThumbDrawable = 0x00000004;
        
        public static int RecyclerView_fastScrollHorizontalTrackDrawable = 0x00000005;
        
        public static int RecyclerView_fastScrollVerticalThumbDrawable = 0x00000006;
        
        public static int RecyclerView_fastScrollVerticalTrackDrawable = 0x00000007;
        
        public static int RecyclerView_layoutManager = 0x00000008;
        
        public static int RecyclerView_reverseLayout = 0x00000009;
        
        public static int RecyclerView_spanCount = 0x0000000A;
        
        public static int RecyclerView_stackFromEnd = 0x0000000B;
        
        public static int[] RecyclerView = new int[] {
            0x010100C4,
            0x010100EB,
            0x010100F1,
            0x7F04021F,
            0x7F040220,
            0x7F040221,
            0x7F040222,
            0x7F040223,
            0x7F0402C7,
            0x7F040426,
            0x7F040472,
            0x7F04047D
        };
    }
}
