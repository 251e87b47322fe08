/*
 * Keeps a token string and hashes input text to a string with Hasher. If Hasher throws, it
 * switches to an MD5 hex digest. If that also fails, hash returns an empty string.
 */
package app.bridge;

import app.utils.Hasher;

import java.security.MessageDigest;

public final class HashHelper {
    public String token;

    public HashHelper(String token) {
        this.token = token;
    }

    public final String hash(String input) {
        String resultStr = "";
        try {
            Hasher hasher = new Hasher();
            // Feeds the whole byte array, from offset 0 for its full length, into the hasher's own
            // state before taking the digest.
            hasher.update(hasher.state, input.getBytes(), 0, input.getBytes().length);
            resultStr = hasher.digest();
        } catch (Exception e) {
            e.printStackTrace();
            // Fall back to an MD5 hex digest when the hasher fails.
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update(input.getBytes());
                byte[] digestBytes = digest.digest();
                StringBuilder sb = new StringBuilder();
                for (byte b : digestBytes) {
                    // Masking with 255 makes each byte unsigned, and a single digit gets a leading
                    // zero, so byte 10 gives a then 0a and every byte yields two hex characters.
                    String hex = Integer.toHexString(b & 255);
                    if (hex.length() < 2) {
                        hex = "0" + hex;
                    }
                    sb.append(hex);
                }
                resultStr = sb.toString();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return resultStr;
    }
}
