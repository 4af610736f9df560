// Stand-in for the Hydra RPC channel SDK (com.irpcservice): a login token.
package com.irpcservice;

public class Token {
    private final byte[] data;

    private Token(byte[] data) {
        this.data = data;
    }

    public static Token createOTPToken(byte[] otp) {
        return new Token(otp == null ? new byte[0] : otp);
    }

    public byte[] getData() {
        return data;
    }
}
