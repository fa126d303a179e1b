/*
 * Keeps one RSA key pair in the Android keystore under a fixed alias, and offers static
 * RSA/ECB/PKCS1 encrypt and decrypt helpers. The constructor loads the keystore. getPublicKey and
 * getPrivateKey read the stored entry, or on the first call create the pair through
 * generateKeyPair, which uses KeyGenParameterSpec on API 23 and later and KeyPairGeneratorSpec
 * before that. The cipher helpers and key generation log failures to SmartBeat and return null,
 * while keystore read failures become RuntimeException. toAesKey separately wraps a string's bytes
 * as an AES key spec.
 */
package jp.co.mellenex.example_browser;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.smrtbeat.SmartBeat;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

public final class KeystoreManager
{
	/**
	 * コンテキスト
	 */
	Context context;

	/**
	 * インスタンス
	 */
	static KeystoreManager instance;
	
	/**
	 * Bytes come from the platform default charset, so a 16-character ASCII string gives a 128-bit
	 * key; AES ciphers accept only 16-, 24- or 32-byte keys.
	 */
	public static SecretKey toAesKey(String str) {
		return new SecretKeySpec(str.getBytes(), "AES");
	}
	
	/**
	 * キーストア
	 */
	private KeyStore keyStore;

	/**
	 * コンストラクタ
	 *
	 */
	KeystoreManager(Context context) {
		// The context is needed only by KeyPairGeneratorSpec on releases before API 23.
		this.context = context;
		try {
			keyStore = KeyStore.getInstance("AndroidKeyStore");
			// The AndroidKeyStore must be loaded before any alias lookup. Any failure here makes
			// the constructor throw, so a built instance always holds a loaded keystore.
			keyStore.load(null);
		} catch (IOException e) {
			SmartBeat.log("AndroidKeystoreManager IOException");
			throw new RuntimeException("I/O Exception");
		} catch (GeneralSecurityException gse) {
			SmartBeat.log("AndroidKeystoreManager GeneralSecurityException");
			throw new RuntimeException("Security Exception");
		}
	}

	/**
	 * 秘密鍵でデータを復号化する。
	 *
	 * @param encryptedData	暗号化されたデータ
	 * @return 復号化したデータ
	 */
	public static byte[] decrypt(byte[] encryptedData, PrivateKey privateKey) {
		// Returns null instead of throwing when the key is unsuitable or the padding check fails,
		// so callers must test the result.
		byte[] result = null;

		Cipher cipher;
		try {
			// RSA秘密鍵で復号化
			cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding"); //$NON-NLS-1$
			cipher.init(Cipher.DECRYPT_MODE, privateKey);
			result = cipher.doFinal(encryptedData);
		} catch (GeneralSecurityException e) {
			SmartBeat.log("decrypt GeneralSecurityException Decryption failed.");
		}
		return result;
	}

	/**
	 * With PKCS#1 v1.5 padding the input may be at most the modulus size minus 11 bytes, for
	 * example 245 bytes for a 2048-bit key; longer input fails and yields null.
	 */
	public static byte[] encrypt(byte[] data, PublicKey publicKey) {
		byte[] result = null;

		Cipher cipher;
		try {
			cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding"); //$NON-NLS-1$
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			result = cipher.doFinal(data);
			
		} catch (GeneralSecurityException e) {
			SmartBeat.log("encrypt GeneralSecurityException Encryption failed.");
		}
		return result;
	}

