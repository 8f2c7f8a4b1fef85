package com.briromex.google;

public final class R {

  private R() {

  }

  public static final class anim {

    public static int ibiguo_anim_bulletin_hide = 2130771980;

    public static int ibiguo_anim_bulletin_show = 2130771981;

    public static int ibiguo_anim_login_hide = 2130771982;

    public static int ibiguo_anim_login_hide_left2right = 2130771983;

    public static int ibiguo_anim_login_hide_right2left = 2130771984;

    public static int ibiguo_anim_login_hide_top2bottom = 2130771985;

    public static int ibiguo_anim_login_show = 2130771986;

    public static int ibiguo_anim_login_show_left2right = 2130771987;

    public static int ibiguo_anim_login_show_right2left = 2130771988;

    public static int ibiguo_anim_login_show_top2bottom = 2130771989;

    public static int ibiguo_anim_top_tips_hide = 2130771990;

    public static int ibiguo_anim_top_tips_show = 2130771991;

    public static int ibiguo_anim_user_center_hide = 2130771992;

    public static int ibiguo_anim_user_center_show = 2130771993;

    public static int ibiguo_pay_anim_pop_win_hide = 2130771994;

    public static int ibiguo_pay_anim_pop_win_show = 2130771995;

    public static int ibiguo_pop_common_hide = 2130771996;

    public static int ibiguo_pop_common_show = 2130771997;

    public static int ibiguo_tip_switch_hide = 2130771998;

    public static int ibiguo_tip_switch_show = 2130771999;

    public static int ibiguo_user_webview_bottom_hide = 2130772000;

    public static int ibiguo_user_webview_bottom_show = 2130772001;

    public static int ibiguo_user_webview_end_hide = 2130772002;

    public static int ibiguo_user_webview_end_show = 2130772003;

    public static int ibiguo_user_webview_start_hide = 2130772004;

    public static int ibiguo_user_webview_start_show = 2130772005;

    private anim() {

    }
  }

  public static final class color {

    public static int ibiguo_c_account_history = 2130968624;

    public static int ibiguo_c_bg_list = 2130968625;

    public static int ibiguo_c_bg_login_switch = 2130968626;

    public static int ibiguo_c_bg_tip = 2130968627;

    public static int ibiguo_c_btn = 2130968628;

    public static int ibiguo_c_btn_radius = 2130968629;

    public static int ibiguo_c_btn_tip = 2130968630;

    public static int ibiguo_c_btn_verify = 2130968631;

    public static int ibiguo_c_btn_verify_enable = 2130968632;

    public static int ibiguo_c_btn_verify_unable = 2130968633;

    public static int ibiguo_c_common = 2130968634;

    public static int ibiguo_c_common_center = 2130968635;

    public static int ibiguo_c_common_end = 2130968636;

    public static int ibiguo_c_common_start = 2130968637;

    public static int ibiguo_c_edit = 2130968638;

    public static int ibiguo_c_edit_hint = 2130968639;

    public static int ibiguo_c_et_auth = 2130968640;

    public static int ibiguo_c_et_auth_active = 2130968641;

    public static int ibiguo_c_guild_phone_end = 2130968642;

    public static int ibiguo_c_guild_phone_start = 2130968643;

    public static int ibiguo_c_progress_bar = 2130968644;

    public static int ibiguo_c_progress_bg = 2130968645;

    public static int ibiguo_c_rb_voucher_uncheck = 2130968646;

    public static int ibiguo_c_text = 2130968647;

    public static int ibiguo_c_text_auth = 2130968648;

    public static int ibiguo_c_text_login_switch = 2130968649;

    public static int ibiguo_c_text_reg = 2130968650;

    public static int ibiguo_c_text_voucher_money = 2130968651;

    public static int ibiguo_c_title = 2130968652;

    public static int ibiguo_c_transparent = 2130968653;

    public static int ibiguo_c_tv_protocol = 2130968654;

    public static int ibiguo_c_underline = 2130968655;

    public static int ibiguo_c_underline_active = 2130968656;

    public static int ibiguo_c_white = 2130968657;

    public static int ibiguo_tv_able = 2130968658;

    private color() {

    }
  }

  public static final class drawable {

    public static int f_logo = 2131230902;

    public static int g_logo = 2131230905;

    public static int logo = 2131230944;

    public static int os_account_item_border = 2131231038;

    public static int os_account_item_later_border = 2131231039;

    public static int os_apple_logo = 2131231040;

    public static int os_arrow_right = 2131231041;

    public static int os_bind_apple_logo = 2131231042;

    public static int os_bind_email_logo = 2131231043;

    public static int os_bind_f_logo = 2131231044;

