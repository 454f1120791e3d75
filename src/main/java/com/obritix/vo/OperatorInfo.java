/*
 * Holds the logged-in operator, built with id, login name and password; only the id can be read
 * back.
 */
package com.obritix.vo;

/**
 * 登录的操作员
 */
public class OperatorInfo {
    private String id;
    private String loginName;
    private String loginPwd;

    public OperatorInfo(String id, String loginName, String loginPwd) {
        this.id = id;
        this.loginName = loginName;
        this.loginPwd = loginPwd;
    }

    public String getId() {
        return id;
    }
}
