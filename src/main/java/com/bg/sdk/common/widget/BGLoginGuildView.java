/*
 * Shows the login entry popup with quick, phone and username options and an agreement checkbox.
 * The phone and username buttons open BGLoginView and close this popup once it reports a non-null
 * result. The quick button runs quickReg, then saveAccount, then quickLogin. quickReg obtains a
 * generated account. saveAccount may ask for storage permission. quickLogin signs in, saves an
 * account image and dismisses. The generated account is kept in fields of the shared instance, so
 * later attempts reuse it.
 */
package com.bg.sdk.common.widget;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bg.sdk.common.BGCHParams;
import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGApkHelper;
import com.bg.sdk.common.helper.BGDeviceHelper;
import com.bg.sdk.common.helper.BGPermissionsHelper;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.common.http.BGUrl;
import com.bg.sdk.login.BGLoginAction;
import com.prisara.union.common.ITXChannelManager;
import com.prisara.union.common.ITXLog;

import java.util.Map;

/**
 * 登入入口
 **/
public class BGLoginGuildView extends BaseView {
	/**
	 * View references looked up in initView and used by the click handlers; they refer to the most
	 * recently inflated layout.
	 */
	private View btnLoginQuick, btnLoginPhone, btnLoginUser, llCbProtocol;
	private CheckBox cbProtocol;
	private View view;
	private static BGLoginGuildView instance;

	@Override
	protected void initView(Bundle bundle, final BGSDKListener listener) {
		// While a popup from an earlier call still exists, this call only logs and returns, so
		// repeated login requests never stack a second entry window.
		if (popupWindow != null) {
			BGLog.d("user is in the login, waiting...");
			return;
		}

		view = LayoutInflater.from(BGSession.getMainActivity())
				.inflate(BGUIHelper.layoutID("biguo_login_guild_view"), null);

		// 创建PopupWindow对象
		popupWindow = new BGPopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

		llCbProtocol = view.findViewById(BGUIHelper.ID("ll_cb_protocol"));

		btnLoginQuick = view.findViewById(BGUIHelper.ID("bg_btn_login_quickly"));    // 一键登录
		btnLoginPhone = view.findViewById(BGUIHelper.ID("bg_btn_login_phone"));      // 手机号登录
		btnLoginUser = view.findViewById(BGUIHelper.ID("bg_btn_login_user"));        // 用户名登录
		cbProtocol = view.findViewById(BGUIHelper.ID("bg_cb_protocol"));             // 协议

		// Views must be looked up before these calls, since each one dereferences them.
		// checkCanShowAgreement runs last so its unchecked state is the one that sticks.
		initBtnClickListener();
		initProtocol();
		checkCanShowAgreement();

		popupWindow.showAtLocation(Gravity.CENTER);
	}

	/**
	 * 通过渠道配置判断登录页- 协议勾选框
	 */
	private void checkCanShowAgreement() {
		// Only the exact string "1" shows the checkbox row and clears it; any other value leaves
		// the layout's own visibility and checked state.
		boolean showAgreementGuild = "1".equals(BGCHParams.getParams("show_agreement"));
		if (showAgreementGuild) {
			llCbProtocol.setVisibility(View.VISIBLE);
			cbProtocol.setChecked(false);
		}
	}

