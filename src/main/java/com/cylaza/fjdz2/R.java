package com.cylaza.fjdz2;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int excode_alert_dialog_bottom_background=0x7f040005;
        public static final int excode_alert_dialog_button_text_color=0x7f040006;
        public static final int excode_alert_dialog_dialogbackground=0x7f040000;
        public static final int excode_alert_dialog_msg_background=0x7f040003;
        public static final int excode_alert_dialog_msg_text_color=0x7f040004;
        public static final int excode_alert_dialog_title_background=0x7f040001;
        public static final int excode_alert_dialog_title_text_color=0x7f040002;
    }
    public static final class dimen {
        public static final int excode_alert_dialog_button_text_padding=0x7f050003;
        public static final int excode_alert_dialog_button_text_size=0x7f050004;
        public static final int excode_alert_dialog_button_text_size_2=0x7f050005;
        public static final int excode_alert_dialog_msg_text_padding=0x7f050001;
        public static final int excode_alert_dialog_msg_text_size=0x7f050002;
        public static final int excode_alert_dialog_title_text_size=0x7f050000;
    }
    public static final class drawable {
        public static final int excode_btn=0x7f020000;
        public static final int excode_dialog_center_2=0x7f020001;
        public static final int excode_dialog_new_bottom=0x7f020002;
        public static final int excode_dialog_new_top=0x7f020003;
        public static final int ic_launcher=0x7f020004;
        public static final int k_hcl=0x7f020005;
        public static final int k_hcw=0x7f020006;
    }
    public static final class id {
        public static final int excode=0x7f080002;
        public static final int excode_alert_dialog_button_left=0x7f080003;
        public static final int excode_alert_dialog_button_right=0x7f080004;
        public static final int excode_alert_dialog_msg=0x7f080001;
        public static final int excode_alert_dialog_title=0x7f080000;
        public static final int k_hcl_big_icon=0x7f080005;
        public static final int k_hcl_content=0x7f08000a;
        public static final int k_hcl_rightContainer=0x7f080006;
        public static final int k_hcl_right_small_icon=0x7f080008;
        public static final int k_hcl_right_topText=0x7f080007;
        public static final int k_hcl_title=0x7f080009;
    }
    public static final class layout {
        public static final int excode_dialog=0x7f030000;
        public static final int k_hcl_card=0x7f030001;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
}
