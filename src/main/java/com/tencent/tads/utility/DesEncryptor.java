/*
 * Encrypts bytes with DES in CBC mode with PKCS5 padding, taking the key from the first string and
 * the IV from the second; a null argument or any failure gives null.
 */
package com.tencent.tads.utility;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesEncryptor
{
  public static byte[] encrypt(String paramString1, String paramString2, byte[] paramArrayOfByte)
  {
    if ((paramString1 != null) && (paramString2 != null) && (paramArrayOfByte != null))
    {
      try
      {
        // DESKeySpec takes the first 8 key bytes and throws if there are fewer, which ends in the
        // null return.
        DESKeySpec localDESKeySpec = new DESKeySpec(paramString1.getBytes());
        SecretKey localSecretKey = SecretKeyFactory.getInstance("DES").generateSecret(localDESKeySpec);
        Cipher localCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        byte[] arrayOfByte = paramString2.getBytes();
        // Mode 1 is Cipher.ENCRYPT_MODE; for DES the IV must be exactly 8 bytes or init throws.
        // Both strings are turned into bytes with the platform default charset.
        localCipher.init(1, localSecretKey, new IvParameterSpec(arrayOfByte));
        byte[] result = localCipher.doFinal(paramArrayOfByte);
        return result;
      }
      catch (Throwable localThrowable)
      {
      }
    }
    return null;
  }
}
