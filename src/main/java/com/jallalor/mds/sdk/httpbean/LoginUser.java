/*
 * Account holder with a username, password, phone and guid; username and password can be set,
 * while phone and guid have only getters.
 */
package com.jallalor.mds.sdk.httpbean;

public class LoginUser {
    private String username;
    private String password;
    private String phone;
    private String guid;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPhone() {
        return phone;
    }

    public String getGuid() {
        return guid;
    }
}
