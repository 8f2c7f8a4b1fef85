package com.navercorp.nng.android.sdk;

public final class R
{
  private R()
  {
  }
  
  public static final class anim
  {
    public static int decelerate_cubic = 2130771992;
    public static int fade_in_custom_dialog = 2130771997;
    public static int fade_out_custom_dialog = 2130771998;
    public static int layout_anim_slide_in_custom_dialog = 2130772000;
    public static int slide_in_from_bottom = 2130772016;
    public static int slide_in_from_right = 2130772017;
    public static int slide_out_to_bottom = 2130772018;
    public static int slide_out_to_right = 2130772019;
    
    private anim()
    {
    }
  }
  
  public static final class attr
  {
    public static int aspect = 2130968632;
    public static int corner_radius = 2130968912;
    public static int default_background = 2130968942;
    public static int disableAspectRatio = 2130968949;
    public static int horizontalRatio = 2130969119;
    public static int maxAspectHeight = 2130969347;
    public static int maxAspectWidth = 2130969348;
    public static int verticalRatio = 2130969759;
    
    private attr()
    {
    }
  }
  
  public static final class color
  {
    public static int NNG_BK = 2131099648;
    public static int NNG_BK_b3 = 2131099649;
    public static int NNG_COMMON_BACKGROUND_1 = 2131099650;
    public static int NNG_COMMON_TEXT_1 = 2131099651;
    public static int NNG_POSITIVE = 2131099652;
    public static int NNG_TR = 2131099653;
    public static int NNG_WT = 2131099654;
    public static int NNG_WT_B3 = 2131099655;
    public static int NNG_WT_f5 = 2131099656;
    public static int NNG_divider = 2131099657;
    public static int NNG_g_22 = 2131099658;
    public static int NNG_g_85 = 2131099659;
    public static int NNG_g_d8 = 2131099660;
    public static int NNG_g_dd = 2131099661;
    public static int NNG_shadow = 2131099662;
    public static int TR = 2131099663;
    
    private color()
    {
    }
  }
  
  public static final class dimen
  {
    public static int fab_margin = 2131165347;
    public static int nng_image_radius = 2131165985;
    public static int nng_max_dlg_scroll_height = 2131165986;
    public static int nng_spacing = 2131165987;
    
    private dimen()
    {
    }
  }
  
  public static final class drawable
  {
    public static int NNG_TR_DRAWABLE = 2131230760;
    public static int banner_outline = 2131230842;
    public static int btn_back = 2131230844;
    public static int btn_img_delete = 2131230849;
    public static int btn_photo = 2131230850;
    public static int btn_white = 2131230855;
    public static int btn_write_default = 2131230856;
    public static int ico_bottom_sheet_close = 2131230929;
    public static int ico_bottom_sheet_list = 2131230930;
    public static int ico_bottom_sheet_list_vt = 2131230931;
    public static int ico_feed_comment_15 = 2131230932;
    public static int ico_listbox_arrow = 2131230933;
    public static int ico_outside_close = 2131230934;
    public static int ico_profile_block = 2131230935;
    public static int ico_title_arrow = 2131230936;
    public static int ico_video_h_17 = 2131230937;
    public static int icon_simple_buff = 2131230938;
    public static int invalid_name = 2131230940;
    public static int list_square_default = 2131230941;
    public static int list_square_pressed = 2131230942;
    public static int main_load_light = 2131230956;
    public static int nng_common_edit_cursor = 2131231007;
    public static int nng_selector_button_bg_color = 2131231008;
    public static int nng_selector_button_text_color = 2131231009;
    public static int nng_selector_done_button_text_color = 2131231010;
    public static int nng_selector_indicator = 2131231011;
    public static int nng_selector_list_icon = 2131231012;
    public static int nng_selector_list_thumb_outline = 2131231013;
    public static int nng_shape_dialog_bg = 2131231014;
    public static int nng_shape_dialog_list_bg = 2131231015;
    public static int nng_shape_dot_dd = 2131231016;
    public static int nng_shape_img_selected = 2131231017;
    public static int nng_shape_number_bg = 2131231018;
    public static int nng_shape_outline_1dp = 2131231019;
    public static int nng_shape_radius_20_grey = 2131231020;
    public static int nng_shape_radius_8_g_d8 = 2131231021;
    public static int nng_shape_radius_8_width_5_bk = 2131231022;
    public static int nng_shape_radius_8_wt_f5 = 2131231023;
    public static int nng_shape_shadow = 2131231024;
    
