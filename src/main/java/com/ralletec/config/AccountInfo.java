/*
 * Holds a user's account profile and a token as plain mutable strings, read and written through
 * getters and setters with no checks or copying.
 */
package com.ralletec.config;

public class AccountInfo {

    private String userId;
    private String phone;
    private String nickname;
    private String email;
    private String avatarUrl;
    /**
     * Starts null and stays null until setToken assigns it, so null here means no token has been
     * stored yet.
     */
    private String token = null;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
