package com.drarano.androidapp;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int dark_gray=0x7f050000;
    }
    public static final class drawable {
        public static final int bg_button_disabled=0x7f020000;
        public static final int bg_button_enabled=0x7f020001;
        public static final int bg_cr_button=0x7f020002;
        public static final int ic_action_refresh=0x7f020003;
        public static final int ic_action_search=0x7f020004;
        public static final int ic_comic_rocket=0x7f020005;
        public static final int ic_cr_add=0x7f020006;
        public static final int ic_cr_first=0x7f020007;
        public static final int ic_cr_last=0x7f020008;
        public static final int ic_cr_next=0x7f020009;
        public static final int ic_cr_prev=0x7f02000a;
        public static final int main_logo=0x7f02000b;
    }
    public static final class id {
        public static final int buttonExplore=0x7f090006;
        public static final int buttonRead=0x7f090005;
        public static final int buttonReadSerialNext=0x7f090011;
        public static final int buttonReadSerialPrev=0x7f09000c;
        public static final int button_read_serial_add=0x7f090013;
        public static final int button_read_serial_first=0x7f09000d;
        public static final int button_read_serial_last=0x7f090012;
        public static final int featured_gallery_fragment=0x7f090003;
        public static final int gallery_featured=0x7f090015;
        public static final int genre_serial_list_fragment=0x7f090000;
        public static final int imageView1=0x7f090002;
        public static final int image_container=0x7f090017;
        public static final int image_view_feature=0x7f090018;
        public static final int image_view_row_banner=0x7f09001e;
        public static final int list_container=0x7f090009;
        public static final int login_web_view=0x7f090001;
        public static final int main_entry_btn_container=0x7f090004;
        public static final int menu_explore=0x7f090024;
        public static final int menu_logout=0x7f090026;
        public static final int menu_my_comics=0x7f090023;
        public static final int menu_search=0x7f090025;
        public static final int my_comics_menu_refresh_list=0x7f090027;
        public static final int my_comics_serial_list_fragment=0x7f090008;
        public static final int progress_container=0x7f090016;
        public static final int read_serial_progress_container=0x7f09000a;
        public static final int realtabcontent=0x7f090022;
        public static final int row_serial_list_banner_idx=0x7f090020;
        public static final int row_serial_list_banner_max_idx=0x7f090021;
        public static final int row_serial_list_idx=0x7f09001b;
        public static final int row_serial_list_max_idx=0x7f09001c;
        public static final int textView1=0x7f090007;
        public static final int textView2=0x7f09001d;
        public static final int textViewSerialRow=0x7f09001a;
        public static final int text_view_curr_page=0x7f09000e;
        public static final int text_view_genre_row=0x7f090019;
        public static final int text_view_idx_divider=0x7f09000f;
        public static final int text_view_max_page=0x7f090010;
        public static final int text_view_row_banner_text=0x7f09001f;
        public static final int text_view_search_for_string=0x7f090014;
        public static final int web_view_read_serial=0x7f09000b;
    }
    public static final class layout {
        public static final int activity_genre=0x7f030000;
        public static final int activity_login_web_view=0x7f030001;
        public static final int activity_main_entry=0x7f030002;
        public static final int activity_my_comics=0x7f030003;
        public static final int activity_read_serial=0x7f030004;
        public static final int activity_search_results=0x7f030005;
        public static final int fragment_featured_gallery=0x7f030006;
        public static final int fragment_serial_list=0x7f030007;
        public static final int image_featured_gallery=0x7f030008;
        public static final int row_genre_list=0x7f030009;
        public static final int row_serial_list=0x7f03000a;
        public static final int row_serial_list_banner=0x7f03000b;
        public static final int tabbed_explore=0x7f03000c;
    }
    public static final class menu {
        public static final int base_menu=0x7f080000;
        public static final int my_comics_menu=0x7f080001;
    }
    public static final class string {
        public static final int alert_detail_no_network_conn=0x7f060025;
        public static final int alert_title_no_network_conn=0x7f060024;
        public static final int app_name=0x7f060000;
        public static final int explore_tab_alpha=0x7f060012;
        public static final int explore_tab_genre=0x7f06000f;
        public static final int explore_tab_popular=0x7f060010;
        public static final int explore_tab_recommended=0x7f060011;
        public static final int main_entry_explore_btn=0x7f060007;
        public static final int main_entry_img_desc=0x7f060008;
        public static final int main_entry_login_btn=0x7f060006;
        public static final int main_entry_read_btn=0x7f060005;
        public static final int main_entry_tag_line=0x7f060004;
        public static final int menu_logout=0x7f060002;
        public static final int menu_settings=0x7f060001;
        public static final int my_comics_menu_refresh=0x7f06000d;
        public static final int my_comics_tab_all_comics=0x7f06000b;
        public static final int my_comics_tab_new_pages=0x7f06000a;
        public static final int my_comics_tab_recommends=0x7f06000c;
        public static final int read_serial_added_toast=0x7f06001c;
        public static final int read_serial_first_btn=0x7f06001a;
        public static final int read_serial_idx_divider=0x7f060017;
        public static final int read_serial_last_btn=0x7f06001b;
        public static final int read_serial_next_btn=0x7f060019;
        public static final int read_serial_page_num_default=0x7f060016;
        public static final int read_serial_prev_btn=0x7f060018;
        public static final int search_box_fragment_button=0x7f060020;
        public static final int search_box_fragment_hint=0x7f060021;
        public static final int search_results_for=0x7f06001e;
        public static final int search_results_for_string_default=0x7f06001f;
        public static final int serial_list_empty=0x7f060014;
        public static final int title_activity_explore=0x7f06000e;
        public static final int title_activity_login=0x7f060023;
        public static final int title_activity_main_entry=0x7f060003;
        public static final int title_activity_my_comics=0x7f060009;
        public static final int title_activity_read_serial=0x7f060015;
        public static final int title_activity_search=0x7f06001d;
        public static final int title_activity_serial_list_fragment=0x7f060013;
        public static final int title_genre=0x7f060022;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
        public static final int NoActionBar=0x7f070002;
    }
    public static final class xml {
        public static final int searchable=0x7f040000;
    }
}
