/*
 * Lists and picks signing certificates from a PKCS#12 file, a PKCS#11 token or a SafeNet Luna HSM
 * keystore. loadCertificates opens the store into the static keyStore. A file store is read
 * directly; token and HSM stores go through loadKeyStore, which installs a provider. It then walks
 * the aliases, drops expired and ineligible key entries, and records the rest as Article entries
 * in certificateInfos. selectCertificate shows that list in a dialog for the user to pick from,
 * while selectConfiguredCertificate matches the alias held in a SignerConfig instead. Eligibility
 * depends on the LicenseValidator category, which can require a chain built from issuer
 * certificates in the user's certs folder.
 */
package com.tcs.pdfsigner.signer;

import com.safenetinc.luna.provider.LunaProvider;
import com.tcs.pdfsigner.utils.CertificateChainBuilder;
import com.tcs.pdfsigner.utils.PasswordDialog;
import com.tcs.pdfsigner.utils.SignerConfig;
import com.tcs.pdfsignerapi.PDFSigningAPI;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.security.AuthProvider;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.ProviderException;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import unnamed.Article;
import unnamed.LicenseValidator;
import unnamed.LogDispatcher;
import unnamed.SigningException;

public class CertificateSelector
{

	/**
	 * Store location handed to loadCertificates by both selection methods: the store file for
	 * PKCS12, and the PKCS#11 configuration file for a token when no SignerConfig supplies one.
	 */
	private String keyStorePath = null;
	/**
	 * Last error text set by loadIssuerCertificates; each failure there overwrites it.
	 */
	private String errorMessage = null;
	private String statusMessage = null;
	/**
	 * Replaced by a new list on each listing pass of loadCertificates and read by both selection
	 * methods; a call with andSign set leaves the previous list in place.
	 */
	private List certificateInfos = null;
	/**
	 * Only written through setSelectedCertificate, after a dialog pick or an alias match.
	 */
	private Article selectedCertificate = null;
	/**
	 * Gets every key-entry certificate seen in any listing, added before its null and eligibility
	 * checks; nothing shown clears it, so it grows across calls on the same instance.
	 */
	private List allCertificates = new ArrayList();

	String javaVendor = System.getProperty("java.vendor");

	String tokenLabel = null;

	private String statusDetail = null;
	Provider provider = null;
	/**
	 * Static, so a token or HSM store loaded by one instance is reused by every other instance
	 * until a file store replaces it.
	 */
	static KeyStore keyStore = null;
	/**
	 * Set by a successful loadKeyStore and reset when a file store replaces keyStore.
	 */
	static boolean keyStoreLoaded = false;
	boolean initialized = false;
	PasswordDialog passwordDialog = null;
	/**
	 * The LogDispatcher target of the listing messages. Static and rewritten by every
	 * loadCertificates call: TARGET_LOGGER in foreground, TARGET_BOTH otherwise. The same value is
	 * passed to handleProviderError.
	 */
	static int logTarget;
	/**
	 * Error text of the most recent failure in loadCertificates; successful calls do not clear it.
	 */
	String lastMessage = null;

	private static Logger logger = Logger.getLogger(CertificateSelector.class);

	/**
	 * Returns true only when the store loads, at least one certificate is listed, and the user
	 * picks an entry that has an issuer DN and a serial. A null SignerConfig is passed, so a token
	 * takes its configuration path from keyStorePath and is listed in full.
	 */
	public boolean selectCertificate(boolean usePKCS11, String password)
	{
		CertificateSelectionDialog dialog = null;
		rememberPassword(null);

		String keyStoreType = "PKCS11";
		if (!usePKCS11)
		{
			keyStoreType = "PKCS12";
		}
		// foreground is false, so errors go to both logger and dialog, and a token PIN is asked
		// for by the PasswordDialog inside loadKeyStore rather than taken from password. andSign
		// is false, so the listing runs.
		if (loadCertificates(keyStoreType, getKeyStorePath(), password, false, false, null) != SignerConstants.RESULT_OK)
		{
			return (false);
		}

		// Key entries were read but every one was filtered out. For example, a token with two key
		// entries that both fail the filters leaves allCertificates at 2 and certificateInfos at
		// 0, giving the license message whichever filter (expiry or eligibility) dropped them.
		if (usePKCS11 && allCertificates.size() > 0 && certificateInfos.size() == 0)
		{
			LogDispatcher.log(logger, "License Validation failed on Certificate Type",
					Level.ERROR, LogDispatcher.TARGET_BOTH);
			return false;
		}
		// For a PKCS12 store an empty list returns false without a message from this method.
		if (certificateInfos.size() <= 0)
		{

			if (usePKCS11)
			{

				LogDispatcher.log(logger, "There are no certificates in the Token.",
						Level.ERROR, LogDispatcher.TARGET_BOTH);
			}
			return false;
		}

		// The dialog gets a new JFrame as its owner and is passed this selector; its selection is
		// read straight after construction.
		dialog = new CertificateSelectionDialog(new JFrame(),
				certificateInfos, this);
		Article selectedCertificate = dialog
				.getSelectedCertificate();
		// Disposing the frame also disposes the dialog it owns.
		dialog.getOwner().dispose();

		// The cancelled flag is still readable after the owner, and with it the dialog, has been
		// disposed.
		if (dialog.cancelled)
		{
			LogDispatcher.log(logger, "User has not selected the certificate",
					Level.ERROR, LogDispatcher.TARGET_BOTH);
			return (false);
		}
		// A usable choice needs a non-empty issuer DN and hex serial, both
		// filled in by loadCertificates.
		if (selectedCertificate == null
				|| selectedCertificate.getIssuerName() == null
				|| selectedCertificate.getIssuerName().length() == 0
				|| selectedCertificate.getSerialNumber() == null
				|| selectedCertificate.getSerialNumber().length() == 0)
		{
			LogDispatcher.log(logger, "User has not selected the certificate",
					Level.ERROR, LogDispatcher.TARGET_DIALOG);
			return (false);
		}
		setSelectedCertificate(selectedCertificate);
		dialog.dispose();
		return (true);

	}

	private void setSelectedCertificate(Article certificateInfo)
	{

		selectedCertificate = certificateInfo;
	}

	public Article getSelectedCertificate()
	{

		return (selectedCertificate);
	}