    public static int os_bind_gg_logo = 2131231045;

    public static int os_binding_item = 2131231046;

    public static int os_binding_tip = 2131231047;

    public static int os_btn_continue = 2131231048;

    public static int os_btn_logout = 2131231049;

    public static int os_channel_bind_disable = 2131231050;

    public static int os_channel_bind_enable = 2131231051;

    public static int os_channel_bind_selector = 2131231052;

    public static int os_channel_btn_common_cancel = 2131231053;

    public static int os_channel_btn_common_ok = 2131231054;

    public static int os_channel_circle_background = 2131231055;

    public static int os_channel_close = 2131231056;

    public static int os_channel_edittext_border = 2131231057;

    public static int os_channel_img_common_preview_border = 2131231058;

    public static int os_channel_img_login_history = 2131231059;

    public static int os_channel_input_common = 2131231060;

    public static int os_channel_iv_upload_error = 2131231061;

    public static int os_channel_loading_progressbar = 2131231062;

    public static int os_channel_login_switch_border = 2131231063;

    public static int os_channel_login_switch_btn_border = 2131231064;

    public static int os_close = 2131231065;

    public static int os_common_content = 2131231066;

    public static int os_common_title = 2131231067;

    public static int os_dotted_line = 2131231068;

    public static int os_f_logo = 2131231069;

    public static int os_fb_logo = 2131231070;

    public static int os_g_logo = 2131231071;

    public static int os_game_logo = 2131231072;

    public static int os_gg_logo = 2131231073;

    public static int os_guest_logo = 2131231074;

    public static int os_last_login = 2131231075;

    public static int os_last_login_icon = 2131231076;

    public static int os_login_backgound_border = 2131231077;

    public static int os_login_btn = 2131231078;

    public static int os_login_content = 2131231079;

    public static int os_login_top = 2131231080;

    public static int os_popup_win_border = 2131231081;

    private drawable() {

    }
  }

  public static final class id {

    public static int bg_img_account_del = 2131296354;

    public static int bg_tv_account = 2131296355;

    public static int checkBox = 2131296381;

    public static int count = 2131296415;

    public static int gridView = 2131296500;

    public static int icon = 2131296511;

    public static int imageView = 2131296518;

    public static int name = 2131296609;

    public static int os_btn_apple_login = 2131296660;

    public static int os_btn_binding_account = 2131296661;

    public static int os_btn_close = 2131296662;

    public static int os_btn_close_account = 2131296663;

    public static int os_btn_facebook_login = 2131296664;

    public static int os_btn_google_login = 2131296665;

    public static int os_btn_switch_account = 2131296666;

    public static int os_channel_banner_container = 2131296667;

    public static int os_channel_banner_image = 2131296668;

    public static int os_channel_banner_root = 2131296669;

    public static int os_channel_btn_add_photo = 2131296670;

    public static int os_channel_btn_binding_apple = 2131296671;

    public static int os_channel_btn_binding_email = 2131296672;

    public static int os_channel_btn_binding_fb = 2131296673;

    public static int os_channel_btn_binding_gg = 2131296674;

    public static int os_channel_btn_cancel = 2131296675;

    public static int os_channel_btn_confirm = 2131296676;

    public static int os_channel_btn_guest = 2131296677;

    public static int os_channel_btn_login = 2131296678;

    public static int os_channel_btn_submit = 2131296679;

    public static int os_channel_et_deletion = 2131296680;

    public static int os_channel_et_email = 2131296681;

    public static int os_channel_et_email_pwd = 2131296682;

    public static int os_channel_et_email_pwd_sign = 2131296683;

    public static int os_channel_et_feedback = 2131296684;

    public static int os_channel_et_forget = 2131296685;

    public static int os_channel_et_forget_email = 2131296686;

    public static int os_channel_et_login_password = 2131296687;

    public static int os_channel_et_login_user = 2131296688;

    public static int os_channel_exit_btn_cancel = 2131296689;

    public static int os_channel_exit_btn_confirm = 2131296690;

    public static int os_channel_img_layout = 2131296691;

    public static int os_channel_iv = 2131296692;

    public static int os_channel_iv_close = 2131296693;

    public static int os_channel_iv_more = 2131296694;

    public static int os_channel_iv_upload_error = 2131296695;

    public static int os_channel_iv_uploading = 2131296696;

    public static int os_channel_lv_history = 2131296697;

    public static int os_channel_tv_email = 2131296698;

    public static int os_channel_tv_role_id = 2131296699;

    public static int os_channel_tv_role_level = 2131296700;

    public static int os_channel_tv_role_name = 2131296701;