    private drawable()
    {
    }
  }
  
  public static final class id
  {
    public static int aspectX = 2131296337;
    public static int aspectXY = 2131296338;
    public static int aspectX_Square = 2131296339;
    public static int aspectY = 2131296340;
    public static int aspectY_Square = 2131296341;
    public static int back_btn = 2131296348;
    public static int banner_layout = 2131296349;
    public static int border_frame = 2131296357;
    public static int buttonContainer = 2131296367;
    public static int buttonDefaultNegative = 2131296368;
    public static int buttonDefaultNeutral = 2131296369;
    public static int buttonDefaultPositive = 2131296370;
    public static int close_btn = 2131296390;
    public static int common_view_api_error_retry_fl = 2131296402;
    public static int common_view_api_error_tv = 2131296403;
    public static int contentView = 2131296410;
    public static int content_view = 2131296411;
    public static int dlg_popup_root_view = 2131296441;
    public static int dlg_popup_screenshot_detect_write_iv = 2131296442;
    public static int error_layout = 2131296463;
    public static int frag_feed_write_attach_btn = 2131296486;
    public static int frag_feed_write_done_tv = 2131296487;
    public static int frag_feed_write_layout = 2131296488;
    public static int frag_feed_write_rv = 2131296489;
    public static int frag_feed_write_test_container = 2131296490;
    public static int frag_feed_write_title = 2131296491;
    public static int frag_feed_write_title_tv = 2131296492;
    public static int header_button = 2131296504;
    public static int header_title = 2131296505;
    public static int indicator = 2131296520;
    public static int item_feed_write_body_edit_tv = 2131296526;
    public static int item_feed_write_photo_iv = 2131296527;
    public static int item_feed_write_selected = 2131296528;
    public static int item_feed_write_selected_board_iv = 2131296529;
    public static int item_feed_write_selected_board_tv = 2131296530;
    public static int item_feed_write_title_edit_tv = 2131296531;
    public static int left_container = 2131296540;
    public static int message = 2131296575;
    public static int nng_attach_count = 2131296621;
    public static int nng_attach_video = 2131296622;
    public static int nng_buff_count = 2131296623;
    public static int nng_comment_count = 2131296624;
    public static int nng_create_at = 2131296625;
    public static int nng_dlg_item_list = 2131296626;
    public static int nng_image_thumb = 2131296627;
    public static int nng_item_line_bottom = 2131296628;
    public static int nng_list_header = 2131296629;
    public static int nng_nick_name = 2131296630;
    public static int nng_recycler_view = 2131296631;
    public static int nng_refresh_layout = 2131296632;
    public static int nng_swipe_refresh_layout = 2131296633;
    public static int nng_thumb_outline = 2131296634;
    public static int nng_title_text = 2131296635;
    public static int nng_webview = 2131296636;
    public static int pager_layout = 2131296713;
    public static int progress_bar = 2131296729;
    public static int progress_bg = 2131296730;
    public static int remove_photo = 2131296736;
    public static int right_container = 2131296743;
    public static int root = 2131296746;
    public static int root_view = 2131296747;
    public static int text = 2131296823;
    public static int text_divider = 2131296830;
    public static int titleView = 2131296843;
    public static int title_close = 2131296844;
    public static int title_view = 2131296846;
    public static int value = 2131296871;
    public static int write_btn = 2131296889;
    
    private id()
    {
    }
  }
  
  public static final class integer
  {
    public static int nng_progress_duration = 2131361859;
    
    private integer()
    {
    }
  }
  