	/**
	 * Returns RESULT_OK on success and RESULT_ERROR on failure, with lastMessage holding the last
	 * error text. On success certificateInfos holds one Article per eligible certificate, with its
	 * alias, issuer DN, hex serial, subject DN and notAfter date.
	 */
	public int loadCertificates(String keyStoreType, String keyStorePath,
			String password, boolean foreground, boolean andSign,
			SignerConfig signerConfig)
	{

		// Only the IOException handler sets retry, for a wrong token PIN outside foreground mode;
		// retryCount caps the passes.
		boolean retry = true;
		int retryCount = 0;
		X509Certificate certificate = null;

		// logTarget is static, so this choice also governs handleTokenError when loadKeyStore is
		// reached from this call.
		if (foreground)
		{
			logTarget = LogDispatcher.TARGET_LOGGER;
		}
		else
		{
			logTarget = LogDispatcher.TARGET_BOTH;
		}

		// Each pass clears retry first, so the loop repeats only when a handler sets it again and
		// uses continue.
		do
		{

			retry = false;
			try
			{

				X509Certificate[] certificateChain = null;
				String pfxPath = null;

				// Token types need the PKCS#11 configuration file named by signerConfig, or by
				// keyStorePath without one. HSMSafeNet skips this check and passes a null path on.
				if (keyStoreType.equalsIgnoreCase("PKCS11"))
				{
					// A SignerConfig's path wins over keyStorePath; with no SignerConfig and a
					// null keyStorePath, new File throws and the general handler returns
					// RESULT_ERROR.
					pfxPath = signerConfig != null ? signerConfig.getPfxPath() : keyStorePath;

					File pfxFile = new File(pfxPath);
					if (!pfxFile.exists())
					{
						LogDispatcher
								.log(
										logger,
										"PKCS11 configuration file is not present.",
										Level.ERROR,
										LogDispatcher.TARGET_LOGGER);
						return SignerConstants.RESULT_ERROR;
					}
				}

				// File stores are opened again on every call and replace the shared keyStore.
				// Token and HSM stores are loaded again only after a file store replaced them.
				if (!(keyStoreType.equalsIgnoreCase("PKCS11") || keyStoreType
						.equalsIgnoreCase("HSMSafeNet")))
				{

					// Clearing keyStoreLoaded makes the next token or HSM call install its
					// provider and load again instead of reusing this file store.
					keyStore = KeyStore.getInstance(keyStoreType);
					keyStoreLoaded = false;
					FileInputStream fis = new FileInputStream(keyStorePath);
					try
					{
						rememberPassword(password);
						// A null password throws here and ends in the general handler with
						// RESULT_ERROR.
						keyStore.load(fis, password.toCharArray());
					}
					finally
					{
						fis.close();
					}
				}

				else
				{

					// When a token or HSM store is already loaded, the password argument is
					// ignored and no PIN dialog is shown.
					if (keyStoreLoaded)
					{
						LogDispatcher.log(logger,
								"KeyStore is already Loaded.", Level.DEBUG,
								LogDispatcher.TARGET_LOGGER);
					}
					else
					{

						if (!loadKeyStore(keyStoreType, pfxPath, password,
								foreground, andSign))
						{
							LogDispatcher.log(logger,
									"Unable to load KeyStore.", Level.ERROR,
									LogDispatcher.TARGET_LOGGER);
							return SignerConstants.RESULT_ERROR;
						}
						else
						{
							LogDispatcher.log(logger,
									"KeyStore is loaded Successfully.",
									Level.INFO, LogDispatcher.TARGET_LOGGER);
						}
					}
				}

				// In a do-while, continue jumps to the loop test; retry is false here, so the
				// method returns RESULT_OK after loading without listing or touching
				// certificateInfos.
				if (andSign)
				{
					continue;
				}

				// This enumeration is consumed by whichever listing branch runs below.
				Enumeration e = keyStore.aliases();

				// File store: every eligible key entry is listed, with no SignerConfig matching.
				if (!(keyStoreType.equalsIgnoreCase("PKCS11") || keyStoreType
						.equalsIgnoreCase("HSMSafeNet")))
				{

					certificateInfos = new ArrayList();

					while (e.hasMoreElements())
					{

						Article certificateInfo = new Article();

						String alias = (String) e.nextElement();

						// Only entries holding a private key are listed; trusted-certificate
						// entries are skipped.
						if (keyStore.isKeyEntry(alias))
						{

							certificate = (X509Certificate) keyStore.getCertificate(alias);
							allCertificates.add(certificate);

							certificateChain = null;

							// The issuer certificates are read from disk again for each key entry.
							Certificate[] issuerCerts = loadIssuerCertificates();

							if (certificate != null)
							{
								if (!LicenseValidator.getLicenseCategory().equals("I"))
								{
									if (LicenseValidator.getLicenseCategory().equals("T")
											|| LicenseValidator.getLicenseCategory().equals("D"))
									{
										certificateChain = CertificateChainBuilder
												.buildChain(certificate,
														issuerCerts);
									}
								}

								// The validity test runs before the eligibility test. An expired
								// key entry is logged and skipped, and the listing goes on.
								if (isExpired(certificate))
								{
									// Only the PKCS12 store gets the demo message, sent to
									// logTarget; isExpired has already logged the subject.
									if (keyStoreType.equals("PKCS12"))
									{
										LogDispatcher.log(logger,
												"Demo Certificate is expired or not yet valid.",
												Level.ERROR, logTarget);
									}
									continue;
								}
								if (!isCertificateEligible(certificate,
										certificateChain, "Signing",
										keyStoreType))
								{

									continue;
								}
								certificateInfo.setAlias(alias);
								certificateInfo.setIssuerName(certificate
										.getIssuerDN().toString());
								// The serial is stored as lowercase hex without leading zeros, so
								// serial 255 becomes "ff" and serial 4096 becomes "1000".
								certificateInfo.setSerialNumber(certificate
										.getSerialNumber().toString(16));
								certificateInfo.setSubjectName(certificate
										.getSubjectDN().toString());
								certificateInfo.setExpirationDate(certificate
										.getNotAfter());
								certificateInfos.add(certificateInfo);
							}
							else
							{
								LogDispatcher.log(logger,
										"certificate is Null", Level.ERROR,
										LogDispatcher.TARGET_LOGGER);

							}
						}
					}
				}

				else
				{

					// Counts every alias, key entries or not, from a fresh enumeration, so e is
					// still unread.
					int aliasCount = Collections.list(keyStore.aliases()).size();

					certificateInfos = new ArrayList();

					// With at most one alias there is nothing to choose between, and without a
					// configuration nothing to choose by, so every eligible key entry is listed, as
					// for a file store.
					if (aliasCount <= 1 || signerConfig == null)
					{

						while (e.hasMoreElements())
						{

							Article certificateInfo = new Article();

							String alias = (String) e.nextElement();

							if (keyStore.isKeyEntry(alias))
							{

								certificate = (X509Certificate) keyStore.getCertificate(alias);
								allCertificates.add(certificate);

								certificateChain = null;

								Certificate[] issuerCerts = loadIssuerCertificates();

								if (certificate != null)
								{
									if (!LicenseValidator.getLicenseCategory().equals("I"))
									{
										if (LicenseValidator.getLicenseCategory().equals("T")
												|| LicenseValidator.getLicenseCategory().equals("D"))
										{
											certificateChain = CertificateChainBuilder
													.buildChain(certificate,
															issuerCerts);
										}
									}

									// An expired entry is skipped silently here apart from the log
									// line written by isExpired.
									if (isExpired(certificate))
									{
										continue;
									}
									if (!isCertificateEligible(certificate,
											certificateChain, "Signing",
											keyStoreType))
									{

										continue;
									}
									certificateInfo.setAlias(alias);
									certificateInfo.setIssuerName(certificate
											.getIssuerDN().toString());
									certificateInfo.setSerialNumber(certificate
											.getSerialNumber().toString(16));
									certificateInfo.setSubjectName(certificate
											.getSubjectDN().toString());
									certificateInfo.setExpirationDate(certificate
											.getNotAfter());
									certificateInfos.add(certificateInfo);
								}
								else
								{
									LogDispatcher.log(logger,
											"certificate is Null",
											Level.ERROR,
											LogDispatcher.TARGET_LOGGER);

								}
							}
						}
					}
					else
					{
						// The issuer DN must be configured, and it is rewritten in place through
						// PDFSigningAPI.convertToValidFormat, so the caller's SignerConfig keeps
						// the converted value.
						if (signerConfig.getStoreName() != null
								&& signerConfig.getStoreName().trim()
										.length() > 0)
						{
							signerConfig
									.setStoreName(PDFSigningAPI
											.convertToValidFormat(
													signerConfig
															.getStoreName(),
													2));
							// Both the issuer DN and the serial are needed; a blank or
							// whitespace-only value fails the call with RESULT_ERROR.
							if (signerConfig.getCertSerial() != null
									&& signerConfig.getCertSerial().trim()
											.length() > 0)
							{
								// The scan stops at the first match that passes eligibility; a
								// match that fails eligibility moves on to the next alias.
								// Configured serial "FF" matches a certificate with serial 255
								// ("ff"), but "00FF" does not, since the comparison is on the
								// exact hex text, case ignored.
								while (e.hasMoreElements())
								{

									Article certificateInfo = new Article();

									String alias = (String) e.nextElement();

									// HSM entries are taken without the isKeyEntry test applied to
									// token entries.
									if (keyStoreType
											.equalsIgnoreCase("HSMSafeNet"))
									{

										certificate = (X509Certificate) keyStore.getCertificate(alias);
										allCertificates.add(certificate);

										certificateChain = null;

										Certificate[] issuerCerts = loadIssuerCertificates();

										if (certificate != null)
										{
											if (certificate
													.getSerialNumber()
													.toString(16)
													.equalsIgnoreCase(
															signerConfig
																	.getCertSerial())
													&& certificate
															.getIssuerDN()
															.toString()
															.equalsIgnoreCase(
																	signerConfig
																			.getStoreName()))
											{
												if (!LicenseValidator.getLicenseCategory()
														.equals("I"))
												{
													if (LicenseValidator.getLicenseCategory()
															.equals("T")
															|| LicenseValidator.getLicenseCategory()
																	.equals(
																			"D"))
													{
														certificateChain = CertificateChainBuilder
																.buildChain(
																		certificate,
																		issuerCerts);
													}
												}

												// This throwing check ends the whole scan on an
												// out-of-date match, even when a later alias might
												// also match.
												certificate
														.checkValidity();
												if (isCertificateEligible(
														certificate,
														certificateChain,
														"Signing",
														keyStoreType))
												{
													certificateInfo
															.setAlias(alias);
													certificateInfo
															.setIssuerName(certificate
																	.getIssuerDN()
																	.toString());
													certificateInfo
															.setSerialNumber(certificate
																	.getSerialNumber()
																	.toString(
																			16));
													certificateInfo
															.setSubjectName(certificate
																	.getSubjectDN()
																	.toString());
													certificateInfo
															.setExpirationDate(certificate
																	.getNotAfter());
													certificateInfos
															.add(certificateInfo);
													break;

												}
												else
												{
													continue;
												}
											}
										}
										else
										{
											LogDispatcher
													.log(
															logger,
															"certificate is Null",
															Level.ERROR,
															LogDispatcher.TARGET_LOGGER);

										}
									}

									else if (keyStore.isKeyEntry(alias))
									{

										certificate = (X509Certificate) keyStore.getCertificate(alias);
										allCertificates.add(certificate);

										certificateChain = null;

										Certificate[] issuerCerts = loadIssuerCertificates();

										if (certificate != null)
										{
											if (certificate
													.getSerialNumber()
													.toString(16)
													.equalsIgnoreCase(
															signerConfig
																	.getCertSerial())
													&& certificate
															.getIssuerDN()
															.toString()
															.equalsIgnoreCase(
																	signerConfig
																			.getStoreName()))
											{
												if (!LicenseValidator.getLicenseCategory()
														.equals("I"))
												{
													if (LicenseValidator.getLicenseCategory()
															.equals("T")
															|| LicenseValidator.getLicenseCategory()
																	.equals(
																			"D"))
													{
														certificateChain = CertificateChainBuilder
																.buildChain(
																		certificate,
																		issuerCerts);
													}
												}

												certificate
														.checkValidity();
												if (isCertificateEligible(
														certificate,
														certificateChain,
														"Signing",
														keyStoreType))
												{
													certificateInfo
															.setAlias(alias);
													certificateInfo
															.setIssuerName(certificate
																	.getIssuerDN()
																	.toString());
													certificateInfo
															.setSerialNumber(certificate
																	.getSerialNumber()
																	.toString(
																			16));
													certificateInfo
															.setSubjectName(certificate
																	.getSubjectDN()
																	.toString());
													certificateInfo
															.setExpirationDate(certificate
																	.getNotAfter());
													certificateInfos
															.add(certificateInfo);
													break;

												}
												else
												{
													continue;
												}
											}
										}
										else
										{
											LogDispatcher
													.log(logger,
															"certificate is Null",
															Level.ERROR,
															LogDispatcher.TARGET_LOGGER);

										}
									}
								}
							}
							else
							{
								// A store name without a serial fails before any alias is
								// examined.
								lastMessage = "No serial number specified for the signer certificate";
								LogDispatcher.log(logger, lastMessage,
										Level.ERROR,
										LogDispatcher.TARGET_LOGGER);
								return SignerConstants.RESULT_ERROR;
							}

						}
						else
						{
							lastMessage = "No issuer DN specified for the signer certificate.";
							LogDispatcher.log(logger, lastMessage,
									Level.ERROR,
									LogDispatcher.TARGET_LOGGER);
							return SignerConstants.RESULT_ERROR;
						}
					}
				}
			}
			catch (CertificateExpiredException ex)
			{

				// Reached when the configured token or HSM certificate is expired (a listing skips
				// its expired entries). This handler does not return, and retry is false, so the
				// loop exits and the method returns 0 with no entry listed. A not-yet-valid
				// certificate reaches the CertificateException handler instead and returns -1.
				// certificate holds the entry whose checkValidity threw.
				lastMessage = new StringBuilder().append(
						"Certificate ").append(certificate.getSubjectDN())
						.append(" is expired or not yet valid.").toString();
				LogDispatcher.log(logger, lastMessage, Level.ERROR,
						LogDispatcher.TARGET_LOGGER);
				if (keyStoreType.equals("PKCS12"))
				{
					lastMessage = "Demo Certificate is expired or not yet valid.";
					LogDispatcher.log(logger, lastMessage, Level.ERROR,
							logTarget);
				}
			}
			catch (KeyStoreException ex)
			{

				String exMsg = ex.getMessage();
				if (exMsg != null && exMsg.equals("PKCS11 not found"))
				{
					lastMessage = "Check if the PKCS11 Token is inserted properly in the specified slot.";
					LogDispatcher.log(logger, lastMessage, Level.ERROR,
							logTarget);
				}
				else
				{
					lastMessage = new StringBuilder().append(
							"Listing of the certificates failed - ").append(
							exMsg).toString();
					LogDispatcher.log(logger, lastMessage, Level.ERROR,
							logTarget);
				}
				return SignerConstants.RESULT_ERROR;
			}
			catch (IOException ex)
			{

				// Walks the cause chain of a non-PKCS12 failure looking for PIN texts. A locked
				// PIN returns at once. A wrong PIN, or the outer PKCS#12 decrypt message, stops
				// the walk and asks for a retry only for PKCS11. After the walk, lastMessage is
				// replaced by the generic token text in every case.
				if (!keyStoreType.equals("PKCS12"))
				{
					Throwable cause = ex.getCause();
					String exMsg = null;

					while (cause != null)
					{
						exMsg = cause.getMessage();
						if (exMsg == null)
						{
							lastMessage = new StringBuilder().append(
									"Failed to access the Token - ").append(
									ex.getMessage()).toString();
							LogDispatcher.log(logger, lastMessage, Level.ERROR,
									logTarget);
						}
						else
						{
							if ((exMsg.indexOf("CKR_PIN_LOCKED")) >= 0)
							{
								lastMessage = "Token Password is Locked. Please check the token.";
								LogDispatcher.log(logger, lastMessage,
										Level.ERROR, logTarget);
								return SignerConstants.RESULT_ERROR;
							}
							else if ((exMsg.indexOf("CKR_PIN_INCORRECT")) >= 0
									|| (ex.getMessage().indexOf(
											"failed to decrypt safe contents entry")) >= 0)
							{
								if (keyStoreType.equals("PKCS11"))
								{
									retryCount++;
									retry = true;
									lastMessage = "Check the Token password";
								}
								else
								{
									lastMessage = "Check the Certificate password";
								}
								// In foreground a wrong password fails the call at once without
								// retry.
								if (foreground)
								{
									LogDispatcher.log(logger, lastMessage,
											Level.ERROR,
											LogDispatcher.TARGET_LOGGER);
									return SignerConstants.RESULT_ERROR;
								}
								else
								{
									LogDispatcher.log(logger, lastMessage,
											Level.ERROR,
											LogDispatcher.TARGET_BOTH);
								}
								break;
							}
						}
						cause = cause.getCause();
					}
					lastMessage = new StringBuilder().append(
							"Failed to access the Token - ").append(
							ex.getMessage()).toString();
					LogDispatcher.log(logger, lastMessage, Level.ERROR,
							logTarget);
				}
				else
				{
					// A PKCS12 I/O failure reports the password hint and, with retry false,
					// returns RESULT_ERROR.
					lastMessage = new StringBuilder().append(
							"Failed to access the PFX - ").append(
							ex.getMessage()).toString();
					LogDispatcher.log(logger, lastMessage, Level.ERROR,
							logTarget);
					lastMessage = "Check the Certificate password";
					LogDispatcher.log(logger, lastMessage, Level.ERROR,
							logTarget);
				}
				// For a PKCS11 wrong PIN outside foreground, passes one and two retry and pass
				// three returns RESULT_ERROR (retryCount 1, 2, then 3). The password is blanked
				// before the next pass.
				if (retry && (retryCount < 3))
				{
					password = "";
					continue;
				}
				else
				{
					return SignerConstants.RESULT_ERROR;
				}
			}
			catch (NoSuchAlgorithmException ex)
			{

				lastMessage = new StringBuilder().append(
						"Listing of the certificates failed - ").append(
						ex.getMessage()).toString();
				LogDispatcher.log(logger, lastMessage, Level.ERROR, logTarget);
				return SignerConstants.RESULT_ERROR;
			}
			catch (CertificateException ex)
			{

				lastMessage = new StringBuilder().append(
						"Listing of the certificates failed - ").append(
						ex.getMessage()).toString();
				LogDispatcher.log(logger, lastMessage, Level.ERROR, logTarget);
				return SignerConstants.RESULT_ERROR;
			}
			catch (ProviderException pe)
			{

				// handleProviderError's result is ignored; this handler always returns
				// RESULT_ERROR.
				handleProviderError(pe, logTarget);
				return SignerConstants.RESULT_ERROR;
			}
			catch (Exception ex)
			{

				// Other exceptions, such as SigningException from isCertificateEligible or a
				// null-pointer from a missing argument, are also run through the provider
				// cause-chain messages.
				ex.printStackTrace();
				lastMessage = new StringBuilder().append(
						"Listing of the certificates failed - ").append(
						ex.getMessage()).toString();
				LogDispatcher.log(logger, lastMessage, Level.ERROR, logTarget);
				handleProviderError(ex, logTarget);
				return SignerConstants.RESULT_ERROR;
			}
		} while (retry);

		// Reached after a full listing, after an andSign load, or after an expired configured
		// certificate; in the configured-match branch, no match leaves certificateInfos empty.
		return SignerConstants.RESULT_OK;
	}

