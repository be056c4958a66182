/* Stand-in for the app's backend, which can't be had: one registered user. */
package com.jalrivia.backend;

import java.math.BigDecimal;

/** Changed only through Store's methods; the fields are volatile so that any thread reads them. */
public final class Account {

    /** Real-name states, as user/personauthquery sends them in {@code code}. */
    public static final String AUTH_REFUSED = "01";
    public static final String AUTH_PENDING = "02";
    public static final String AUTH_APPROVED = "03";
    public static final String AUTH_NONE = "04";

    public final String id;
    public final String phone;
    volatile String password;
    volatile String displayName;
    volatile String headFid = "";
    volatile String authState = AUTH_NONE;
    volatile String realname = "";
    volatile String idNumber = "";
    volatile String cardPositive = "";
    volatile String cardReverse = "";
    volatile BigDecimal balance = BigDecimal.ZERO;

    Account(String id, String phone, String password, String displayName) {
        this.id = id;
        this.phone = phone;
        this.password = password;
        this.displayName = displayName;
    }

    public String displayName() {
        return displayName;
    }

    public String headFid() {
        return headFid;
    }

    public String authState() {
        return authState;
    }

    public boolean authed() {
        return AUTH_APPROVED.equals(authState);
    }

    public String realname() {
        return realname;
    }

    public String idNumber() {
        return idNumber;
    }

    public String cardPositive() {
        return cardPositive;
    }

    public String cardReverse() {
        return cardReverse;
    }

    public BigDecimal balance() {
        return balance;
    }

    /** The balance as the screens show it, e.g. "1200.00". */
    public String money() {
        return balance.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
    }
}
