/*
 * Called by the default switchRole with a null result.
 */
package com.prisara.union.listener;

public interface ITXSwitchRoleListener {
    void onSwitchRoleFinish(Object result);
}