	/**
	 * Logs and returns true when certificate has expired, so that a listing can skip it. A
	 * certificate that is not yet valid still throws.
	 */
	private static boolean isExpired(X509Certificate certificate)
			throws CertificateException
	{
		try
		{
			// A not-yet-valid certificate throws CertificateNotYetValidException, which is a
			// CertificateException and so propagates to the caller.
			certificate.checkValidity();
			return false;
		}
		catch (CertificateExpiredException ex)
		{
			LogDispatcher.log(logger, new StringBuilder().append("Certificate ")
					.append(certificate.getSubjectDN())
					.append(" is expired or not yet valid.").toString(), Level.ERROR, LogDispatcher.TARGET_LOGGER);
			return true;
		}
	}

	/**
	 * Logs the most specific text found in the cause chain of ex and always returns -1. The two
	 * logTarget branches differ only in the last argument of some log calls. A wrong PIN opens a
	 * modal message box for each matching cause, and the walk then continues.
	 */
	private static int handleTokenError(Exception ex, int logTarget)
	{

		String exMsg = null;
		Throwable cause = ex.getCause();

		if (logTarget == LogDispatcher.TARGET_LOGGER)
		{
			while (cause != null)
			{
				exMsg = cause.getMessage();
				if (exMsg == null)
				{
					exMsg = new StringBuilder().append(
							"Failed to access the Token - ").append(
							ex.getMessage()).toString();
					LogDispatcher.log(logger, exMsg, Level.ERROR,
							LogDispatcher.TARGET_LOGGER);
				}
				else
				{
					// The token-missing text is checked before the PIN texts, and each matching
					// cause returns at once except a wrong PIN.
					if ((exMsg.indexOf("PKCS11 not found")) >= 0)
					{
						LogDispatcher
								.log(
										logger,
										"Check if Token is properly inserted and if token is inserted in the slot number as specified.",
										Level.ERROR, LogDispatcher.TARGET_LOGGER);
						return SignerConstants.RESULT_ERROR;
					}
					else if ((exMsg.indexOf("CKR_PIN_LOCKED")) >= 0)
					{
						LogDispatcher.log(logger,
								"Token Password is Locked. Please check the token.",
								Level.ERROR, LogDispatcher.TARGET_LOGGER);
						return SignerConstants.RESULT_ERROR;
					}
					else if ((exMsg.indexOf("CKR_PIN_INCORRECT")) >= 0)
					{
						JOptionPane.showMessageDialog(null,
								"Enter The Right Password, "
										+ "Token Gets Locked After 3 invalid Entries");
					}
					else
					{
						exMsg = new StringBuilder().append(
								"Failed to access the Token - ").append(exMsg)
								.toString();
						LogDispatcher.log(logger, exMsg, Level.ERROR,
								LogDispatcher.TARGET_LOGGER);
					}
				}
				cause = cause.getCause();
			}

			// After the walk the outer message is compared exactly, not as a substring; a null
			// outer message throws here.
			if (ex.getMessage().equals("PKCS11 not found"))
			{
				LogDispatcher
						.log(
								logger,
								"Check if Token is properly inserted and if token is inserted in the slot number as specified.",
								Level.ERROR, LogDispatcher.TARGET_LOGGER);
				return SignerConstants.RESULT_ERROR;
			}
			else
			{
				exMsg = new StringBuilder().append(
						"Failed to access the Token - ").append(ex.getMessage())
						.toString();
				LogDispatcher.log(logger, exMsg, Level.ERROR,
						LogDispatcher.TARGET_LOGGER);
				return SignerConstants.RESULT_ERROR;
			}

		}
		else
		{
			// The same walk as above; only the token-missing and PIN-locked hints also go to the
			// dialog.
			while (cause != null)
			{
				exMsg = cause.getMessage();
				if (exMsg == null)
				{
					exMsg = new StringBuilder().append(
							"Failed to access the Token - ").append(
							ex.getMessage()).toString();
					LogDispatcher.log(logger, exMsg, Level.ERROR,
							LogDispatcher.TARGET_LOGGER);
				}
				else
				{
					if ((exMsg.indexOf("PKCS11 not found")) >= 0)
					{
						LogDispatcher
								.log(
										logger,
										"Check if Token is properly inserted and if token is inserted in the slot number as specified.",
										Level.ERROR, LogDispatcher.TARGET_BOTH);
						return SignerConstants.RESULT_ERROR;
					}
					else if ((exMsg.indexOf("CKR_PIN_LOCKED")) >= 0)
					{
						LogDispatcher.log(logger,
								"Token Password is Locked. Please check the token.",
								Level.ERROR, LogDispatcher.TARGET_BOTH);
						return SignerConstants.RESULT_ERROR;
					}
					else if ((exMsg.indexOf("CKR_PIN_INCORRECT")) >= 0)
					{
						JOptionPane.showMessageDialog(null,
								"Enter The Right Password, "
										+ "Token Gets Locked After 3 invalid Entries");
					}
					else
					{
						exMsg = new StringBuilder().append(
								"Failed to access the Token - ").append(exMsg)
								.toString();
						LogDispatcher.log(logger, exMsg, Level.ERROR,
								LogDispatcher.TARGET_LOGGER);
					}
				}
				cause = cause.getCause();
			}

			if (ex.getMessage().equals("PKCS11 not found"))
			{
				LogDispatcher
						.log(
								logger,
								"Check if Token is properly inserted and if token is inserted in the slot number as specified.",
								Level.ERROR, LogDispatcher.TARGET_BOTH);
				return SignerConstants.RESULT_ERROR;
			}
			else
			{
				exMsg = new StringBuilder().append(
						"Failed to access the Token - ").append(ex.getMessage())
						.toString();
				LogDispatcher.log(logger, exMsg, Level.ERROR,
						LogDispatcher.TARGET_LOGGER);
				return SignerConstants.RESULT_ERROR;
			}
		}

	}