  public static final class layout
  {
    public static int common_dialog_js_prompt = 2131492900;
    public static int common_dialog_list_layout = 2131492901;
    public static int common_dialog_listitem_bold_layout = 2131492902;
    public static int common_dialog_listitem_divider_layout = 2131492903;
    public static int common_dialog_listitem_layout = 2131492904;
    public static int common_dialog_progress = 2131492905;
    public static int common_dialog_simple_layout = 2131492906;
    public static int common_view_api_error = 2131492907;
    public static int dlg_popup_screenshot_detect = 2131492924;
    public static int item_feed_write_body = 2131492928;
    public static int item_feed_write_not_suppurt = 2131492929;
    public static int item_feed_write_select_board = 2131492930;
    public static int item_feed_write_title = 2131492931;
    public static int item_feed_write_upload_photo = 2131492932;
    public static int nng_frag_feed_list = 2131492985;
    public static int nng_frag_feed_list_block_item = 2131492986;
    public static int nng_frag_feed_list_item = 2131492987;
    public static int nng_frag_feed_write = 2131492988;
    public static int nng_frag_feed_write_test = 2131492989;
    public static int nng_frag_main = 2131492990;
    public static int nng_frag_pager = 2131492991;
    public static int nng_frag_webview = 2131492992;
    public static int nng_popup_frame = 2131492993;
    public static int nng_webview_popup_frame = 2131492994;
    
    private layout()
    {
    }
  }
  
  public static final class string
  {
    public static int api_error_auth_message = 2131755039;
    public static int api_error_default_message = 2131755040;
    public static int api_error_delete_message = 2131755041;
    public static int api_error_unknown_message = 2131755042;
    public static int common_dialog_cancel = 2131755086;
    public static int common_dialog_confirm = 2131755087;
    public static int common_dialog_later = 2131755088;
    public static int common_dialog_no = 2131755089;
    public static int common_dialog_ok = 2131755090;
    public static int common_dialog_settings = 2131755091;
    public static int common_js_dialog_before_unload = 2131755107;
    public static int common_js_dialog_before_unload_negative_button = 2131755108;
    public static int common_js_dialog_before_unload_positive_button = 2131755109;
    public static int common_js_dialog_before_unload_title = 2131755110;
    public static int common_js_title = 2131755111;
    public static int common_js_title_default = 2131755112;
    public static int common_msg_error_upload_file_failed = 2131755113;
    public static int common_msg_no_app_for_uri = 2131755114;
    public static int common_msg_wrong_uri_scheme_format = 2131755115;
    public static int common_permission_grant_success = 2131755117;
    public static int common_permission_webview_deny_camera = 2131755118;
    public static int common_permission_webview_deny_mic = 2131755119;
    public static int common_permission_webview_deny_storage = 2131755120;
    public static int common_permission_webview_grant_camera = 2131755121;
    public static int common_permission_webview_grant_mic = 2131755122;
    public static int common_permission_webview_grant_storage = 2131755123;
    public static int feed_write_done = 2131755138;
    public static int feed_write_item_body_hint = 2131755139;
    public static int feed_write_item_select_board_desc = 2131755140;
    public static int feed_write_item_title_hint = 2131755141;
    public static int feed_write_title = 2131755142;
    public static int navergame_lounge_cancel = 2131755261;
    public static int navergame_lounge_confirm = 2131755262;
    public static int navergame_lounge_join = 2131755263;
    public static int retry = 2131755324;
    
    private string()
    {
    }
  }
  
  public static final class style
  {
    public static int CustomDialog_Animation = 2131820834;
    public static int DialogStyle = 2131820835;
    public static int LoginStyle = 2131820836;
    public static int SelectorDialog_Animation = 2131820888;
    public static int Theme_NNG_Android = 2131821183;
    public static int Theme_NNG_Android_Translucent = 2131821184;
    
    private style()
    {
    }
  }
  
  public static final class styleable
  {
    public static int[] AspectRatio = { 2130968632, 2130968949, 2130969119, 2130969347, 2130969348, 2130969759 };
    public static int AspectRatio_aspect;
    public static int AspectRatio_disableAspectRatio = 1;
    public static int AspectRatio_horizontalRatio = 2;
    public static int AspectRatio_maxAspectHeight = 3;
    public static int AspectRatio_maxAspectWidth = 4;
    public static int AspectRatio_verticalRatio = 5;
    public static int[] RoundRect = { 2130968912, 2130968942 };
    public static int RoundRect_corner_radius;
    public static int RoundRect_default_background = 1;
    
    private styleable()
    {
    }
  }
  
  public static final class xml
  {
    public static int file_provider_config = 2131951621;
    
    private xml()
    {
    }
  }
}
