package com.vallanor.impay.utils;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import android.util.Base64;

/**
 * The trans-log number that numbers each request to the server, and the RSA encryption of card
 * data for the server.
 */
public class CryptoUtils {
	private static CryptoUtils instance;
	private long transLogNo = 0;

	public static synchronized CryptoUtils getInstance() {
		if (instance == null) {
			instance = new CryptoUtils();
		}
		return instance;
	}

	/** The number of the last request, six digits at least. */
	public synchronized String getTransLogNo() {
		return String.format("%06d", transLogNo);
	}

	public synchronized void setTransLogNo(long transLogNo) {
		this.transLogNo = transLogNo;
	}

	/** Encrypts data with the X.509 public key given in Base64; the result is Base64. */
	public static String encryptByRSA(String data, String publicKey) throws Exception {
		PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
				new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