	/**
	 * Logs the most specific provider or token text found in the cause chain of ex and returns
	 * RESULT_ERROR on every path. Substrings are tested in a fixed order: library-loading texts,
	 * token not recognized, invalid slot, locked PIN, bad arguments; the first hit returns. Causes
	 * that match nothing are logged generically and the walk goes on. With no hit, two generic
	 * lines are logged after the walk.
	 */
	private int handleProviderError(Exception ex, int logTarget)
	{

		String exMsg = null;
		Throwable cause = ex.getCause();

		if (logTarget == LogDispatcher.TARGET_LOGGER)
		{
			while (cause != null)
			{
				exMsg = cause.getMessage();
				if (exMsg == null)
				{
					exMsg = new StringBuilder().append(
							"Failed to access the Token - ").append(
							ex.getMessage()).toString();
					LogDispatcher.log(logger, exMsg, Level.ERROR,
							LogDispatcher.TARGET_LOGGER);
				}
				else
				{

					// The library-loading texts are matched as substrings of the cause message and
					// reported as an invalid PKCS#11 library.
					if ((exMsg.indexOf("The specified procedure could not be found.")) >= 0
							|| (exMsg.indexOf("%1 is not a valid Win32 application.")) >= 0)
					{
						LogDispatcher.log(logger,
								"Please verify if the Token DLL is a valid PKCS11 interface.",
								Level.ERROR, LogDispatcher.TARGET_LOGGER);
						return SignerConstants.RESULT_ERROR;
					}
					else if ((exMsg.indexOf("CKR_TOKEN_NOT_RECOGNIZED")) >= 0)
					{
						LogDispatcher.log(logger,
								"Failed to access the Token. Please check the Token Settings.",
								Level.ERROR, LogDispatcher.TARGET_LOGGER);
						return SignerConstants.RESULT_ERROR;
					}
					else if ((exMsg.indexOf("CKR_SLOT_ID_INVALID")) >= 0)
					{
						LogDispatcher.log(logger, "Invalid Slot Number is specified.",
								Level.ERROR, LogDispatcher.TARGET_LOGGER);
						return SignerConstants.RESULT_ERROR;
					}
					else if ((exMsg.indexOf("CKR_PIN_LOCKED")) >= 0)
					{
						LogDispatcher.log(logger,
								"Token Password is Locked. Please check the token.",
								Level.ERROR, LogDispatcher.TARGET_LOGGER);
						return SignerConstants.RESULT_ERROR;
					}
					else if ((exMsg.indexOf("CKR_ARGUMENTS_BAD")) >= 0)
					{
						// Bad arguments are reported both raw and as an invalid slot number.
						LogDispatcher.log(logger,
								new StringBuilder()
										.append("Failed to access token - ")
										.append(exMsg).toString(),
								Level.ERROR, LogDispatcher.TARGET_LOGGER);
						LogDispatcher.log(logger,
								"Invalid Slot Number is specified.",
								Level.ERROR, LogDispatcher.TARGET_LOGGER);
						return SignerConstants.RESULT_ERROR;
					}
					else
					{
						exMsg = new StringBuilder().append(
								"Failed to access the Token - ").append(exMsg)
								.toString();
						LogDispatcher.log(logger, exMsg, Level.ERROR,
								LogDispatcher.TARGET_LOGGER);
					}
				}
				cause = cause.getCause();
			}
			exMsg = new StringBuilder().append(
					"Failed to access the Token - ").append(ex.getMessage())
					.toString();
			LogDispatcher.log(logger, exMsg, Level.ERROR,
					LogDispatcher.TARGET_LOGGER);
			LogDispatcher
					.log(logger,
							"Failed to access the Token. Please verify the Token Settings.",
							Level.ERROR, LogDispatcher.TARGET_LOGGER);
			return SignerConstants.RESULT_ERROR;
		}
		else
		{
			// The same order as above; outside TARGET_LOGGER the matched hints also go to the
			// dialog, while the generic and raw lines stay in the logger.
			while (cause != null)
			{
				exMsg = cause.getMessage();
				if (exMsg == null)
				{
					exMsg = new StringBuilder().append(
							"Failed to access the Token - ").append(
							ex.getMessage()).toString();
					LogDispatcher.log(logger, exMsg, Level.ERROR,
							LogDispatcher.TARGET_LOGGER);
				}
				else
				{

					if ((exMsg.indexOf("The specified procedure could not be found.")) >= 0
							|| (exMsg.indexOf("%1 is not a valid Win32 application.")) >= 0)
					{
						LogDispatcher.log(logger,
								"Please verify if the Token DLL is a valid PKCS11 interface.",
								Level.ERROR, LogDispatcher.TARGET_BOTH);
						return SignerConstants.RESULT_ERROR;
					}
					else if ((exMsg.indexOf("CKR_TOKEN_NOT_RECOGNIZED")) >= 0)
					{
						LogDispatcher.log(logger,
								"Failed to access the Token. Please check the Token Settings.",
								Level.ERROR, LogDispatcher.TARGET_BOTH);
						return SignerConstants.RESULT_ERROR;
					}
					else if ((exMsg.indexOf("CKR_SLOT_ID_INVALID")) >= 0)
					{
						LogDispatcher.log(logger, "Invalid Slot Number is specified.",
								Level.ERROR, LogDispatcher.TARGET_BOTH);
						return SignerConstants.RESULT_ERROR;
					}
					else if ((exMsg.indexOf("CKR_PIN_LOCKED")) >= 0)
					{
						LogDispatcher.log(logger,
								"Token Password is Locked. Please check the token.",
								Level.ERROR, LogDispatcher.TARGET_BOTH);
						return SignerConstants.RESULT_ERROR;
					}
					else if ((exMsg.indexOf("CKR_ARGUMENTS_BAD")) >= 0)
					{
						LogDispatcher.log(logger,
								new StringBuilder()
										.append("Failed to access token - ")
										.append(exMsg).toString(),
								Level.ERROR, LogDispatcher.TARGET_LOGGER);
						LogDispatcher.log(logger,
								"Invalid Slot Number is specified.",
								Level.ERROR, LogDispatcher.TARGET_BOTH);
						return SignerConstants.RESULT_ERROR;
					}
					else
					{
						exMsg = new StringBuilder().append(
								"Failed to access the Token - ").append(exMsg)
								.toString();
						LogDispatcher.log(logger, exMsg, Level.ERROR,
								LogDispatcher.TARGET_LOGGER);
					}
				}
				cause = cause.getCause();
			}
			exMsg = new StringBuilder().append(
					"Failed to access the Token - ").append(ex.getMessage())
					.toString();
			LogDispatcher.log(logger, exMsg, Level.ERROR,
					LogDispatcher.TARGET_LOGGER);
			LogDispatcher
					.log(logger,
							"Failed to access the Token. Please verify the Token Settings.",
							Level.ERROR, LogDispatcher.TARGET_LOGGER);
			return SignerConstants.RESULT_ERROR;
		}

	}

