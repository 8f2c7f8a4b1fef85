/*
 * Holds the init response's settings. Field names equal the server's JSON keys, so a JSON mapper
 * can fill the private fields directly. Flags are ints, and numbers not sent stay 0. Strings not
 * sent stay null, except google_notify_url, which starts as "". Only float_icon_url has a setter,
 * so it alone can change after parsing.
 */
package com.bg.sdk.init;

import java.util.Map;

/**
 * 初始化接口返回的配置，字段名与服务端 JSON 字段一致
 */
public class BGInitModel {
    private int is_connect_socket;
    private String float_icon_url;
    private int is_phone_reg;
    private String phone_msg;
    private int is_visitor_reg;
    private String visitor_msg;
    private int is_float;
    private int has_red_packet;
    private int is_force_update;
    private String ac_way;
    private String ac_lk;
    private String swh_lk;
    private int is_swh;
    private String google_notify_url = "";
    /**
     * Extra settings as a raw map; it may be null when the response has none.
     */
    private Map<String, Object> extConfig;

    public int getIs_connect_socket() {
        return is_connect_socket;
    }

    public String getFloat_icon_url() {
        return float_icon_url;
    }

    /**
     * BGFloatView reads this value through getFloat_icon_url each time it checks or applies the
     * icon.
     */
    public void setFloat_icon_url(String float_icon_url) {
        this.float_icon_url = float_icon_url;
    }

    public int getIs_phone_reg() {
        return is_phone_reg;
    }

    public String getPhone_msg() {
        return phone_msg;
    }

    public int getIs_visitor_reg() {
        return is_visitor_reg;
    }

    public String getVisitor_msg() {
        return visitor_msg;
    }

    public int getIs_float() {
        return is_float;
    }

    public int getHas_red_packet() {
        return has_red_packet;
    }

    public int getIs_force_update() {
        return is_force_update;
    }

    public String getAc_way() {
        return ac_way;
    }

    public String getAc_lk() {
        return ac_lk;
    }

    public String getSwh_lk() {
        return swh_lk;
    }

    public int getIs_swh() {
        return is_swh;
    }

    public String getGoogle_notify_url() {
        return google_notify_url;
    }

    public Map<String, Object> getExtConfig() {
        return extConfig;
    }
}
