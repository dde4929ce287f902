/*
 * Checks that CryptoUtils.encryptByRSA takes a Base64 X.509-encoded RSA public key and returns
 * Base64 ciphertext that the matching private key decrypts, under RSA/ECB/PKCS1Padding, back to
 * the same UTF-8 text.
 */
package com.vallanor.impay.utils;

import static org.junit.Assert.assertEquals;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import javax.crypto.Cipher;

import org.junit.Test;

public class CryptoUtilsTest {

    @Test
    public void encryptByRSAWithTheServersPublicKey() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // getEncoded on an RSA public key gives its X.509 form, which is the string form
        // encryptByRSA is given here.
        String publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        String sealed = CryptoUtils.encryptByRSA("6222020000000000,2012,123", publicKey);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        assertEquals("6222020000000000,2012,123", new String(cipher.doFinal(Base64.getDecoder().decode(sealed)), "UTF-8"));
    }
}
