/*
 * Copies an entity's eleven role and server fields into a request's string params under fixed wire
 * keys. It is used by BGReportManager.reportData before posting.
 */
package com.bg.sdk.report;

import java.util.Map;

public class BGReportAction {

    /**
     * 把角色、区服信息放进请求参数（无角色信息时不放）
     */
    public static void addRoleInfo(BGDataEntity role, Map<String, String> params) {
        // A null entity adds nothing, so the request goes out with only the params it already had.
        if (role == null) {
            return;
        }
        put(params, "role_id", role.getRoleId());
        put(params, "role_name", role.getRoleName());
        put(params, "role_level", role.getRoleLevel());
        put(params, "role_unique_id", role.getRoleUniqueId());
        put(params, "server_key", role.getServerId());
        put(params, "server_name", role.getServerName());
        put(params, "server_region", role.getServerRegion());
        put(params, "server_unique_id", role.getServerUniqueId());
        put(params, "server_zone_id", role.getServerZoneId());
        put(params, "origin_srver_id", role.getOriginSrverId());
        put(params, "origin_server_name", role.getOriginServerName());
    }

    /**
     * A null value is sent as "", so every key is always present once a role is given. Later keys
     * overwrite earlier ones with the same name.
     */
    private static void put(Map<String, String> params, String key, String value) {
        params.put(key, value == null ? "" : value);
    }
}
