/* Stand-in for the app's backend, which can't be had: the state of one WebSocket connection. */
package com.jalrivia.backend;

/** One connection: a guest until login or register succeeds. */
public final class Session {

    /** The Host header of the handshake without its port; the HTTP links in server_info use it. */
    final String host;
    private volatile String accountId;

    Session(String host) {
        this.host = host;
    }

    public String accountId() {
        return accountId;
    }

    public boolean loggedIn() {
        return accountId != null;
    }

    void login(String accountId) {
        this.accountId = accountId;
    }

    void logout() {
        this.accountId = null;
    }
}
