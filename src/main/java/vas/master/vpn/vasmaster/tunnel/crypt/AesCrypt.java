/*
 * Each direction keeps its own Direction. Encrypt writes a fresh random IV before its first
 * output, and decrypt takes the IV from the first sixteen incoming bytes. Both then run process,
 * which XORs data with a keystream block made by encrypting the current block with AES and renewed
 * every sixteen bytes.
 */
package vas.master.vpn.vasmaster.tunnel.crypt;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Shadowsocks' AES stream methods (CFB128 or CTR), one object per connection: the first bytes
 * each way are a random IV. The modes are run byte by byte over AES blocks, since javax.crypto's
 * CFB holds back partial blocks that a stream cannot wait for.
 */
public class AesCrypt implements ICrypt {
    private static final int IV_LENGTH = 16;

    /**
     * Only ever encrypts, since CFB and CTR both build the keystream with the forward cipher, when
     * decrypting too.
     */
    private final Cipher aes;
    private final boolean cfb;
    private final int keyLength;
    private final Direction enc = new Direction(), dec = new Direction();

    /**
     * One direction's state: the feedback or counter block, its keystream and the place in it.
     */
    private static class Direction {
        byte[] block, stream;
        int pos;
    }

    public AesCrypt(int keyLength, boolean cfb, String password) throws GeneralSecurityException {
        this.keyLength = keyLength;
        this.cfb = cfb;
        aes = Cipher.getInstance("AES/ECB/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(bytesToKey(password, keyLength), "AES"));
    }

    /**
     * OpenSSL's EVP_BytesToKey with MD5 and one round: MD5(previous + password) until long enough.
     */
    static byte[] bytesToKey(String password, int length) throws GeneralSecurityException {
        byte[] pass = password.getBytes(), key = new byte[length], digest = new byte[0];
        // Each round appends MD5(previous digest + password): for 32 bytes, round one fills bytes
        // 0-15 and round two fills 16-31; for 24 bytes, the second digest gives only its first 8.
        for (int i = 0; i < length; i += digest.length) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(digest);
            digest = md5.digest(pass);
            System.arraycopy(digest, 0, key, i, Math.min(digest.length, length - i));
        }
        return key;
    }

    private byte[] process(Direction d, byte[] data, int offset, int length, boolean encrypt) {
        byte[] out = new byte[length];
        for (int i = 0; i < length; i++) {
            if (d.pos == 0) {
                try {
                    // A new keystream block at each sixteen-byte boundary, made from the feedback
                    // block in CFB or the counter in CTR.
                    d.stream = aes.doFinal(d.block);
                } catch (GeneralSecurityException e) {
                    // Unchecked, since the encrypt and decrypt methods here declare no checked
                    // exceptions.
                    throw new IllegalStateException(e);
                }
            }
            byte in = data[offset + i];
            out[i] = (byte) (in ^ d.stream[d.pos]);
            if (cfb) {
                // CFB feeds back ciphertext, which is the output when encrypting and the input
                // when decrypting, so the next keystream is AES of the last ciphertext block.
                d.block[d.pos] = encrypt ? out[i] : in;
            }
            if (++d.pos == IV_LENGTH) {
                d.pos = 0;
                // CTR adds one to the block as a big-endian number: ...00 FF becomes ...01 00, and
                // the loop stops at the first byte that doesn't wrap to zero.
                for (int j = IV_LENGTH - 1; !cfb && j >= 0 && ++d.block[j] == 0; j--) ;
            }
        }
        return out;
    }

    @Override
    public void encrypt(byte[] data, ByteArrayOutputStream stream) {
        encrypt(data, data.length, stream);
    }

    @Override
    public void encrypt(byte[] data, int length, ByteArrayOutputStream stream) {
        if (enc.block == null) {
            enc.block = new byte[IV_LENGTH];
            // The IV is drawn and written only on the first call; pos starts at 0, so process then
            // makes the first keystream from it.
            new SecureRandom().nextBytes(enc.block);
            stream.write(enc.block, 0, IV_LENGTH);
        }
        stream.write(process(enc, data, 0, length, true), 0, length);
    }

    @Override
    public byte[] encrypt(byte[] data) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        encrypt(data, stream);
        return stream.toByteArray();
    }

    @Override
    public void decrypt(byte[] data, ByteArrayOutputStream stream) {
        decrypt(data, data.length, stream);
    }

    /**
     * The IV may come split over several reads; nothing is decrypted until it is whole.
     */
    @Override
    public void decrypt(byte[] data, int length, ByteArrayOutputStream stream) {
        int offset = 0;
        if (dec.block == null || dec.pos < 0) {
            if (dec.block == null) {
                dec.block = new byte[IV_LENGTH];
                // A negative pos counts the IV bytes still owed: a 10-byte first read fills
                // block[0..9] and leaves -6, and a 20-byte read then takes 6 more and decrypts the
                // other 14.
                dec.pos = -IV_LENGTH;
            }
            offset = Math.min(-dec.pos, length);
            System.arraycopy(data, 0, dec.block, IV_LENGTH + dec.pos, offset);
            dec.pos += offset;
        }
        stream.write(process(dec, data, offset, length - offset, false), 0, length - offset);
    }

    @Override
    public byte[] decrypt(byte[] data) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        decrypt(data, stream);
        return stream.toByteArray();
    }

    @Override
    public int getIVLength() {
        return IV_LENGTH;
    }

    @Override
    public int getKeyLength() {
        return keyLength;
    }
}
