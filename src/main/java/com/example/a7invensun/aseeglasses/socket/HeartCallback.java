/*
 * Callback a heartbeat monitor uses to report whether the socket is still connected.
 */
package com.example.a7invensun.aseeglasses.socket;

public interface HeartCallback {
    void heartRecv(boolean socketConnect);
}
