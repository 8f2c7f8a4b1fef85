/*
 * Mutable bag of role, server and event data for one report, built through chained setters.
 * BGReportManager.reportData reads dataType and ext itself. It hands the role and server getters
 * to BGReportAction.addRoleInfo, which turns each one into a request param.
 */
package com.bg.sdk.report;

import java.util.Map;

/**
 * 角色/事件上报数据（链式 setter）
 */
public class BGDataEntity {
    /**
     * A non-empty roleId makes BGReportManager keep this whole entity as the current role.
     */
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String roleUniqueId;
    /**
     * Sent under the key server_key, not server_id.
     */
    private String serverId;
    private String serverName;
    private String serverRegion;
    private String serverUniqueId;
    private String serverZoneId;
    /**
     * Sent under the key origin_srver_id; the name and the key both keep this spelling.
     */
    private String originSrverId;
    private String originServerName;
    /**
     * Sent as the data_type param in decimal text, so 3 becomes "3"; it is 0 when never set.
     */
    private int dataType;
    /**
     * When non-null, it is serialized to JSON with Gson and sent as one "ext" param. When null, no
     * ext param is sent at all.
     */
    private Map<String, Object> ext;

    /**
     * Every setter returns this, so a report is written as one chain that starts here, as
     * ITXDefaultChannel.reportData does.
     */
    public static BGDataEntity create() {
        return new BGDataEntity();
    }

    public String getRoleId() {
        return roleId;
    }

    public BGDataEntity setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public String getRoleName() {
        return roleName;
    }

    public BGDataEntity setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public BGDataEntity setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
        return this;
    }

    public String getRoleUniqueId() {
        return roleUniqueId;
    }

    public BGDataEntity setRoleUniqueId(String roleUniqueId) {
        this.roleUniqueId = roleUniqueId;
        return this;
    }

    public String getServerId() {
        return serverId;
    }

    public BGDataEntity setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public String getServerName() {
        return serverName;
    }

    public BGDataEntity setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public String getServerRegion() {
        return serverRegion;
    }

    public BGDataEntity setServerRegion(String serverRegion) {
        this.serverRegion = serverRegion;
        return this;
    }

    public String getServerUniqueId() {
        return serverUniqueId;
    }

    public BGDataEntity setServerUniqueId(String serverUniqueId) {
        this.serverUniqueId = serverUniqueId;
        return this;
    }

    public String getServerZoneId() {
        return serverZoneId;
    }

    public BGDataEntity setServerZoneId(String serverZoneId) {
        this.serverZoneId = serverZoneId;
        return this;
    }

    public String getOriginSrverId() {
        return originSrverId;
    }

    public BGDataEntity setOriginSrverId(String originSrverId) {
        this.originSrverId = originSrverId;
        return this;
    }

    public String getOriginServerName() {
        return originServerName;
    }

    public BGDataEntity setOriginServerName(String originServerName) {
        this.originServerName = originServerName;
        return this;
    }

    public int getDataType() {
        return dataType;
    }

    public BGDataEntity setDataType(int dataType) {
        this.dataType = dataType;
        return this;
    }

    public Map<String, Object> getExt() {
        return ext;
    }

    public BGDataEntity setExt(Map<String, Object> ext) {
        this.ext = ext;
        return this;
    }
}