    public static int os_channel_tv_server_id = 2131296702;

    public static int os_channel_tv_server_name = 2131296703;

    public static int os_channel_tv_tip_login_in = 2131296704;

    public static int os_channel_tv_tip_switch = 2131296705;

    public static int os_tv_info_account = 2131296706;

    public static int spinner = 2131296788;

    public static int title = 2131296841;

    public static int tv_cancel = 2131296862;

    public static int tv_name = 2131296863;

    public static int tv_sure = 2131296864;

    private id() {

    }
  }

  public static final class layout {

    public static int os_channel_banner_view = 2131493010;

    public static int os_channel_bind_view = 2131493011;

    public static int os_channel_check_lv_group = 2131493012;

    public static int os_channel_deletion_view = 2131493013;

    public static int os_channel_email_view = 2131493014;

    public static int os_channel_exit_view = 2131493015;

    public static int os_channel_feedback_portrait_view = 2131493016;

    public static int os_channel_feedback_view = 2131493017;

    public static int os_channel_forget_view = 2131493018;

    public static int os_channel_image_item_view = 2131493019;

    public static int os_channel_image_list = 2131493020;

    public static int os_channel_item_folder = 2131493021;

    public static int os_channel_item_image = 2131493022;

    public static int os_channel_login_switch_view = 2131493023;

    public static int os_channel_login_view = 2131493024;

    public static int os_channel_logo_view = 2131493025;

    public static int os_channel_user_center_view = 2131493026;

    public static int os_channle_login_history_item = 2131493027;

    private layout() {

    }
  }

  public static final class string {

    public static int bg_loading_waiting = 2131755045;

    public static int default_web_client_id = 2131755129;

    public static int gcm_defaultSenderId = 2131755150;

    public static int google_api_key = 2131755154;

    public static int google_app_id = 2131755155;

    public static int google_crash_reporting_api_key = 2131755156;

    public static int google_storage_bucket = 2131755157;

    public static int os_bind_account_ok = 2131755272;

    public static int os_bind_failure_apple = 2131755273;

    public static int os_bind_failure_facebook = 2131755274;

    public static int os_bind_failure_google = 2131755275;

    public static int os_btn_cancel = 2131755276;

    public static int os_btn_confirm = 2131755277;

    public static int os_deletion_account_content = 2131755278;

    public static int os_deletion_account_content_hint = 2131755279;

    public static int os_deletion_submit_tip = 2131755280;

    public static int os_email_confirm_pwd = 2131755281;

    public static int os_email_format_error = 2131755282;

    public static int os_email_pwd_match_error = 2131755283;

    public static int os_exit_confirm = 2131755284;

    public static int os_exit_msg = 2131755285;

    public static int os_feedback_attachments = 2131755286;

    public static int os_feedback_attachments_msg = 2131755287;

    public static int os_feedback_email = 2131755288;

    public static int os_feedback_empty_content = 2131755289;

    public static int os_feedback_empty_email = 2131755290;

    public static int os_feedback_response_msg = 2131755291;

    public static int os_feedback_role_id = 2131755292;

    public static int os_feedback_role_name = 2131755293;

    public static int os_feedback_server_name = 2131755294;

    public static int os_feedback_submit = 2131755295;

    public static int os_feedback_submit_failure = 2131755296;

    public static int os_feedback_submit_wait_for_process = 2131755297;

    public static int os_feedback_title = 2131755298;

    public static int os_feedback_upload_img_limit = 2131755299;

    public static int os_forget_content = 2131755300;

    public static int os_forget_hint = 2131755301;

    public static int os_http_request_error = 2131755302;

    public static int os_init_first = 2131755303;

    public static int os_login_account_hint = 2131755304;

    public static int os_login_empty_account_or_pwd = 2131755305;

    public static int os_login_firebase_failure = 2131755306;

    public static int os_login_forget = 2131755307;

    public static int os_login_guest = 2131755308;

    public static int os_login_origin = 2131755309;

    public static int os_login_pwd_hint = 2131755310;

    public static int os_profile_account = 2131755311;

    public static int os_profile_bind_account = 2131755312;

    public static int os_profile_close_account = 2131755313;

    public static int os_profile_show_tip = 2131755314;

    public static int os_profile_switch_account = 2131755315;

    public static int os_switch_btn = 2131755316;

    public static int os_switch_text = 2131755317;

    public static int project_id = 2131755323;

    private string() {

    }
  }

  public static final class style {

    public static int os_fullscreen_overlay_dialog = 2131821691;

    private style() {

    }
  }

  public static final class xml {

    public static int backup_descriptor = 2131951619;

    private xml() {

    }
  }
}
