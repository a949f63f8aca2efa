package com.calvetro.pricepirates.android;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the stored passwords with AES/GCM. The key is kept in the app code; the output is
 * Base64 of iv + ciphertext.
 */
public class CryptoManager
{

	private static final String KEY = "mFk8qTwPtdeedJf+dw+LPmYkIQL+dk2GxOX9vKtlWLA=";
	private static final String TRANSFORMATION = "AES/GCM/NoPadding";
	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;

	// Singleton pattern
	private static CryptoManager instance = null;

	public static synchronized CryptoManager getInstance()
	{
		if (instance == null)
		{
			instance = new CryptoManager();
		}
		return instance;
	}

	private final SecretKeySpec mKey;
	private final SecureRandom mRandom = new SecureRandom();

	private CryptoManager()
	{
		mKey = new SecretKeySpec(Base64.decode(KEY, Base64.NO_WRAP), "AES");
	}

	public String encrypt(String value) throws Exception
	{
		byte[] iv = new byte[IV_LENGTH];
		mRandom.nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, mKey, new GCMParameterSpec(TAG_BITS, iv));
		byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
		byte[] data = new byte[IV_LENGTH + encrypted.length];
		System.arraycopy(iv, 0, data, 0, IV_LENGTH);
		System.arraycopy(encrypted, 0, data, IV_LENGTH, encrypted.length);
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public String decrypt(String value) throws Exception
	{
		// Foreign or damaged input fails the GCM tag check (or the Base64 decoding) and throws.
		byte[] data = Base64.decode(value, Base64.NO_WRAP);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, mKey, new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
		return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
	}

}
