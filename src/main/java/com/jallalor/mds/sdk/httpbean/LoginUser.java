package com.jallalor.mds.sdk.httpbean;

public class LoginUser {
    private String username;
    private String phone;

    public String getUsername() {
        return username;
    }

    public String getPhone() {
        return phone;
    }
}
