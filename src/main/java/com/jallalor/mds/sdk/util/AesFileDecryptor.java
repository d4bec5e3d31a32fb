/*
 * Decrypts a byte array with AES (ECB, PKCS5 padding) using a 16-character key and writes the
 * result to a file, reporting failure by returning false instead of throwing.
 */
package com.jallalor.mds.sdk.util;

import java.io.File;
import java.io.FileOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesFileDecryptor {
    public static boolean decryptToFile(String key, String targetFile,byte[] encryptFileByteArray)
    {
        try
        {
            if(key==null)
            {
                System.out.print("Key为空null");
                return false;

            }
            // This counts characters, not bytes: a key with non-ASCII characters passes here but
            // encodes to more than 16 UTF-8 bytes, and an unsupported length then fails in
            // cipher.init and lands in the outer catch.
            if(key.length()!=16)
            {
                System.out.print("Key长度不是16位");
                return false;
            }
            byte[] raw=key.getBytes("utf-8");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher=Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            try
            {
                // A wrong key or corrupt input makes doFinal throw before the file is opened, so
                // no output file is created in that case.
                byte[] decrypted=cipher.doFinal(encryptFileByteArray);
                File file=new File(targetFile);
                FileOutputStream fout=new FileOutputStream(file);
                fout.write(decrypted);
                fout.close();
                return true;
            }
            catch (Exception ex)
            {
                System.out.println(ex.toString());
            }
        }
        catch(Exception ex)
        {
            System.out.println(ex.toString());
        }
        return  false;
    }
}
