/*
 * Read-only holder of the id, label, icon url and launch url that
 * BGShortcutManager.requestAddShortcut turns into a pinned shortcut.
 */
package com.bg.sdk.common.shortcut.bean;

/**
 * A launcher shortcut the server asks for (socket "quickApp" info).
 */
public class BGShortcutModel {
    private String id;
    private String name;
    private String icon;
    private String url;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }
}
