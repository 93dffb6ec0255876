/*
 * Turns a method name into a fresh cipher, and rejects with a GeneralSecurityException any name
 * the pattern doesn't fully match.
 */
package vas.master.vpn.vasmaster.tunnel.crypt;

import java.security.GeneralSecurityException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CryptFactory {
    private static final Pattern AES = Pattern.compile("aes-(128|192|256)-(cfb|ctr)");

    /**
     * A fresh cipher for one connection, by shadowsocks method name: aes-128/192/256-cfb or -ctr.
     */
    public static ICrypt get(String method, String password) throws GeneralSecurityException {
        Matcher m = AES.matcher(method.toLowerCase());
        if (!m.matches()) {
            throw new GeneralSecurityException("Unsupported method: " + method);
        }
        // Key bytes are the bit count over eight, e.g. aes-192-cfb gives 24 bytes and CFB mode.
        return new AesCrypt(Integer.parseInt(m.group(1)) / 8, m.group(2).equals("cfb"), password);
    }
}
