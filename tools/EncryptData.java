/*
 * Derives an AES-256 key and IV from a package name, then encrypts the whole input file in one
 * pass and writes it to the output file, creating the output's folders first.
 */
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a data file the way AssetDecrypter decrypts it.
 * Usage: java tools/EncryptData.java <package-name> <in-file> <out-file>
 */
public class EncryptData {

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("usage: java tools/EncryptData.java <package-name> <in-file> <out-file>");
            System.exit(2);
        }
        // Key: the 32 ASCII bytes of the lowercase hex MD5 of the package name (SocUtils.getPackageHash)
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(args[0].getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b & 0xFF));
        }
        byte[] key = hex.toString().getBytes("US-ASCII");
        // IV: every second byte of the key, taken from the end
        byte[] iv = new byte[16];
        for (int i = 0; i < key.length; i += 2) {
            // As i runs 0, 2, ..., 30, this copies key[31], key[29], ..., key[1] into iv[0] to
            // iv[15].
            iv[i / 2] = key[31 - i];
        }
        // CFB8 needs no padding, so the output is exactly as long as the input, and an empty input
        // gives an empty file.
        Cipher cipher = Cipher.getInstance("AES/CFB8/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));

        Path out = Path.of(args[2]);
        // Once made absolute, a bare file name still has a parent folder, so the null check only
        // skips a root path.
        if (out.toAbsolutePath().getParent() != null) {
            Files.createDirectories(out.toAbsolutePath().getParent());
        }
        Files.write(out, cipher.doFinal(Files.readAllBytes(Path.of(args[1]))));
    }
}