	public String getKeyStorePath()
	{

		return keyStorePath;
	}

	public void setKeyStorePath(String keyStorePath)
	{

		this.keyStorePath = keyStorePath;
	}

	public String getStatusMessage()
	{

		return statusMessage;
	}

	// Does not retain the password.
	public static void rememberPassword(String password)
	{
		password = null;
	}

	/**
	 * Loads the store chosen by the flags and selects the listed entry whose alias equals the
	 * configured alias, case ignored. safeNet counts only when usePKCS11 is set. With a null
	 * SignerConfig the alias is null, no entry matches, and false is returned after the not-found
	 * messages.
	 */
	public boolean selectConfiguredCertificate(boolean usePKCS11,
			SignerConfig signerConfig, String password, boolean foreground,
			boolean andSign, boolean safeNet)
	{

		boolean found = false;
		Article certificateInfo = null;

		String certAlias = null;
		String certSubject = null;
		rememberPassword(null);

		if (signerConfig != null)
		{
			certAlias = signerConfig.getCertAlias();
			certSubject = signerConfig.getCertSubject();
		}

		String keyStoreType = "PKCS11";

		String storeDescription = "certificates in Token";
		if (!usePKCS11)
		{

			keyStoreType = "PKCS12";
			storeDescription = "Certificate as PFX";
		}

		else
		{

			{
				if (safeNet)
				{
					storeDescription = "certificates in HSM";
					keyStoreType = "HSMSafeNet";
				}
			}
		}

		// foreground decides whether the password argument is used for a token or a PIN dialog is
		// shown instead; see loadKeyStore.
		int retVal = loadCertificates(keyStoreType, getKeyStorePath(),
				password, foreground, andSign, signerConfig);
		// With andSign the store is only loaded, no selection is made, and the result is whether
		// loading succeeded.
		if (andSign)
		{

			if (retVal == SignerConstants.RESULT_OK)
			{
				return true;
			}
			else
			{
				return false;
			}
		}

		if (retVal != SignerConstants.RESULT_OK)
		{
			return (false);
		}

		// The loop does not stop at a match, so if two listed aliases differ only in case, the
		// later one is selected.
		for (int i = 0; i < certificateInfos.size(); i++)
		{

			certificateInfo = (Article) certificateInfos.get(i);
			if (certificateInfo.getAlias().equalsIgnoreCase(certAlias))
			{

				setSelectedCertificate(certificateInfo);
				found = true;
			}
		}

		// Both not-found messages go only to the logger; the subject named is the configured one,
		// which may be null.
		if (!found)
		{

			LogDispatcher
					.log(
							logger,
							"Certificate configured in the Settings manager could not be found.",
							Level.ERROR, LogDispatcher.TARGET_LOGGER);
			StringBuilder errMsg = new StringBuilder();
			errMsg.append("Certificate with subject ").append(certSubject)
					.append(" configured in the Settings manager")
					.append(" could not be found ").append(storeDescription);
			LogDispatcher.log(logger, errMsg.toString(), Level.ERROR,
					LogDispatcher.TARGET_LOGGER);
		}
		return (found);
	}

