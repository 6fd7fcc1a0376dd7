/*
 * Turns a string into a Base64 token: it pads the text with '&', DES-CBC encrypts it with a fixed
 * key and IV, prefixes one byte of value 1 and encodes the result without line wraps. On failure
 * the input comes back unchanged.
 */
package com.tencent.adcore.utility;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesUtils
{

  public static String encryptToBase64(String url)
  {
    // pad with '&' up to a multiple of 8 characters
    int padCount = 8 - url.length() % 8;
    // Example: a 13-character input gives 8 - 5 = 3 pads and 16 characters, while a 16-character
    // input gives 8, which is treated as no padding.
    String padded = url;
    if (padCount < 8)
    {
      for (int i = 0; i < padCount; i++)
      {
        padded = padded + "&";
      }
    }
    byte[] encrypted;
    try
    {
      encrypted = desEncrypt("DES_KEY_PLACEHOLDER", "12345678", padded.getBytes());
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      encrypted = null;
    }
    if (encrypted != null)
    {
      // leading version byte followed by the cipher text
      byte[] arrayOfByte = new byte[encrypted.length + 1];
      arrayOfByte[0] = 1;
      System.arraycopy(encrypted, 0, arrayOfByte, 1, encrypted.length);
      // Flag 2 is Base64.NO_WRAP; PKCS5 still adds a full block to aligned input, so 16 bytes give
      // 24 cipher bytes plus the prefix byte.
      url = Base64.encodeToString(arrayOfByte, 2);
    }
    return url;
  }

  public static byte[] desEncrypt(String key, String iv, byte[] data)
  {
    byte[] local2 = null;
    if ((key != null) && (iv != null) && (data != null)) {
      try
      {
        DESKeySpec dks = new DESKeySpec(key.getBytes());
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey securekey = keyFactory.generateSecret(dks);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
        // Mode 1 is Cipher.ENCRYPT_MODE; any failure is logged and leaves the result null.
        cipher.init(1, securekey, ivSpec);
        local2 = cipher.doFinal(data);
      }
      catch (Exception e)
      {
        AdLog.error(e.getMessage());
      }
    }
    return local2;
  }
}
