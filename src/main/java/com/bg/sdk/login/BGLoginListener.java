/*
 * Callback for channel login: loginSuccess gets the parsed BGLoginInfo, and loginFail gets text of
 * the form "code: message".
 */
package com.bg.sdk.login;

public interface BGLoginListener {
    void loginSuccess(BGLoginInfo loginInfo);

    void loginFail(String msg);
}
