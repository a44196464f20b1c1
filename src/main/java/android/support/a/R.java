package android.support.a;

public final class R {
    public static final class id {
        public static final int action_container = 2131296278;
        public static final int action_divider = 2131296280;
        public static final int action_image = 2131296281;
        public static final int action_text = 2131296287;
        public static final int actions = 2131296288;
        public static final int async = 2131296322;
        public static final int blocking = 2131296354;
        public static final int chronometer = 2131296439;
        public static final int forever = 2131296629;
        public static final int icon = 2131296679;
        public static final int icon_group = 2131296681;
        public static final int info = 2131296687;
        public static final int italic = 2131296697;
        public static final int line1 = 2131296719;
        public static final int line3 = 2131296720;
        public static final int normal = 2131296808;
        public static final int notification_background = 2131296811;
        public static final int notification_main_column = 2131296813;
        public static final int notification_main_column_container = 2131296814;
        public static final int right_icon = 2131296885;
        public static final int right_side = 2131296886;
        public static final int tag_transition_group = 2131297057;
        public static final int tag_unhandled_key_event_manager = 2131297058;
        public static final int tag_unhandled_key_listeners = 2131297059;
        public static final int text = 2131297064;
        public static final int text2 = 2131297065;
        public static final int time = 2131297082;
        public static final int title = 2131297083;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165292;
        public static final int compat_button_inset_vertical_material = 2131165293;
        public static final int compat_button_padding_horizontal_material = 2131165294;
        public static final int compat_button_padding_vertical_material = 2131165295;
        public static final int compat_control_corner_material = 2131165296;
        public static final int compat_notification_large_icon_max_height = 2131165297;
        public static final int compat_notification_large_icon_max_width = 2131165298;
        public static final int notification_action_icon_size = 2131165435;
        public static final int notification_action_text_size = 2131165436;
        public static final int notification_big_circle_margin = 2131165437;
        public static final int notification_content_margin_start = 2131165438;
        public static final int notification_large_icon_height = 2131165439;
        public static final int notification_large_icon_width = 2131165440;
        public static final int notification_main_column_padding_top = 2131165441;
        public static final int notification_media_narrow_margin = 2131165442;
        public static final int notification_right_icon_size = 2131165443;
        public static final int notification_right_side_padding_top = 2131165444;
        public static final int notification_small_icon_background_padding = 2131165445;
        public static final int notification_small_icon_size_as_large = 2131165446;
        public static final int notification_subtext_size = 2131165447;
        public static final int notification_top_pad = 2131165448;
        public static final int notification_top_pad_large_text = 2131165449;
    }

    public static final class attr {
        public static final int alpha = 2130968621;
        public static final int font = 2130968842;
        public static final int fontProviderAuthority = 2130968844;
        public static final int fontProviderCerts = 2130968845;
        public static final int fontProviderFetchStrategy = 2130968846;
        public static final int fontProviderFetchTimeout = 2130968847;
        public static final int fontProviderPackage = 2130968848;
        public static final int fontProviderQuery = 2130968849;
        public static final int fontStyle = 2130968850;
        public static final int fontVariationSettings = 2130968851;
        public static final int fontWeight = 2130968852;
        public static final int ttcIndex = 2130969245;
    }

    public static final class styleable {
        public static final int[] ColorStateListItem = new int[]{16843173, 16843551, 2130968621};
        public static final int ColorStateListItem_alpha = 2;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int[] FontFamily = new int[]{2130968844, 2130968845, 2130968846, 2130968847, 2130968848, 2130968849};
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130968842, 2130968850, 2130968851, 2130968852, 2130969245};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
        public static final int[] GradientColorItem = new int[]{16843173, 16844052};
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;
    }
}