	public String getStatusDetail()
	{

		return statusDetail;
	}

	public void setStatusDetail(String statusDetail)
	{

		this.statusDetail = statusDetail;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage)
	{
		this.errorMessage = errorMessage;
	}

	/**
	 * Reads every file in the certs folder under the user's home directory as an X.509
	 * certificate. A file that does not parse is logged and skipped, so a folder holding three
	 * files, one of them not a certificate, gives an array of two. Null is returned when the
	 * folder is missing or empty, or on any other failure.
	 */
	public Certificate[] loadIssuerCertificates()
	{

		Certificate[] certificatesChain = null;
		List chainList = new ArrayList();
		String certsPath = null;

		try
		{
			File certFile = null;
			InputStream stream = null;

			certsPath = new StringBuilder().append(
					System.getProperty("user.home")).append(File.separator)
					.append("certs").toString();

			certFile = new File(certsPath);
			// True only when nothing exists at the path; a plain file named certs passes here,
			// then list returns null and the next check returns null.
			if (!certFile.exists() && !certFile.isDirectory())
			{
				setErrorMessage(new StringBuilder().append(certsPath).append(
						" folder does not exist.").toString());
				LogDispatcher.log(logger, getErrorMessage(), Level.ERROR,
						LogDispatcher.TARGET_LOGGER);
				return null;
			}

			String[] certs = certFile.list();
			if (certs == null || certs.length <= 0)
			{
				setErrorMessage("Failed to retrieve the issuer certificates from the certs folder.");
				LogDispatcher.log(logger, getErrorMessage(), Level.ERROR,
						LogDispatcher.TARGET_LOGGER);

				return certificatesChain;
			}

			for (int i = 0; i < certs.length; i++)
			{

				// A subdirectory in the folder makes this open throw, and the outer handler then
				// returns null for the whole set.
				stream = new FileInputStream(new StringBuilder().append(
						certFile.getAbsolutePath()).append(File.separator)
						.append(certs[i]).toString());

				try
				{
					// Reads one certificate, DER or PEM, from the start of each file; further
					// certificates in the same file are not read.
					X509Certificate x509Cert = (X509Certificate) CertificateFactory
							.getInstance("X.509").generateCertificate(stream);
					stream.close();
					chainList.add(x509Cert);
				}
				catch (CertificateException ex)
				{
					stream.close();
					setErrorMessage(new StringBuilder()
							.append("Exception while parsing ").append(
									certs[i]).append("-").append(
									ex.getMessage()).toString());
					LogDispatcher.log(logger, getErrorMessage(), Level.ERROR,
							LogDispatcher.TARGET_LOGGER);
				}
			}
			certificatesChain = new Certificate[chainList.size()];
			for (int i = 0; i < certificatesChain.length; i++)
			{
				certificatesChain[i] = (X509Certificate) chainList.get(i);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			setErrorMessage(new StringBuilder().append(
					"Failed to retrieve the issuer certificates ").append(
					ex.getMessage()).toString());
			LogDispatcher.log(logger, getErrorMessage(), Level.ERROR,
					LogDispatcher.TARGET_LOGGER);
		}
		return certificatesChain;
	}

	/**
	 * Decides whether certificate may be used for keyUsage ("Signing" or "Encryption") under the
	 * current license category. The label only selects the last argument of the log calls. An
	 * unknown or missing category throws SigningException instead of returning false; within
	 * loadCertificates that reaches the general handler and returns RESULT_ERROR.
	 */
	public static boolean isCertificateEligible(X509Certificate certificate,
			X509Certificate[] certificatesChain, String keyUsage,
			String label) throws SigningException
	{
		{
			boolean isEligibleforSigning = false;
			boolean isEligibleforEncrypt = false;
			int logLevel;

			if (label.equals("PKCS11"))
			{
				logLevel = 0;
			}
			else
			{
				logLevel = 2;
			}

			LogDispatcher.log(logger,
					"In CertificateLister.isEligigble()", Level.DEBUG,
					0);
			if (keyUsage != null && keyUsage.length() > 0)
			{
				if (!(keyUsage.equals("Signing") || keyUsage
						.equals("Encryption")))
				{
					LogDispatcher.log(logger, "Invalid key Usage",
							Level.DEBUG, logLevel);
					return (false);
				}
				if (certificate == null)
				{
					LogDispatcher.log(logger, "Null Certificate",
							Level.DEBUG, logLevel);
					return (false);
				}
				String licenseCategory = LicenseValidator.getLicenseCategory();

				ArrayList permittedLicCat = new ArrayList(3);
				permittedLicCat.add("I");
				permittedLicCat.add("T");
				permittedLicCat.add("D");

				if (licenseCategory != null && licenseCategory.length() > 0
						&& permittedLicCat.contains(licenseCategory))
				{
					if (licenseCategory.equals("D"))
					{
						if (certificatesChain == null
								|| certificatesChain.length <= 0)
						{
							LogDispatcher
									.log(
											logger,
											"Chain not found. Validation Failed",
											Level.DEBUG, logLevel);
							return false;
						}

						try
						{
							LicenseValidator.validateDemoCertificate(certificate,
									certificatesChain);
						}
						catch (SigningException SigningException)
						{
							LogDispatcher
									.log(
											logger,
											"License validation failed, it will work for only Demo certificates",
											Level.DEBUG, logLevel);
							return false;
						}
						catch (Exception exception)
						{
							return (false);
						}
					}
					else if (licenseCategory.equals("T"))
					{
						if (certificatesChain == null
								|| certificatesChain.length <= 0)
						{
							LogDispatcher
									.log(
											logger,
											"Chain not found. Validation Failed",
											Level.DEBUG, logLevel);
							return false;
						}

						try
						{
							LicenseValidator
									.validateCaIssuedCertificate(certificate,
											certificatesChain);
						}
						catch (SigningException SigningException)
						{
							LogDispatcher
									.log(
											logger,
											"License validation failed, it will work for only Example-CA issued certificates",
											Level.DEBUG, logLevel);
							return false;
						}
						catch (Exception exception)
						{
							return (false);
						}
					}
					// getKeyUsage is null when the certificate has no key usage extension, and
					// such a certificate is never eligible. Index 0 is digitalSignature and index
					// 2 is keyEncipherment in the X.509 bit order, so a certificate with only
					// keyEncipherment is eligible for Encryption but not for Signing.
					boolean canBeUsed[] = certificate.getKeyUsage();
					if (canBeUsed == null)
					{
						LogDispatcher.log(logger,
								"ERR_INVALID_CERT_NO_KEY_USAGE", Level.DEBUG,
								logLevel);
						return (false);
					}

					if (keyUsage.equals("Signing"))
					{
						if (canBeUsed[0])
						{
							isEligibleforSigning = true;
						}
						else
						{
							LogDispatcher.log(logger, "Invalid key usage",
									Level.DEBUG, logLevel);
							return (isEligibleforSigning);
						}
					}
					else if (keyUsage.equals("Encryption"))
					{
						if (canBeUsed[2])
						{
							isEligibleforEncrypt = true;
						}
						else
						{
							LogDispatcher.log(logger, "Invalid Key Usage",
									Level.DEBUG, logLevel);
							return (isEligibleforEncrypt);
						}
					}
					else
					{
						LogDispatcher.log(logger, "Invalid Key Usage",
								Level.DEBUG, logLevel);
						return (false);
					}
					return true;
				}
				else
				{
					throw new SigningException("License File Tampered");
				}
			}
			else
			{
				LogDispatcher.log(logger, "Null Key usage", Level.DEBUG,
						logLevel);
				return false;
			}
		}
	}

	/**
	 * Unregisters the provider behind the previous keystore and logs out of it. This matters
	 * because Security.addProvider ignores a provider whose name is already installed. The
	 * provider of a PKCS12 file store stays installed. Any failure, including a provider that is
	 * not an AuthProvider, is only logged at debug level.
	 */
	private static void removeProvider(KeyStore store)
	{

		try
		{
			if (store != null && !store.getType().equalsIgnoreCase("PKCS12"))
			{
				// The name is taken from the store's own provider, so only that registration is
				// removed before logout.
				Security.removeProvider(store.getProvider().getName());
				AuthProvider authProvider = (AuthProvider) store.getProvider();

				if (authProvider != null)
				{
					authProvider.logout();
				}

			}
		}
		catch (Exception ex)
		{
			LogDispatcher.log(logger, ex.toString(), Level.DEBUG,
					LogDispatcher.TARGET_LOGGER);
		}
	}

	/**
	 * Installs a PKCS#11 provider built from the configuration file at pfxPath, or the Luna
	 * provider for HSMSafeNet, then loads the static keyStore with the PIN. keyStoreLoaded is set
	 * only on success. Every failure is logged and returns false rather than throwing.
	 */
	private static boolean loadKeyStore(String keyStoreType, String pfxPath,
			String password, boolean foreground, boolean andSign)
	{
		LogDispatcher.log(logger, "In LoadKeyStore method()", Level.INFO,
				LogDispatcher.TARGET_LOGGER);

		String javaVendor = System.getProperty("java.vendor");
		byte[] pfxByteArray = null;
		InputStream pfxFileStream = null;
		ByteArrayInputStream pfxInputStream = null;
		boolean loaded = false;
		int attempts = 0;

		try
		{
			// The previous token provider is removed first so that the provider built from this
			// configuration can register under its name.
			removeProvider(keyStore);
		}
		catch (Exception e)
		{
			LogDispatcher.log(logger, e.toString(), Level.DEBUG,
					LogDispatcher.TARGET_LOGGER);
		}

		try
		{

			if (!keyStoreType.equalsIgnoreCase("HSMSafeNet"))
			{
				// The whole configuration file is read into memory and handed to the provider
				// constructor as a stream.
				pfxFileStream = new FileInputStream(pfxPath);
				pfxByteArray = new byte[pfxFileStream.available()];
				pfxFileStream.read(pfxByteArray);
				pfxFileStream.close();
				pfxInputStream = new ByteArrayInputStream(pfxByteArray);
				// The PKCS11 provider class depends on the JVM vendor
				if ((javaVendor.indexOf("Sun") >= 0)
						|| (javaVendor.indexOf("Oracle Corporation") >= 0))
				{
					LogDispatcher.log(logger, new StringBuilder().append(
							"JavaVendor--").append(javaVendor).toString(),
							Level.INFO, LogDispatcher.TARGET_LOGGER);
					Class sunPkcs11Class;
					Provider pkcs11Provider;
					// Reflection keeps this class free of a compile-time dependency on either
					// vendor's provider class.
					sunPkcs11Class = Class.forName("sun.security.pkcs11.SunPKCS11");
					Constructor sunPkcs11Constructor = sunPkcs11Class
							.getConstructor(new Class[] { InputStream.class });
					pkcs11Provider = (Provider) sunPkcs11Constructor
							.newInstance(new Object[] { pfxInputStream });
					// KeyStore.getInstance(keyStoreType) below finds this provider by the "PKCS11"
					// type.
					Security.addProvider(pkcs11Provider);
				}
				else if (javaVendor.indexOf("IBM") >= 0)
				{
					LogDispatcher.log(logger, new StringBuilder().append(
							"JavaVendor--").append(javaVendor).toString(),
							Level.INFO, LogDispatcher.TARGET_LOGGER);

					Class ibmPkcs11Class = Class
							.forName("com.ibm.crypto.pkcs11impl.provider.IBMPKCS11Impl");
					Constructor ibmPkcs11Constructor = ibmPkcs11Class
							.getConstructor(BufferedReader.class);

					InputStreamReader inputStreamReader = new InputStreamReader(
							pfxInputStream);
					BufferedReader bufferedReader = new BufferedReader(
							inputStreamReader);
					Provider pkcs11Provider = (Provider) ibmPkcs11Constructor
							.newInstance(bufferedReader);
					Security.addProvider(pkcs11Provider);

				}
				else
				{
					LogDispatcher
							.log(
									logger,
									new StringBuilder().append("JavaVendor--")
											.append(javaVendor).toString(),
									Level.INFO, LogDispatcher.TARGET_LOGGER);
					LogDispatcher.log(logger, "Not Supported", Level.ERROR,
							LogDispatcher.TARGET_LOGGER);

					return false;
				}

				pfxInputStream.close();
				pfxFileStream.close();

				// The do-while and the inner while share attempts and both stop after one
				// successful load. Any exception other than KeyStoreException, such as the
				// IOException that KeyStore.load declares, leaves both loops and reaches the outer
				// handler, which returns false.
				do
				{
					try
					{
						if (!loaded)
						{

							while (attempts < 3)
							{
								try
								{

									// In foreground the given password is used; otherwise the PIN
									// dialog is shown, and cancelling it returns false.
									if (foreground)
									{
										keyStore = KeyStore
												.getInstance(keyStoreType);
										// A PKCS#11 keystore is loaded with a null stream; the
										// password is used as the token PIN.
										keyStore.load(null, password
												.toCharArray());
										loaded = true;
										rememberPassword(password);
										break;
									}

									else
									{
										PasswordDialog passwordDialog = new PasswordDialog();
										passwordDialog.display();
										if (passwordDialog.isCancelled())
										{
											LogDispatcher.log(logger,
													"Operation cancelled by the user",
													Level.ERROR,
													LogDispatcher.TARGET_DIALOG);
											passwordDialog.dispose();
											return false;
										}
										password = passwordDialog.getPassword();
										passwordDialog.dispose();
										keyStore = KeyStore
												.getInstance(keyStoreType);
										keyStore.load(null, password
												.toCharArray());

										loaded = true;

										rememberPassword(password);
										break;
									}

								}

								catch (KeyStoreException kex)
								{
									// Messages follow the static logTarget set by the
									// loadCertificates call in progress.
									handleTokenError(kex, logTarget);
									return false;
								}

							}

						}

					}
					finally
					{
						attempts++;

					}
				} while (!loaded && attempts < 3);

				// Reached only when the loops end without a load.
				if (!loaded)
				{
					LogDispatcher
							.log(
									logger,
									"Password of the PKCS11 token is wrong. Please try again",
									Level.ERROR, logTarget);
					return false;
				}
			}

			else
			{
				LogDispatcher.log(logger,
						"In LoadKeyStore method(): KeyStore set is HSM", Level.INFO,
						LogDispatcher.TARGET_LOGGER);
				try
				{
					// The HSM is loaded with this fixed configuration text; pfxPath is not used on
					// this path.
					String pkcs11ConfigSettings = "slot:1";
					Security.addProvider(new LunaProvider());
					LogDispatcher.log(logger,
							"In LoadKeyStore method(): LunaProvider is set", Level.INFO,
							LogDispatcher.TARGET_LOGGER);
					ByteArrayInputStream confStream = new ByteArrayInputStream(
							pkcs11ConfigSettings.getBytes());
					LogDispatcher.log(logger,
							"In LoadKeyStore method(): Before getting instance of keystore object", Level.INFO,
							LogDispatcher.TARGET_LOGGER);
					keyStore = KeyStore.getInstance("Luna");
					LogDispatcher.log(logger,
							"In LoadKeyStore method(): After getting instance of keystore object", Level.INFO,
							LogDispatcher.TARGET_LOGGER);
					if (null == keyStore)
					{
						LogDispatcher
								.log(logger, "ERR_LOAD_STORE_SAFENET",
										Level.ERROR, LogDispatcher.TARGET_LOGGER);
						return false;
					}
					keyStore.load(confStream, password.toCharArray());
					LogDispatcher.log(logger,
							"In LoadKeyStore method(): Keystore is loaded", Level.INFO,
							LogDispatcher.TARGET_LOGGER);
				}
				catch (ProviderException pe)
				{
					LogDispatcher.log(logger, "ERR_LOAD_STORE_SAFENET",
							Level.ERROR, LogDispatcher.TARGET_LOGGER);
					pe.printStackTrace();

					return false;
				}
				catch (KeyStoreException kse)
				{

					LogDispatcher.log(logger, "ERR_LOAD_STORE_SAFENET",
							Level.ERROR, LogDispatcher.TARGET_LOGGER);
					kse.printStackTrace();
					return false;
				}
				catch (Exception ex)
				{
					LogDispatcher.log(logger, "ERR_LOAD_STORE_SAFENET",
							Level.ERROR, LogDispatcher.TARGET_LOGGER);
					ex.printStackTrace();
					return false;
				}
			}

			// Set after either the token or the HSM branch succeeds, so later loadCertificates
			// calls skip loading until a file store clears it.
			keyStoreLoaded = true;
			return true;

		}
		catch (Exception ex)
		{
			LogDispatcher.log(logger, ex.toString(), Level.ERROR,
					LogDispatcher.TARGET_LOGGER);
			return false;
		}
	}

}
