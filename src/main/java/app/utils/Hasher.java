/*
 * Computes a SHA-256 digest with one MessageDigest held for the object's life and renders it as
 * lower-case hex.
 */
package app.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256, as lower-case hex: the hash the controller page signs its messages with.
 */
public class Hasher {
    public final MessageDigest state;

    public Hasher() throws NoSuchAlgorithmException {
        state = MessageDigest.getInstance("SHA-256");
    }

    public void update(MessageDigest digest, byte[] data, int offset, int length) {
        digest.update(data, offset, length);
    }

    public String digest() {
        StringBuilder sb = new StringBuilder();
        for (byte b : state.digest()) {
            // b & 255 maps the signed byte into 0..255, so byte -1 prints as "ff". state.digest()
            // also resets state for the next hash.
            sb.append(String.format("%02x", b & 255));
        }
        return sb.toString();
    }
}
