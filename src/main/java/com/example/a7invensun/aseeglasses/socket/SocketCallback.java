package com.example.a7invensun.aseeglasses.socket;

public interface SocketCallback {
    /**
     * Receives the sender host IP found by the UDP server.
     */
    void onListen(String userInfo);
}
