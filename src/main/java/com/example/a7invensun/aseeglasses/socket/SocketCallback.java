package com.example.a7invensun.aseeglasses.socket;

public interface SocketCallback {
    /**
     * Receives the JSON text of a message that the UDP server received.
     */
    void onListen(String jsonMessage);
}
