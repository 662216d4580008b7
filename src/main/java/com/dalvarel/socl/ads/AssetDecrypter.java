/*
 * Streams an encrypted source through an AES/CFB8 decrypting CipherOutputStream into a private app
 * file. The key is taken from SocUtils.getPackageHash and the IV is derived from that key. The
 * single method picks the source, sets up the cipher, copies in 16 KB chunks and closes what it
 * opened, reporting the outcome as an int rather than throwing.
 */
package com.dalvarel.socl.ads;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AssetDecrypter
{
    // Decrypts the bundled asset or the stored "tmp_dl" file into the private file "tmp_dc"

    public static int decryptToFile(boolean fromAssets, Context context)
    {
        // 0 means success; the catch blocks overwrite it with -2 for cipher setup errors or -1 for
        // any other exception.
        int result        = 0;
        int count         = 0;
        byte key[]        = null;
        byte iv[]         = null;

        IvParameterSpec ivSpec         = null;
        SecretKeySpec keySpec          = null;
        Cipher cipher                  = null;
        CipherOutputStream cipherOut   = null;
        FileOutputStream fileOut       = null;
        InputStream inputStream        = null;

        try
        {
            iv   = new byte[16];
            // The hash string's bytes are used directly as the AES key, so their length decides
            // the AES key size and the index arithmetic below.
            key  = SocUtils.getPackageHash(context).getBytes();

            // The IV is every second byte of the key, taken from the end
            for (int i = 0; i < key.length; i+=2)
            {
                // With a 32-byte key, i runs 0, 2, ..., 30, giving iv[0]=key[31], iv[1]=key[29]
                // and so on down to iv[15]=key[1], which fills all 16 IV bytes.
                iv[i/2] = key[31-i];
            }

            if(fromAssets)
            {
                inputStream = context.getAssets().open("assets");
            }
            else
                {
                    File inputFile = new File(context.getFilesDir() + "/" + "tmp_dl");
                    inputStream = new FileInputStream(inputFile);
                }

            ivSpec = new IvParameterSpec(iv);
            keySpec = new SecretKeySpec(key, "AES");

            // CFB8 with no padding works byte by byte, so the plain output is exactly as long as
            // the input and needs no block alignment.
            cipher = Cipher.getInstance("AES/CFB8/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

            // The output is opened before any data is read, so a read failure midway leaves a
            // partly written "tmp_dc" while the method returns -1.
            fileOut = context.openFileOutput("tmp_dc", Context.MODE_PRIVATE);

            cipherOut = new CipherOutputStream(fileOut, cipher);

            byte buffer[] = new byte[16384];

            while((count = inputStream.read(buffer)) != -1)
            {
                cipherOut.write(buffer, 0, count);
                cipherOut.flush();
            }
        }
        catch (UnsupportedEncodingException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException e)
        {
            result = -2;
        }
        catch (Exception e)
        {
            // Covers I/O failures, including a missing "tmp_dl" or asset, which the method reports
            // instead of throwing.
            result = -1;
        }
        finally
        {
            try
            {
                // Errors while closing are swallowed, so they never change the returned result.
                if(inputStream  != null)inputStream.close();
                if(fileOut      != null)fileOut.close();
                if(cipherOut    != null)cipherOut.close();
            }
            catch (Exception e2)
            {
                // do nothing
            }
        }

        return result;
    }
}
