/*
 * Registers only the KeyStore service for type Luna. Every read call on the store returns null,
 * false or 0 when the PKCS12 call throws, including before engineLoad has set store. Every write
 * call throws UnsupportedOperationException.
 */
package com.safenetinc.luna.provider;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Enumeration;

/**
 * Plain stand-in for the SafeNet Luna HSM's JCE provider (the HSM cannot be had here). It serves
 * KeyStore type "Luna" from the PKCS12 file named by the system property luna.keystore, opened
 * with the HSM password; the load stream (the slot setting) is ignored.
 */
public class LunaProvider extends Provider {

	private static final long serialVersionUID = 1L;

	public LunaProvider() {
		super("LunaProvider", "1.0", "Stand-in for the Luna HSM provider");
		put("KeyStore.Luna", LunaKeyStore.class.getName());
	}

	/**
	 * The "Luna" keystore: every call is handed to the PKCS12 store read at load.
	 */
	public static class LunaKeyStore extends KeyStoreSpi {

		private KeyStore store;

		public void engineLoad(InputStream slot, char[] password)
				throws IOException, NoSuchAlgorithmException, CertificateException {
			try (InputStream in = new FileInputStream(System.getProperty("luna.keystore"))) {
				store = KeyStore.getInstance("PKCS12");
				store.load(in, password);
			} catch (java.security.KeyStoreException e) {
				throw new IOException(e);
			}
		}

		public Key engineGetKey(String alias, char[] password) {
			try {
				return store.getKey(alias, password);
			} catch (Exception e) {
				return null;
			}
		}

		public Certificate[] engineGetCertificateChain(String alias) {
			try {
				return store.getCertificateChain(alias);
			} catch (Exception e) {
				return null;
			}
		}

		public Certificate engineGetCertificate(String alias) {
			try {
				return store.getCertificate(alias);
			} catch (Exception e) {
				return null;
			}
		}

		public Date engineGetCreationDate(String alias) {
			try {
				return store.getCreationDate(alias);
			} catch (Exception e) {
				return null;
			}
		}

		public Enumeration<String> engineAliases() {
			try {
				return store.aliases();
			} catch (Exception e) {
				return null;
			}
		}

		public boolean engineContainsAlias(String alias) {
			try {
				return store.containsAlias(alias);
			} catch (Exception e) {
				return false;
			}
		}

		public int engineSize() {
			try {
				return store.size();
			} catch (Exception e) {
				return 0;
			}
		}

		public boolean engineIsKeyEntry(String alias) {
			try {
				return store.isKeyEntry(alias);
			} catch (Exception e) {
				return false;
			}
		}

		public boolean engineIsCertificateEntry(String alias) {
			try {
				return store.isCertificateEntry(alias);
			} catch (Exception e) {
				return false;
			}
		}

		public String engineGetCertificateAlias(Certificate cert) {
			try {
				return store.getCertificateAlias(cert);
			} catch (Exception e) {
				return null;
			}
		}

		public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
			throw new UnsupportedOperationException("read-only stand-in");
		}

		public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
			throw new UnsupportedOperationException("read-only stand-in");
		}

		public void engineSetCertificateEntry(String alias, Certificate cert) {
			throw new UnsupportedOperationException("read-only stand-in");
		}

		public void engineDeleteEntry(String alias) {
			throw new UnsupportedOperationException("read-only stand-in");
		}

		public void engineStore(OutputStream stream, char[] password) {
			throw new UnsupportedOperationException("read-only stand-in");
		}
	}
}
