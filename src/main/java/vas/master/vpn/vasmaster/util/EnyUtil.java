/*
 * String helpers for key material: a single-character XOR, a secret derived from a token and a
 * seed, and lowercase-hex MD5.
 */
package vas.master.vpn.vasmaster.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EnyUtil {
    /**
     * 异或运算加
     */
    public static String xorPass(String content,String pass){
        StringBuffer cryptTxt = new StringBuffer();
        if(content.length() > 0){
            if(pass.length() > 0){
                // Every pass character is XORed with content's first character only, so 'A' (0x41)
                // with 'B' (0x42) gives 0x03; empty content returns pass unchanged, and empty pass
                // returns an empty string.
                for(int i = 0; i < pass.length(); i++){
                    cryptTxt.append((char)(pass.charAt(i) ^ content.charAt(0)));
                }
                return cryptTxt.toString();
            }
            return "";
        }
        return pass;
    }
    /**
     * 获取秘钥
     */
    public static String getSecretStr(String token , int seed  ) {
        int y = 1;
        String tar = "";
        for(int i = 0; i < token.length(); i++) {
            // Running product of character codes modulo 121, so each appended char is 0 to 120;
            // token "ab" gives 97, then 98*97%121=68, and a 'y' (121) makes every later char 0.
            y = ((int)token.charAt(i)) *y % 121;
            tar += (char) y;
        }
        String seedStr = Integer.toString(seed);
        tar +=seedStr;
        tar = getMd5(tar);
        return tar;
    }
    /**
     * 获取秘钥
     */
    public static String getSecretStr(String token , String  seed ) {
        int y = 1;
        String tar = "";
        for(int i = 0; i < token.length(); i++) {
            y = ((int)token.charAt(i)) *y % 121;
            tar += (char) y;
        }
        tar +=seed;
        tar = getMd5(tar);
        return tar;
    }
    /**
     * 计算md5
     */
    public static String getMd5(String string) {

        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        byte[] bs = md5.digest(string.getBytes());
        StringBuilder sb = new StringBuilder(40);
        for (byte x : bs) {
            // Bytes below 16 get a leading zero, so the result is always 32 hex characters.
            if (((x & 0xff) >> 4) == 0) {

                sb.append("0").append(Integer.toHexString(x & 0xff));

            } else {
                sb.append(Integer.toHexString(x & 0xff));
            }
        }

        return sb.toString();
    }
}
