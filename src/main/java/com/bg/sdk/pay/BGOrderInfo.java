/*
 * Carries the game's order data for payment. create() starts an empty order, and every setter
 * returns the same object, so one expression can fill it, as in
 * BGOrderInfo.create().setTradeNo("A1").setMoney(600). BGPayAction.order copies each field into
 * its request, sometimes under a different key. Strings that are never set stay null, money stays
 * 0 and vipPay stays false.
 */
package com.bg.sdk.pay;

/**
 * 支付订单信息（链式 setter）
 */
public class BGOrderInfo {
    /**
     * The game's own order id; orderParams sends it as cp_order_id.
     */
    private String tradeNo;
    /**
     * Sent as its decimal string through money + ""; for example, 600 becomes "600", next to
     * currency.
     */
    private int money;
    private String roleName;
    private String roleId;
    /**
     * productId, productName and productValue go out as product_id, product_name and
     * product_value.
     */
    private String productId;
    private String productName;
    private String productValue;
    private String roleLevel;
    /**
     * Sent as server_key, not server_id.
     */
    private String serverId;
    private String serverName;
    /**
     * serverZoneId, serverUniqueId and originServerName go out as server_zone_id, server_unique_id
     * and origin_server_name.
     */
    private String serverZoneId;
    private String serverUniqueId;
    private String originServerName;
    /**
     * Sent as role_unique_id, together with role_id, role_name and role_level from the fields
     * above.
     */
    private String roleUniqueId;
    /**
     * Sent as cp_notify_url.
     */
    private String notifyUrl;
    /**
     * Sent as is_vip: "1" for true, "0" for false.
     */
    private boolean vipPay;
    /**
     * Passed through unchanged under the key "custom".
     */
    private String custom;
    private String currency;

    /**
     * Static factory equal to new BGOrderInfo(), meant to start a setter chain.
     */
    public static BGOrderInfo create() {
        return new BGOrderInfo();
    }

    public String getTradeNo() {
        return tradeNo;
    }

    /**
     * Setters return this so calls can chain; calling one again overwrites the earlier value.
     */
    public BGOrderInfo setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
        return this;
    }

    public int getMoney() {
        return money;
    }

    public BGOrderInfo setMoney(int money) {
        this.money = money;
        return this;
    }

    public String getRoleName() {
        return roleName;
    }

    public BGOrderInfo setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public String getRoleId() {
        return roleId;
    }

    public BGOrderInfo setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public String getProductId() {
        return productId;
    }

    public BGOrderInfo setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public String getProductName() {
        return productName;
    }

    public BGOrderInfo setProductName(String productName) {
        this.productName = productName;
        return this;
    }

    public String getProductValue() {
        return productValue;
    }

    public BGOrderInfo setProductValue(String productValue) {
        this.productValue = productValue;
        return this;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public BGOrderInfo setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
        return this;
    }

    public String getServerId() {
        return serverId;
    }

    public BGOrderInfo setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public String getServerName() {
        return serverName;
    }

    public BGOrderInfo setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public String getServerZoneId() {
        return serverZoneId;
    }

    public BGOrderInfo setServerZoneId(String serverZoneId) {
        this.serverZoneId = serverZoneId;
        return this;
    }

    public String getServerUniqueId() {
        return serverUniqueId;
    }

    public BGOrderInfo setServerUniqueId(String serverUniqueId) {
        this.serverUniqueId = serverUniqueId;
        return this;
    }

    public String getOriginServerName() {
        return originServerName;
    }

    public BGOrderInfo setOriginServerName(String originServerName) {
        this.originServerName = originServerName;
        return this;
    }

    public String getRoleUniqueId() {
        return roleUniqueId;
    }

    public BGOrderInfo setRoleUniqueId(String roleUniqueId) {
        this.roleUniqueId = roleUniqueId;
        return this;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public BGOrderInfo setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
        return this;
    }

    public boolean isVipPay() {
        return vipPay;
    }

    public BGOrderInfo setVipPay(boolean vipPay) {
        this.vipPay = vipPay;
        return this;
    }

    public String getCustom() {
        return custom;
    }

    public BGOrderInfo setCustom(String custom) {
        this.custom = custom;
        return this;
    }

    public String getCurrency() {
        return currency;
    }

    public BGOrderInfo setCurrency(String currency) {
        this.currency = currency;
        return this;
    }
}
