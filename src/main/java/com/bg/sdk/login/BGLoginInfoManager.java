/*
 * Keeps the login history as a JSON list in preferences under one key, newest first. Each entry is
 * a one-pair map from account to password. Every call reads the whole list, changes it and writes
 * all of it back, so after a save an account appears at most once. When Gson yields null for the
 * stored text, an empty list is used.
 */
package com.bg.sdk.login;

import com.bg.sdk.common.helper.BGSPHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 登录历史：每项一个 账号->密码，最近登录的在最前
 */
public class BGLoginInfoManager {
    private static final String KEY_HISTORY = "login_info_history";

    public static void saveLoginInfoHistory(String account, String password) {
        List<Map<String, String>> history = loadAccountHistory();
        // Removing first and inserting at 0 moves a repeat login to the top; for example, history
        // [b, a] and a login by a gives [a, b].
        remove(history, account);
        Map<String, String> item = new HashMap<>();
        item.put(account, password);
        history.add(0, item);
        BGSPHelper.saveCustom(KEY_HISTORY, new Gson().toJson(history));
    }

    public static List<Map<String, String>> loadAccountHistory() {
        List<Map<String, String>> history = new Gson().fromJson(BGSPHelper.loadCustom(KEY_HISTORY),
                new TypeToken<List<Map<String, String>>>() {
                }.getType());
        return history == null ? new ArrayList<Map<String, String>>() : history;
    }

    public static void delLoginInfo(String account) {
        List<Map<String, String>> history = loadAccountHistory();
        remove(history, account);
        BGSPHelper.saveCustom(KEY_HISTORY, new Gson().toJson(history));
    }

    /**
     * Every entry with the account as key is dropped, duplicates included; an absent account
     * leaves the list unchanged.
     */
    private static void remove(List<Map<String, String>> history, String account) {
        Iterator<Map<String, String>> it = history.iterator();
        while (it.hasNext()) {
            if (it.next().containsKey(account)) {
                it.remove();
            }
        }
    }
}
