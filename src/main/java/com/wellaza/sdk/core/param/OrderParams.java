/*
 * Carries the game's description of one purchase, adding product, role and server fields to the
 * order fields it inherits from OrderParams2. DDSdk.ddOpenPay reads the role and server getters to
 * fill UserInfo. It writes orderId once the server has created the order, so getOrderId is null
 * until then. The exchange rate, product name and description, balance, party name, company and
 * currency name have setters only.
 */
package com.wellaza.sdk.core.param;

/** A purchase as the game describes it, with the SDK order id once the server has given one. */
public class OrderParams extends OrderParams2 {

    /**
     * Set by ddOpenPay when the server order succeeds; reusing the object for a later purchase
     * overwrites it.
     */
    private String orderId;
    /**
     * The int fields exchangeRate and serverId read 0 when they were never set.
     */
    private int exchangeRate;
    private String productName;
    private String productDesc;
    private String balance;
    private String vip;
    private String lv;
    private String partyName;
    private String roleName;
    private String roleId;
    private int serverId;
    private String serverName;
    private String company;
    private String currencyName;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setExchangeRate(int exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getLv() {
        return lv;
    }

    public void setLv(String lv) {
        this.lv = lv;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }
}
