/*
 * Holds the current role's id, name, vip, level and zone as plain mutable fields, with no checks.
 * DDSdk.ddOpenPay copies each order's role fields into the core's instance. The zone id therefore
 * comes from the order's server id, and the zone name from its server name.
 */
package com.wellaza.sdk.core.openApi;

/** The game role the SDK currently acts for. */
public class UserInfo {

    private String roleId;
    private String roleName;
    private String vip;
    private String lv;
    /**
     * Unlike the text fields, which read null when unset, the zone id reads 0 until it is set.
     */
    private int zoneId;
    private String zoneName;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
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

    public int getZoneId() {
        return zoneId;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }
}