	private void initBtnClickListener() {
		// 手机号登录
		btnLoginPhone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Any value other than 1 blocks phone login. The toast shows the server message,
				// or a default text when that message is null or empty.
				if (BGSession.getInitModel().getIs_phone_reg() != 1) {
					String msg = BGSession.getInitModel().getPhone_msg();
					BGLog.toast((msg == null || msg.length() == 0) ? "暂不支持手机号注册" : msg);
					return;
				}

				Bundle bundle = new Bundle();
				bundle.putBoolean("is_phone_login", true);
				BGLoginView.creator().show(bundle, new BGSDKListener() {
					@Override
					public void onFinish(Map<String, Object> resultMap, String code) {
						// A null result map leaves this entry popup open so the user can pick
						// another option.
						if (resultMap != null) {
							dismiss(resultMap, code);
						}
					}
				});
			}
		});

		// 用户名登录
		btnLoginUser.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("is_phone_login", false);
				BGLoginView.creator().show(bundle, new BGSDKListener() {
					@Override
					public void onFinish(Map<String, Object> resultMap, String code) {
						if (resultMap != null) {
							dismiss(resultMap, code);
						}
					}
				});
			}
		});

		// 一键登录
		btnLoginQuick.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only the quick path also checks the agreement box, inside quickReg; the phone
				// and username paths do not check it here.
				if (BGSession.getInitModel().getIs_visitor_reg() != 1) {
					String msg = BGSession.getInitModel().getVisitor_msg();
					BGLog.toast((msg == null || msg.length() == 0) ? "暂不支持一键注册" : msg);
					return;
				}
				quickReg();
			}
		});

		// 协议的点击
		llCbProtocol.setOnClickListener(v -> {
			cbProtocol.setChecked(!cbProtocol.isChecked());
		});
	}

	/**
	 * 初始化协议部分
	 */
	private void initProtocol() {
		TextView tvProtocol = view.findViewById(BGUIHelper.ID("bg_tv_protocol"));
		SpannableString spannableString = new SpannableString("《服务协议》、《隐私政策》");
		int len = spannableString.length();
		ClickableSpan clickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View view) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("resumeAlpha", false);
				bundle.putString("url", getProtocolUrl());
				bundle.putString("title", "用户服务协议");
				com.prisara.union.channel.ui.ChannelWebView.creator().show(bundle, null);
			}
		};
		// One span covers the full text, so tapping either title opens the same agreement page.
		spannableString.setSpan(clickableSpan, 0, len, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

		ForegroundColorSpan colorSpan = new ForegroundColorSpan(
				Color.parseColor(BGSession.getMainActivity().getResources().getString(BGUIHelper.color("ibiguo_c_common"))));
		spannableString.setSpan(colorSpan, 0, len, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

		tvProtocol.setText(spannableString);
		// LinkMovementMethod is needed for the TextView to deliver taps to the ClickableSpan.
		tvProtocol.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Starts from BGUrl's address unless the channel parameter user_agree_url contains "http". The
	 * company comes from the channel parameter when it is non-empty, else from the domain config.
	 */
	private String getProtocolUrl() {
		String url = BGUrl.URL_USER_AGREEMENT;

		//  是否配置协议地址
		if (BGCHParams.getParams("user_agree_url").contains("http")) {
			url = BGCHParams.getParams("user_agree_url");
		}

		String urlParams = "";
		String cp = (String) BGSession.getDomainCfg().get("company");
		if(BGCHParams.getParams("company").length() > 0) {
			cp = BGCHParams.getParams("company");
		}
		urlParams += "package_name=" + BGSession.getApplicationContext().getPackageName();
		// The app name and company go through Uri.encode because they can hold spaces or non-ASCII
		// text. The other values are appended as they are.
		urlParams += "&app_name=" + Uri.encode(BGDeviceHelper.getAppName(BGSession.getMainActivity()));
		urlParams += "&channel=" + ITXChannelManager.getInstance().Channel().channelInfo;
		urlParams += "&package_id=" + BGCHParams.getParams("TX_PACKAGE_ID");
		urlParams += "&company=" + Uri.encode(cp);

		// 加入SDK版本
		String sdk_version = "7.3.20";
		urlParams += "&sdk_version=" + sdk_version;

		// For example, a base with no "?" becomes base?package_name=..., while a base that already
		// has "?a=1" becomes base?a=1&package_name=...
		String joinSybol = (url.contains("?") ? "&" : "?");
		url += (joinSybol + urlParams);

		ITXLog.d("地址：" + url);

		return url;
	}

	private String mAccount = "";
	private String mPassword = "";

	private void quickReg() {
		if (BGSession.getInitModel().getIs_visitor_reg() != 1) {
			return;
		}

		if (!cbProtocol.isChecked()) {
			BGLog.toast("请先阅读并同意用户协议/隐私政策~");
			return;
		}

		// An empty mAccount means no account has been generated yet. Otherwise the stored one is
		// reused, so a declined dialog or a failed login does not create another account.
		if (mAccount.length() == 0) {
			BGLoginAction.requestNewAccount(new BGSDKListener() {
				@Override
				public void onFinish(Map<String, Object> map, String code) {
					if (code.equals("200")) {
						mAccount = (String) map.get("account");
						mPassword = (String) map.get("password");
						// saveAccount may build an AlertDialog, so it is posted to the main
						// handler rather than run inside the network callback.
						BGSession.getMainHandler().post(new Runnable() {
							@Override
							public void run() {
								saveAccount();
							}
						});
					} else {
						toast(map, code);
					}
				}
			});
		} else {
			saveAccount();
		}
	}

	/**
	 * 保存账号
	 */
	public void saveAccount() {
		if (mPassword.length() == 0 || mAccount.length() == 0) {
			BGLog.toast("一键注册失败");
			return;
		}

		// Without storage permission, a dialog offers to save. Declining goes straight to
		// quickLogin. Granting logs in. A refusal opens the app settings page and does not log in;
		// the user must tap quick login again, and the stored account is kept.
		if (!BGDeviceHelper.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			Activity context = BGSession.getMainActivity();
			AlertDialog dialog = new AlertDialog.Builder(context)
					.setTitle("是否保存账号")
					.setMessage("为防止账号丢失，建议保存账号到相册，需开启存储权限，是否开启？\n若已设置\"不再提示\"，则会跳转到设置页面。")
					.setPositiveButton("开启", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							BGPermissionsHelper.Builder builder = new BGPermissionsHelper.Builder();
							builder.with(BGSession.getMainActivity()).need(Manifest.permission.WRITE_EXTERNAL_STORAGE).onSubscribe(new BGPermissionsHelper.BGPermissionListener() {
								@Override
								public void onResult(boolean result, String permission) {
									if (!result) {
										final Intent internalIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
										internalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										internalIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
										//确认是否有设置页面
										if (internalIntent.resolveActivity(context.getPackageManager()) != null) {
											context.startActivity(internalIntent);
										}
									} else {
										quickLogin();
									}
								}
							}).creator().request();
						}
					})
					.setNegativeButton("不保存", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							quickLogin();
						}
					}).create();
			dialog.show();
			// Not cancelable, so the user must choose one of the two buttons; back or an outside
			// tap cannot skip both paths.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);

		} else {
			// 无需弹窗，直接登录
			quickLogin();
		}
	}

	/**
	 * Set before the request and cleared in its callback, so taps during an in-flight login are
	 * ignored.
	 */
	boolean isProcess = false;

	private void quickLogin() {
		// An account under 6 characters is treated as a failed registration and never sent.
		if (mAccount == null || mAccount.length() < 6) {
			BGLog.toast("注册失败,未能获取到账号!");
			return;
		}

		// The do-while(false) runs once; break leaves early when a login is already running.
		do {
			if (isProcess) break;
			isProcess = true;
			BGLoginAction.requestLogin(mAccount, mPassword, false, new BGSDKListener() {
				@Override
				public void onFinish(Map<String, Object> resultMap, String code) {
					if (code.equals("200")) {
						// The toast reports whether the account image was saved. Either way a
						// successful login dismisses with the login result.
						BGLog.toast(BGApkHelper.createAccountBitmap(mAccount, mPassword) ? "已成功保存账号截图！" : "建议绑定手机号，防止账号丢失！");
						dismiss(resultMap, code);
					} else {
						toast(resultMap, code);
					}
					isProcess = false;
				}
			});
		} while (false);
	}

	/**
	 * Lazily creates the one shared instance that holds the popup, the stored account and the
	 * in-flight flag.
	 */
	public static synchronized BGLoginGuildView creator() {
		if (instance == null) {
			instance = new BGLoginGuildView();
		}
		return instance;
	}
}
