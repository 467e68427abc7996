package com.igexin.a.a.a;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the Getui push SDK's blob cipher (com.igexin.a.a.a.a): b encodes, a decodes what b
 * encoded with the same key (AES under the key's MD5).
 */
public class a
{
	public static byte[] a(byte[] bytes, String key)
	{
		return a(Cipher.DECRYPT_MODE, bytes, key);
	}

	public static byte[] b(byte[] bytes, String key)
	{
		return a(Cipher.ENCRYPT_MODE, bytes, key);
	}

	private static byte[] a(int mode, byte[] bytes, String key)
	{
		try
		{
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8")), "AES"));
			return cipher.doFinal(bytes);
		}
		catch (Exception exception)
		{
			throw new IllegalArgumentException(exception);
		}
	}
}
