/*
 * Shows the native account login popup and turns the user's choice into a result for the caller.
 * initView builds the popup once, binds widgets in initLoginView, fills the form from stored
 * account history and then wires click handlers in initListener; while a popup exists, further
 * initView calls return without rebuilding. Password and guest login go through the SDK and close
 * the popup with the result, whereas the Facebook, Google and Apple buttons only report a type
 * string to the listener and leave the popup open. The realPwd field is shared by the history
 * loader, the history rows and the login button.
 */
package com.prisara.union.channel.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGSPHelper;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.login.BGLoginAction;
import com.bg.sdk.login.BGLoginInfo;
import com.bg.sdk.login.BGLoginInfoManager;
import com.bg.sdk.login.BGLoginListener;
import com.prisara.union.channel.ChannelLoginMgr;
import com.prisara.union.common.ITXLog;
import com.prisara.union.common.ITXSession;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 原生登录界面
 */

public class ChannelLoginView extends ChannelBaseView {

    /**
     * Dropdown of saved accounts; btnMore toggles it between GONE and VISIBLE, and picking a row
     * hides it again.
     */
    private ListView accountHistoryListView;

    /**
     * Set before a password login request and cleared only in that request's callback, so repeat
     * clicks while a request is pending send nothing.
     */
    private boolean isProcess = false; // 是否正在登录中

    private EditText etLoginUser, etLoginPwd;

    private Button btnLoginByOrigin, btnLoginByGuest, btnClose;

    private Button btnLoginByFaceBook, btnLoginByGoogle, btnLoginByApple;

    private TextView btnForget;

    private ImageView btnMore;//显示历史账号记录的按钮

    /**
     * Stored password of the account last put into the form from history; kept here because long
     * passwords are shown as a six-asterisk mask and the login button swaps the mask back for this
     * value.
     */
    private String realPwd;

    static ChannelLoginView instance;

    /**
     * Lazily creates one shared instance; synchronized so concurrent first calls get the same
     * object, which means all widget fields belong to whichever popup this instance last built.
     */
    public static synchronized ChannelLoginView creator() {
        if (instance == null) {
            instance = new ChannelLoginView();
        }
        return instance;
    }

    @Override
    protected void initView(Bundle map, BGSDKListener listener) {
        // A popup that still exists means the view is already shown; returning keeps the existing
        // widgets and listeners instead of inflating a second layout.
        if (popupWindow != null) {
            ITXLog.d("user is in the ChannelLoginView, waiting...");
            return;
        }

        View view = initPopupWindow("os_channel_login_view");
        view.setFocusableInTouchMode(false);

        // Widgets must be bound before initListener, which sets handlers on every button field.
        initLoginView(view);
        initListener();
    }

