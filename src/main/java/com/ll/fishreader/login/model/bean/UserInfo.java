/*
 * Immutable user record: getId and getUid return the same id, and getVipStatus and getVipType
 * return the same VIP value.
 */
package com.ll.fishreader.login.model.bean;

/**
 * The signed-in user: account id and VIP state (0 = not VIP, 1 = VIP). Reached as user, account,
 * user info and VIP info.
 */
public class UserInfo {
    private String id;
    /**
     * LoginManager.isVip compares this with 1.
     */
    private int vipStatus;

    public UserInfo(String id, int vipStatus) {
        this.id = id;
        this.vipStatus = vipStatus;
    }

    public String getId() {
        return id;
    }

    public String getUid() {
        return id;
    }

    public int getVipStatus() {
        return vipStatus;
    }

    public int getVipType() {
        return vipStatus;
    }
}
