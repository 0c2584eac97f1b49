/*
 * Read-only holder for one role's id, name, level and server name, which
 * RequestParamsFactory.getExtData copies into the role report request.
 */
package com.EldaLio.common;

/**
 * 角色数据（FuseSDK.setExtData 上报）
 */
public class ExtraDataInfo {
    private String roleId;
    private String roleName;
    private String level;
    private String serverName;

    /**
     * Values are stored as given; a null one is later skipped when TransformUtil.sign builds the
     * signature.
     */
    public ExtraDataInfo(String roleId, String roleName, String level, String serverName) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.level = level;
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getLevel() {
        return level;
    }

    public String getServerName() {
        return serverName;
    }
}