    /**
     * 业务回调事件监听
     */
    private void initListener() {
        // One map shared by the guest, Facebook, Google and Apple handlers, so keys put by one
        // click, such as info after a guest login, stay in it for later clicks.
        final Map<String, Object> map = new HashMap<>();

        // 用户点击[明文登录]
        btnLoginByOrigin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed, so input made only of spaces counts as empty and is
                // rejected with a toast.
                String account = etLoginUser.getText().toString().trim();
                String password = etLoginPwd.getText().toString().trim();

                // 检查相关内容是否填了
                if (account.isEmpty() || password.isEmpty()) {
                    ITXLog.toast(ITXSession.getCurrentActivity()
                            .getString(BGUIHelper.stringId("os_login_empty_account_or_pwd")));
                    return;
                }
                //若密码显示为掩码，使用真实密码
                if ("******".equals(password) && realPwd != null && !realPwd.equals(password)) password = realPwd;

                // Clicks that arrive while a request is pending are dropped without feedback.
                if (!isProcess) {
                    isProcess = true;
                    // 请求登录
                    BGLoginAction.requestLogin(account, password, false, new BGSDKListener() {
                        @Override
                        public void onFinish(Map<String, Object> objectMap, String code) {
                            // Cleared first so the button works again whether the request
                            // succeeded or failed.
                            isProcess = false;
                            // Only code "200" counts as success; any other code shows a toast
                            // built from the result map and keeps the popup open for another try.
                            if (!code.equals("200")) {
                                ITXLog.e("origin ---- login failed.");
                                toast(objectMap, code);
                                return;
                            }
                            ITXLog.e("origin ---- login suc.");
                            // Marks the result as a token login before the map is handed to
                            // dismiss.
                            objectMap.put("type", "token");
                            dismiss(objectMap, code);
                        }
                    });
                }
            }
        });

        // 用户点击[游客登录]
        btnLoginByGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guest login keeps the returned user id under os_guest_uid and then closes the
                // popup with code 200; on failure only a log line is written and the popup stays
                // open.
                ChannelLoginMgr.guestLogin(new BGLoginListener() {
                    @Override
                    public void loginSuccess(BGLoginInfo info) {
                        ITXLog.e("guest ---- login suc.");
                        BGSPHelper.saveCustom("os_guest_uid", info.getUserId());
                        map.put("info", info);
                        map.put("type", "token");
                        dismiss(map, "200");
                    }

                    @Override
                    public void loginFail(String msg) {
                        ITXLog.e("guest ---- login failed.");
                    }
                });
            }
        });

        // 用户点击[FaceBook登录]
        btnLoginByFaceBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Third-party buttons only tell the listener which provider was chosen, with code
                // 200; the popup is not dismissed here.
                map.put("type", "facebook");
                listener.onFinish(map, "200");
            }
        });

        // 用户点击[Google登录]
        btnLoginByGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                map.put("type", "google");
                listener.onFinish(map, "200");
            }
        });

        // 用户点击[Apple登录]
        btnLoginByApple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                map.put("type", "apple");
                listener.onFinish(map, "200");
            }
        });

        // 下拉显示列表
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rotating the arrow 180 degrees marks the open state and 0 the closed one,
                // matching the reset done when a history row is picked.
                if (accountHistoryListView.getVisibility() == View.GONE) {
                    accountHistoryListView.setVisibility(View.VISIBLE);
                    btnMore.setRotation(180);
                } else {
                    accountHistoryListView.setVisibility(View.GONE);
                    btnMore.setRotation(0);
                }
            }
        });

        // 用户点击[关闭]
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // 用户点击[忘记密码]
        btnForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The forget-password view is shown with this view's listener before this popup is
                // dismissed.
                ChannelForgetView.creator().show(listener);
                dismiss();
            }
        });
    }

    /**
     * 初始化[登录视图]
     *
     * @param view 基础View
     */
    private void initLoginView(View view) {
        etLoginUser = view.findViewById(BGUIHelper.ID("os_channel_et_login_user"));
        etLoginPwd = view.findViewById(BGUIHelper.ID("os_channel_et_login_password"));

        btnForget = view.findViewById(BGUIHelper.ID("os_channel_et_forget"));
        btnLoginByGuest = view.findViewById(BGUIHelper.ID("os_channel_btn_guest"));
        btnLoginByOrigin = view.findViewById(BGUIHelper.ID("os_channel_btn_login"));

        btnLoginByFaceBook = view.findViewById(BGUIHelper.ID("os_btn_facebook_login"));
        btnLoginByGoogle = view.findViewById(BGUIHelper.ID("os_btn_google_login"));
        btnLoginByApple = view.findViewById(BGUIHelper.ID("os_btn_apple_login"));

        accountHistoryListView = view.findViewById(BGUIHelper.ID("os_channel_lv_history"));

        btnMore = view.findViewById(BGUIHelper.ID("os_channel_iv_more"));
        btnClose = view.findViewById(BGUIHelper.ID("os_btn_close"));

        // A third-party button is hidden only when its ext config flag equals the string "1"; a
        // missing flag or any other value keeps it visible, and the literal-first equals also
        // copes with a null value.
        if ("1".equals(BGSession.getInitModel().getExtConfig().get("not_google"))) {
            btnLoginByGoogle.setVisibility(View.GONE);
        }

        if ("1".equals(BGSession.getInitModel().getExtConfig().get("not_facebook"))) {
            btnLoginByFaceBook.setVisibility(View.GONE);
        }

        if ("1".equals(BGSession.getInitModel().getExtConfig().get("not_apple"))) {
            btnLoginByApple.setVisibility(View.GONE);
        }

        // Runs after the fields are bound, since it writes into the user and password fields.
        loadHistoryList();//加载历史记录
    }

    /**
     * 加载历史账号列表
     */
    private void loadHistoryList() {
        // Each history entry is a map whose first key is the account and first value its password;
        // with no entries the form stays blank and the list gets no adapter.
        List<Map<String, String>> historyList = BGLoginInfoManager.loadAccountHistory();
        if (historyList.isEmpty()) return;
        Map<String, String> firstMap = historyList.get(0);
        // Example: a first entry {alice=secret} puts alice in the user field and keeps secret as
        // realPwd; the "" + concatenation turns the key and value into strings.
        String account = "" + firstMap.keySet().toArray()[0];
        realPwd = "" + firstMap.values().toArray()[0];
        etLoginUser.setText(account);
        // Passwords longer than 16 characters are displayed as the mask, e.g. a 20-character
        // password shows ******, while an 8-character one is shown as is.
        etLoginPwd.setText(realPwd.length() > 16 ? "******" : realPwd);
        accountHistoryListView.setAdapter(new ChannelLoginView.HistoryAdapter(historyList));
    }

    /**
     * 关闭当前界面
     */
    public void hideLoginView() {
        dismiss();
    }

    /**
     * Lists stored accounts by name; tapping a row fills the login form, and the delete icon
     * removes a record after confirmation.
     */
    private class HistoryAdapter extends BaseAdapter {
        List<Map<String, String>> datas;

        public HistoryAdapter(List<Map<String, String>> datas) {
            this.datas = datas;
        }

        public List<Map<String, String>> getDatas() {
            return datas;
        }

        public void setDatas(List<Map<String, String>> datas) {
            this.datas = datas;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Only new rows are inflated and tagged with a ViewHolder; a recycled convertView
            // reuses its cached holder, and its listeners are replaced below for the new position.
            if (convertView == null) {
                convertView = LayoutInflater.from(BGSession.getApplicationContext()).inflate(BGUIHelper.layoutID("os_channle_login_history_item"), null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final String accountName = "" + datas.get(position).keySet().toArray()[0];
            viewHolder.tvAccount.setText(accountName);
            viewHolder.imgDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(BGSession.getMainActivity())
                            .setMessage("Confirm deletion of [" + accountName + "] account records?")
                            .setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // After deleting, the list is reloaded from storage rather
                                    // than edited in place, so the adapter shows exactly the
                                    // records that remain.
                                    BGLoginInfoManager.delLoginInfo(accountName);
                                    datas = BGLoginInfoManager.loadAccountHistory();//更新数据
                                    notifyDataSetChanged();
                                }
                            })
                            .setNegativeButton("CANCEL", null)
                            .show();
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The password is read from datas at click time, so it reflects the list after
                    // any reload, and the same 16-character masking rule as loadHistoryList
                    // applies.
                    realPwd = "" + datas.get(position).values().toArray()[0];
                    etLoginUser.setText(accountName);
                    etLoginPwd.setText(realPwd.length() > 16 ? "******" : realPwd);

                    accountHistoryListView.setVisibility(View.GONE);
                    btnMore.setRotation(0);
                }
            });

            return convertView;
        }

        class ViewHolder {
            View view;
            TextView tvAccount;
            ImageView imgDel;

            public ViewHolder(View view) {
                this.view = view;
                tvAccount = view.findViewById(BGUIHelper.ID("bg_tv_account"));
                imgDel = view.findViewById(BGUIHelper.ID("bg_img_account_del"));
            }
        }
    }
}
