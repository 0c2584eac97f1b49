/*
 * Mutable order a game fills in before calling FuseSDK.payment. Every field is a String with a
 * plain getter and setter, and a game may set only some of them: GameExample sets just the order
 * id and the amount.
 */
package com.EldaLio.remote.bean;

/**
 * 支付订单（FuseSDK.payment）
 */
public class PayOrderDao {
    /**
     * FuseSDKTest expects this to become the store order's cp order id.
     */
    private String orderId; //  游戏订单号
    /**
     * FuseSDKTest expects both "6.00" and "6" to reach the store as 6, so a whole amount may be
     * written with or without decimals.
     */
    private String amount; //  金额（元），如 "6.00"
    /**
     * Only carried here, as a string; nothing shown reads it.
     */
    private String balance; //  游戏币余额
    private String vip; //  VIP等级
    private String level; //  角色等级
    private String partyName; //  帮派
    private String roleName; //  角色名
    private String roleId; //  角色ID
    private String serverName; //  区服名

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getBalance() {
        return balance;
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

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getPartyName() {
        return partyName;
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

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
