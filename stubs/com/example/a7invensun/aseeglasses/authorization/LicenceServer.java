package com.example.a7invensun.aseeglasses.authorization;

/**
 * Stand-in for the licence server that activates an SN for a device; AuthManager.active calls it
 * where the server would be asked. The server cannot be had, so this stand-in refuses every SN
 * with 614 (the SN is invalid), the plain refusal of an SN the server does not know: 617/711
 * (expired) and 618 (used too many times) would say that the SN was once valid, and 704 is the
 * not-yet-activated state that the pop-up shows without a hint. No SN, device or date passes it.
 */
public class LicenceServer {
    static final int SN_INVALID = 614;

    public static AuthResult activate(String sn, String androidId) {
        return AuthResult.failure(SN_INVALID, "sn is invalid");
    }
}
