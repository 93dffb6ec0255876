/*
 * Cipher contract: encryption and decryption either return a new array or write into a
 * caller-supplied stream, with an optional length argument, and implementations report their IV
 * and key sizes.
 */
package vas.master.vpn.vasmaster.tunnel.crypt;

import java.io.ByteArrayOutputStream;

public interface ICrypt {
    void encrypt(byte[] data, ByteArrayOutputStream stream);

    void encrypt(byte[] data, int length, ByteArrayOutputStream stream);

    byte[] encrypt(byte[] data);

    void decrypt(byte[] data, ByteArrayOutputStream stream);

    void decrypt(byte[] data, int length, ByteArrayOutputStream stream);

    byte[] decrypt(byte[] data);

    int getIVLength();

    int getKeyLength();
}
