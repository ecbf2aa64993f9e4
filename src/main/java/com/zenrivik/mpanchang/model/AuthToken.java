/*
 * Holds the token details of a login reply. It is filled only through setters, each of which
 * stores one field, and the values are kept exactly as given.
 */
package com.zenrivik.mpanchang.model;

/**
 * The "RV" object of a LoginWithEmail reply. The user name arrives as setUserName or setFullName.
 */
public class AuthToken {
    private String accessToken;
    private String refreshToken;
    private String client;
    private boolean emailVerified;
    /**
     * expiresIn is a number, while expiry, issuedAt and refreshExpiry stay unparsed strings.
     */
    private int expiresIn;
    private String expiry;
    private boolean hasLocalAccount;
    private String issuedAt;
    private String refreshExpiry;
    private String tokenType;
    private int userId;
    /**
     * Written by both setUserName and setFullName.
     */
    private String userName;

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public void setEmailVerified(boolean emailVerified) {
        this.emailVerified = emailVerified;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    public void setHasLocalAccount(boolean hasLocalAccount) {
        this.hasLocalAccount = hasLocalAccount;
    }

    public void setIssuedAt(String issuedAt) {
        this.issuedAt = issuedAt;
    }

    public void setRefreshExpiry(String refreshExpiry) {
        this.refreshExpiry = refreshExpiry;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Writes the same field as setUserName, so whichever of the two runs last wins.
     */
    public void setFullName(String userName) {
        this.userName = userName;
    }
}