	/**
	 * 鍵ペアを生成します。
	 *
	 * @return 鍵ペア
	 */
	private KeyPair generateKeyPair() {
		KeyPair kp = null;
		KeyPairGenerator kpg;
		
		try {
			kpg = KeyPairGenerator.getInstance("RSA","AndroidKeyStore"); //$NON-NLS-1$
			
			// On API 23 and later the key is allowed to both encrypt and decrypt with PKCS1
			// padding, matching the cipher helpers, and needs no user authentication.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder("citywars_alias", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
						.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
						.setUserAuthenticationRequired(false)
						.setBlockModes();
				kpg.initialize(builder.build());
			} else {
				// Older releases need a self-signed certificate, so the spec gets a subject, a
				// serial number and a validity window from now to 100 years later.
				Calendar start = Calendar.getInstance();
				Calendar end =  Calendar.getInstance();
				end.add(Calendar.YEAR, 100);

				KeyPairGeneratorSpec.Builder specBuilder = new KeyPairGeneratorSpec.Builder(context)
						.setAlias("citywars_alias")
						.setSubject(new X500Principal(String.format("CN=%s", "citywars_alias")))
						.setSerialNumber(BigInteger.valueOf(100000))
						.setStartDate(start.getTime())
						.setEndDate(end.getTime());
				kpg.initialize(specBuilder.build());
			}
		} catch (NoSuchAlgorithmException nsae) {
			SmartBeat.log("createKeyPair NoSuchAlgorithmException");
			// Each initialization failure is logged and returns null, which both getters treat as
			// having no key.
			return kp;
		} catch (NoSuchProviderException nspe) {
			SmartBeat.log("createKeyPair NoSuchProviderException");
			return kp;
		} catch (InvalidAlgorithmParameterException iape) {
			SmartBeat.log("createKeyPair InvalidAlgorithmParameterException");
			return kp;
		}

		if(kpg != null) {
			// Generating through the AndroidKeyStore provider also stores the pair under the
			// alias, so later getter calls take the containsAlias branch.
			kp = kpg.generateKeyPair();
		} else {
			SmartBeat.log("createKeyPair kpg is null");
		}

		return kp;
	}
	
	/**
	 * キーストアから公開鍵を取得する。未登録なら鍵ペアを生成する。
	 * @return 取得できなければNull返す
	 */
	public final PublicKey getPublicKey() {
		PublicKey publicKey = null;
		try {
			// An existing alias whose entry is not a PrivateKeyEntry is treated as fatal and
			// throws.
			if (keyStore.containsAlias("citywars_alias")) {
				// Get the private key
				KeyStore.Entry entry = keyStore.getEntry("citywars_alias", null);
				if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
					SmartBeat.log("Not an instance of a PrivateKeyEntry");
					throw new RuntimeException("Unable Private Key.");
				}
				KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) entry;
				// Get Public Key
				Certificate certificate = privateKeyEntry.getCertificate();
				// A missing certificate is logged and gives null rather than an exception.
				if (certificate == null) {
					SmartBeat.log("getPublicKey Certificate is null");
				} else {
					publicKey = certificate.getPublicKey();
				}
			} else {
				/*
				 * 初回のみキーペアの作成フロー
				 */
				KeyPair keyPair = generateKeyPair();

				// On the first call the new pair's public half is returned directly; a failed
				// generation silently gives null.
				if (keyPair != null) {
					publicKey = keyPair.getPublic();
				}
			}
		} catch (GeneralSecurityException e) {
			SmartBeat.log("getPublicKey GeneralSecurityException");
			throw new RuntimeException("Unable Public Key.");
		}
		return publicKey;
	}

	/**
	 * キーストアからAlias に紐づく秘密鍵を取得します。
	 * 未登録なら鍵ペアを生成します。
	 *
	 * @return 利用可能な秘密鍵を返します。取得できなければNullを返します。
	 */
	public final PrivateKey getPrivateKey() {
		PrivateKey privateKey = null;
		try {
			// Mirrors getPublicKey but returns the private key. Either getter creates the pair
			// when the alias is absent, so whichever runs first generates it.
			if (keyStore.containsAlias("citywars_alias")) {
				// Get the private key
				KeyStore.Entry entry = keyStore.getEntry("citywars_alias", null);
				if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
					SmartBeat.log("Not an instance of a PrivateKeyEntry");
					throw new RuntimeException("Unable Private Key.");
				}
				KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) entry;
				privateKey = privateKeyEntry.getPrivateKey();
			} else {
				/*
				 * 初回のみキーペアの作成フロー
				 */
				KeyPair keyPair = generateKeyPair();

				if (keyPair != null) {
					privateKey = keyPair.getPrivate();
				} else {
					SmartBeat.log("getPrivateKey generate_key_pair is null");
				}
			}
		} catch (GeneralSecurityException e) {
			SmartBeat.log("getPrivateKey GeneralSecurityException");
			throw new RuntimeException("Unable Private Key.");
		}
		return privateKey;
	}
}
