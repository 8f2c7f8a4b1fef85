/*
 * Called on the main handler after loginOut clears the local state.
 */
package com.prisara.union.listener;

public interface ITXLoginOutListener {
    void onLoginOutFinish(Object result);
}
