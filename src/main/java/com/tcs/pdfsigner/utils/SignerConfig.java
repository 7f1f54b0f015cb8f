/*
 * Holds the settings for one signing profile: input and output locations, placement of the
 * signature field and stamp image, signer certificate and token details, and optional email
 * delivery fields. loadProfile fills the fields from a properties file at getProfilePath, and
 * saveProfile writes them back. validate checks the settings in a fixed order (directories,
 * certificate, signature position and image, token, email) and then writes a pkcs11.cfg file. Most
 * getters replace a null or blank value with a default and store that default back in the field,
 * so reading a value can change state. Failures set the message field and are logged rather than
 * thrown.
 */
package com.tcs.pdfsigner.utils;

import com.tcs.pdfsigner.signer.PDFSigner;
import com.tcs.pdfsigner.signer.SignerConstants;
import com.tcs.pdfsignerapi.ApiSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import unnamed.Base64;
import unnamed.LogDispatcher;

/**
 * Instances carry mutable state that the getters and validate rewrite, such as default
 * substitution and conversion to absolute paths, so a read can leave fields different from what
 * was set.
 */
public class SignerConfig {
	/**
	 * Starts at 2.3. The email fields are only loaded, saved and validated when the version is
	 * above 3, so with this default all email handling is skipped.
	 */
	private float version = 2.3f;
	private boolean enabled = false;
	private String inputDirectory;
	private String outputDirectory;
	private String signaturePage;
	private String signaturePosition;
	/**
	 * Raw offset text as read from the profile. The int fields below are parsed from these strings
	 * by the getters and by validateSignaturePosition/validateImage, and fall back to 0 when the
	 * text is null or not a number.
	 */
	private String signatureOffsetXText;
	private String signatureOffsetYText;
	private String signatureWidth;
	private String signatureHeight;
	private String storeName;
	private String inputPath;
	private String imageWidth;
	private String imageHeight;
	private String imageFile;
	private String imagePage;
	private String imagePosition;
	private String imageOffsetXText;
	private String imageOffsetYText;
	private String imageType;
	/**
	 * Same placeholder that getTokenName returns for a blank name. validateToken rejects it
	 * because only three names are accepted.
	 */
	private String tokenName = "Select Token";
	private String tokenLibrary = "";
	private String slotNumber = "";
	/**
	 * validateImage copies this value into imagePageIndex on every successful image check.
	 */
	private int defaultImagePage;
	private int imagePageIndex;	
	private int signatureOffsetX;
	private int signatureOffsetY;
	private int imageOffsetX;
	private int imageOffsetY;
	/**
	 * Text of the last load or validation outcome, mostly failure reasons with messageSuffix
	 * appended. On success validate overwrites it with a token summary.
	 */
	private String message;
	/**
	 * Comma-separated list of 1-based page numbers, used only when signaturePage is "Others".
	 * validateSignaturePosition sets it to null when the list is rejected.
	 */
	private String pageNumbers;
	private String controlNumberClass = null;
	private String controlNumber = null;
	private String pfxPath;
	private String pfxPassword;
	private String certAlias;
	private String certSubject;
	private String certSerial;
	private String reason;
	private String place;
	private String hashAlgorithm;
	private String mailingListFile;
	private String excelSheet;
	private String messageFile;
	private String emailSubject;
	private String emailFrom;
	private String emailServerIp;
	private String emailServerPort;
	private String mailingListType;
	private boolean includeAttachment = false;
	private boolean sendMail = false;
	private String tag;
	private String profileName;
	private String storeType;
	private String inputFile;
	/**
	 * In-memory document bytes. validateDirectories accepts these as the input in place of a
	 * directory or file.
	 */
	private byte[] inputData;
	/**
	 * Reset to "" at the start of validate and appended to most validation messages.
	 */
	String messageSuffix = null;
	static Logger logger = Logger.getLogger(SignerConfig.class.getName());
	/**
	 * Supplied by callers through the setter and not stored in the profile file.
	 */
	Certificate[] certificateChain = null;

	/**
	 * setProfileName lower-cases the name, so a new instance points at default.profile under
	 * ApiSettings.profileDirectory.
	 */
	public SignerConfig(){
		this.setVersion(version);
		this.setProfileName("default");
	}
	public void setEnabled(boolean value) {
		enabled = value;
	}
	public boolean isEnabled() {
		return enabled;
	}
	
	public String getPlace() {
		// Blank or null is normalized to "" and stored, so callers and saveProfile never receive
		// null here.
		if (place == null || place.trim().length() <= 0){
			place = "";
		}
		return place;
	}
	public void setPlace(String value) {
		place = value;
	}

	public String getReason() {
		if (reason == null || reason.trim().length() <= 0){
			reason = "";
		}
		return reason;
	}

	public void setReason(String value) {
		reason = value;
	}

	/**
	 * Falls back to SHA-256 when nothing is set, and saveProfile writes that default into the
	 * file.
	 */
	public String getHashAlgorithm() {
		if (hashAlgorithm == null || hashAlgorithm.trim().length() <= 0){
			hashAlgorithm = "SHA-256";
		}
		return hashAlgorithm;
	}
	public void setHashAlgorithm(String value) {
		hashAlgorithm = value;
	}

	public String getCertAlias() {
		if (certAlias == null || certAlias.trim().length() <= 0){
			certAlias = "";
		}
		return certAlias;
	}
	public void setCertAlias(String value) {
		certAlias = value;
	}

	public String getPfxPath() {
		if (pfxPath == null || pfxPath.trim().length() <= 0){
			pfxPath = "";
		}
		return pfxPath;
	}
	public void setPfxPath(String value) {
		pfxPath = value;
	}

	public String getPfxPassword() {
		if (pfxPassword == null || pfxPassword.trim().length() <= 0){
			pfxPassword = "";
		}
		return pfxPassword;
	}
	public void setPfxPassword(String value) {
		pfxPassword = value;
	}

	public String getStoreType() {
		if (storeType == null || storeType.trim().length() <= 0){
			storeType = "";
		}
		return storeType;
	}
	
	public void setStoreType(String value) {
		storeType = value;
	}
	
	public String getCertSerial() {
		if (certSerial == null || certSerial.trim().length() <= 0){
			certSerial = "";
		}
		return certSerial;
	}
	public void setCertSerial(String value) {
		certSerial = value;
	}

	public String getCertSubject() {
		if (certSubject == null || certSubject.trim().length() <= 0){
			certSubject = "";
		}
		return certSubject;
	}
	public void setCertSubject(String value) {
		certSubject = value;
	}

	/**
	 * No default is applied, so this can return null.
	 */
	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String value) {
		storeName = value;
	}

	/**
	 * Writes the current settings to the profile file and returns true on success. Because it
	 * reads through the normalizing getters, defaults are persisted and fields such as
	 * inputDirectory are set to "" when their path does not exist. If getProfilePath returns null,
	 * opening the stream throws and the generic handler returns false.
	 */
	public boolean saveProfile() {
		String profilePath = getProfilePath();
		try (FileOutputStream configStream = new FileOutputStream(profilePath)) {
			Properties properties = new Properties();
			// Properties is a Hashtable and throws on null values, so every value here must be
			// non-null. For most keys this comes from the normalizing getters or from
			// String.valueOf.
			properties.setProperty("Storetype", getStoreType());
			properties.setProperty("Input_Directory", getInputDirectory());
			properties.setProperty("Output_Directory", getOutputDirectory());
			properties.setProperty("Signature_Field_Page",
					getSignaturePage());
			properties.setProperty("Signature_Field_Position",
					getSignaturePosition());
			// Offsets are written from their parsed int form, so text that does not parse is saved
			// as 0.
			properties.setProperty("Signature_Offset_X",
					String.valueOf(getSignatureOffsetX()));
			properties.setProperty("Signature_Offset_Y",
					String.valueOf(getSignatureOffsetY()));
			properties.setProperty("Page_No", String.valueOf(getPageNumber()));
			properties.setProperty("Reason", String.valueOf(getReason()));
			properties.setProperty("Place", String.valueOf(getPlace()));
			properties.setProperty("Signature Height", String.valueOf(getSignatureHeight()));
			properties.setProperty("Signature Width", String.valueOf(getSignatureWidth()));
			properties.setProperty("Image Height", String.valueOf(getImageHeight()));
			properties.setProperty("Image Width", String.valueOf(getImageWidth()));
			properties.setProperty("HashAlgorithm",String.valueOf(getHashAlgorithm()));
			properties.setProperty("Image_File", getImageFile());
			properties.setProperty("Image_Position", getImagePosition());
			properties.setProperty("Image_Offset_X",String.valueOf(getImageOffsetX()));
			properties.setProperty("Image_Offset_Y",String.valueOf(getImageOffsetY()));
			// Image_Page_No takes the signature page list, and Image_Page takes the signature page
			// choice.
			properties.setProperty("Image_Page_No",
					String.valueOf(getPageNumber()));
			properties.setProperty("Image_Page", getSignaturePage());
			properties.setProperty("Image_Type", getImageType());
			// Control_No may be null, so it is written as "" to avoid the Hashtable null check.
			properties.setProperty("Control_No", getControlNumber() == null ? "" : getControlNumber());
			properties.setProperty("name", getTokenName());
			properties.setProperty("slot", getSlotNumber());
			properties.setProperty("library", getTokenLibrary());
			properties.setProperty("PFX_Path", getPfxPath());
			// When enabled is true the password is stored as Base64 AES ciphertext from encrypt.
			// If encrypt returns null, setProperty throws and the method returns false. When
			// enabled is false the password is stored as given.
			properties.setProperty("PFX_Password", isEnabled() ? encrypt(getPfxPassword()) : getPfxPassword());
			properties.setProperty("Cert_Alias", getCertAlias());
			properties.setProperty("Cert_Serial", getCertSerial());
			properties.setProperty("Cert_Subject", getCertSubject());

			// getImageFile returns "" for blank input but otherwise the untrimmed text. This block
			// saves the trimmed name, so " sig.png " is stored as "sig.png".
			if (getImageFile() != null) {
				if (getImageFile().trim().length() > 0) {
					properties.setProperty("Image_File", getImageFile().trim());
				} else if (getImageFile().trim().length() == 0) {
					properties.setProperty("Image_File", "");
				}
			}
			// When a list is set, this writes it to Page_No again. When it is null, the entry
			// keeps what String.valueOf wrote above.
			if (pageNumbers != null) {
				properties.setProperty("Page_No", getPageNumber());
			}
			// Email keys are written only for versions above 3, matching the gate in loadProfile.
			if (getVersion() > 3) {
				properties.setProperty("Email_Server_IP",
						getEmailServerIp());
				properties.setProperty("Email_Server_Port",
						getEmailServerPort());
				properties.setProperty("Email_MailingList_File",
						getMailingListFile());
				properties.setProperty("Email_MailingList_Type",
						getMailingListType());
				properties.setProperty("Email_Subject", getEmailSubject());
				properties.setProperty("Email_Message", getMessageFile());
				properties.setProperty("Excel Workbook",
						getExcelSheet());
				properties.setProperty("Email_From_Address",
						getEmailFrom());
				properties.setProperty("Include_Attachment",
						String.valueOf(isIncludeAttachment()));
				properties.setProperty("Send_Mail", String.valueOf(isSendMail()));
			}
			properties.store(configStream, "Configuration");
			configStream.close();
			return true;
		} catch (FileNotFoundException fileNotFound) {
			LogDispatcher.log(logger, "File not found", Level.FATAL, LogDispatcher.TARGET_LOGGER);
			return false;
		} catch (Exception ex) {
			ex.printStackTrace();
			LogDispatcher.log(logger, "Exception - " + ex.toString(),
					Level.FATAL, LogDispatcher.TARGET_LOGGER);
			return false;
		}
	}

	/**
	 * Reads the profile file into the fields. A missing file is created empty, and true is
	 * returned with the fields left as they were. A key absent from an existing file sets its
	 * field to null, and the getters later turn that into a default. Returns false only on
	 * IOException. A null profile path makes the File constructor throw, and that exception is not
	 * caught here.
	 */
	public boolean loadProfile() {
		try {
			Properties properties = new Properties();
			File profileFile = new File(getProfilePath());
			if(!profileFile.exists())
			{
				// Creates the empty file so that a later saveProfile or loadProfile finds it in
				// place.
				FileOutputStream profileStream = new FileOutputStream(getProfilePath());
				profileStream.close();
				LogDispatcher.log(logger,"Profile "+ getProfilePath()+ " does not exist", Level.INFO, LogDispatcher.TARGET_LOGGER);
				return true;
			}
			FileInputStream configStream = null;
			configStream = new FileInputStream(getProfilePath());
			LogDispatcher.log(logger,"Profile-- "+ getProfilePath(), Level.INFO, LogDispatcher.TARGET_LOGGER);
			properties.load(configStream);
			configStream.close();
			inputDirectory = properties.getProperty("Input_Directory");
			outputDirectory = properties.getProperty("Output_Directory");
			pfxPath = properties.getProperty("PFX_Path");
			// The value is taken exactly as stored. No decrypt call is made here.
			pfxPassword = properties.getProperty("PFX_Password");
			storeType = properties.getProperty("Storetype");
			certAlias = properties.getProperty("Cert_Alias");
			// Serial and subject are read only when an alias is present. Otherwise both keep their
			// previous values.
			if (certAlias != null && certAlias.trim().length() > 0) {
				certSerial = properties.getProperty("Cert_Serial");
				certSubject = properties.getProperty("Cert_Subject");
			}
			signaturePage = properties.getProperty("Signature_Field_Page");
			signaturePosition = properties
					.getProperty("Signature_Field_Position");
			signatureOffsetXText = properties.getProperty("Signature_Offset_X");
			signatureOffsetYText = properties.getProperty("Signature_Offset_Y");
			reason = properties.getProperty("Reason");
			place = properties.getProperty("Place");
			signatureWidth = properties.getProperty("Signature Width");
			signatureHeight = properties.getProperty("Signature Height");
			hashAlgorithm = properties.getProperty("HashAlgorithm");
			imageFile = properties.getProperty("Image_File");
			imagePosition = properties.getProperty("Image_Position");
			imageOffsetXText = properties.getProperty("Image_Offset_X");
			imageOffsetYText = properties.getProperty("Image_Offset_Y");
			imageType = properties.getProperty("Image_Type");
			imageWidth = properties.getProperty("Image Width");
			imageHeight = properties.getProperty("Image Height");
			tokenName = properties.getProperty("name");
			tokenLibrary = properties.getProperty("library");
			slotNumber = properties.getProperty("slot");
			if (getVersion() > 3) {
				emailFrom = properties.getProperty("Email_From_Address");
				emailServerIp = properties.getProperty("Email_Server_IP");
				emailServerPort = properties.getProperty("Email_Server_Port");
				messageFile = properties.getProperty("Email_Message");
				mailingListFile = properties
						.getProperty("Email_MailingList_File");
				mailingListType = properties
						.getProperty("Email_MailingList_Type");
				emailSubject = properties.getProperty("Email_Subject");
				excelSheet = properties.getProperty("Excel Workbook");
				// Boolean.valueOf(null) is false, so a missing key turns attachment and sending
				// off.
				includeAttachment = Boolean.valueOf(properties
						.getProperty("Include_Attachment"));
				sendMail = Boolean.valueOf(properties.getProperty("Send_Mail"));
			}
			controlNumber = properties.getProperty("Control_No");

			controlNumberClass = properties.getProperty("Control_No_Class");
			// Applied only when the key is missing entirely. An empty value in the file is kept.
			if (controlNumberClass == null) {
				setControlNumberClass("com.tcs.formsignerpi.controlnumber.FileNameControlNo");
			}
			// Trimmed so that the extension and existence checks in validateImage see the bare
			// path.
			if (imageFile != null) {
				imageFile = imageFile.trim();
			}

			// An absent key leaves pageNumbers as it was instead of nulling it, unlike the other
			// fields.
			if (properties.containsKey("Page_No")) {
				pageNumbers = properties.getProperty("Page_No");
			}
		} catch (IOException ioException) {
			ioException.printStackTrace();
			message = "Failed to read the configuration file. Configure the settings and click 'Save'.";
			LogDispatcher.log(logger, message, Level.FATAL, LogDispatcher.TARGET_BOTH);
			return false;
		}
		return true;
	}

	/**
	 * Runs the checks in order and stops at the first failure, leaving its reason in message. On
	 * success it may also rewrite tokenLibrary and tokenName (adjustForPlatform), write
	 * pkcs11.cfg, and make the directory fields absolute. batchMode is passed on as the
	 * inputConfigure flag of validateDirectories.
	 */
	public boolean validate(boolean batchMode) {
		messageSuffix = "";

		if (!validateDirectories(batchMode)) {
			return false;
		}
		// All three of alias, subject and serial must be non-blank.
		if (!hasSignerCertificate()) {
			message = "Signer Certificate is not selected. Please configure the signer certificate."
					+ messageSuffix;
			LogDispatcher.log(logger, message, Level.ERROR, LogDispatcher.TARGET_LOGGER);
			return false;
		}
		if (!validateSignaturePosition()) {
			return false;
		} else {
			// HSMSafeNet store types skip token checks, platform adjustment and the pkcs11.cfg
			// file. PKCS12 skips only validateToken.
			if (getStoreType().equalsIgnoreCase("HSMSafeNet")) {

			} else {
				if (!getStoreType().equalsIgnoreCase("PKCS12") && !validateToken()) {
					return false;
				}
				// Runs before writePkcs11Config so that the file receives the adjusted token name
				// and library.
				adjustForPlatform();
				if (!writePkcs11Config()) {
					return false;
				}
			}
			if (this.getVersion() > 3) {
				if (!validateEmail()) {
					return false;
				}
			}
			LogDispatcher.log(logger, "Input Directory - " + inputDirectory,
					Level.INFO, LogDispatcher.TARGET_LOGGER);
			LogDispatcher.log(logger, "Output Directory - " + outputDirectory,
					Level.INFO, LogDispatcher.TARGET_LOGGER);
		
			// signaturePage is non-null at this point because validateSignaturePosition already
			// rejected a null or blank value.
			if (signaturePage != null && signaturePage.equals("Others")) {
				LogDispatcher.log(
						logger,
						"Signature field will be placed on page number "
								+ pageNumbers, Level.INFO, LogDispatcher.TARGET_LOGGER);
			} else if (!signaturePage.equals("First Page")
					&& !signaturePage.equals("Last Page")
					&& !signaturePage.equals("All Pages")) {
				signaturePage = "Last Page";
				LogDispatcher.log(logger, "Signature field will be placed on "
						+ signaturePage, Level.INFO, LogDispatcher.TARGET_LOGGER);
			} else {
				LogDispatcher.log(logger, "Signature field will be placed on "
						+ signaturePage, Level.INFO, LogDispatcher.TARGET_LOGGER);
			}
			// On success message is overwritten with a token summary, so earlier informational
			// text is lost.
			message = "Token-" + tokenName + ";Token DLL-" + tokenLibrary
					+ ";Slot-" + slotNumber;
			LogDispatcher.log(logger, message, Level.INFO, LogDispatcher.TARGET_LOGGER);
			return true;
		}
	}

	/**
	 * Returns true at once when sending is off. Otherwise each required field is checked in turn,
	 * and the first failure sets message and returns false.
	 */
	private boolean validateEmail() {
		if (!sendMail) {
			message = "Email need not be sent.";
			LogDispatcher.log(logger, message, Level.DEBUG, LogDispatcher.TARGET_LOGGER);
			return true;
		}
		if (emailServerIp == null || emailServerIp.trim().length() <= 0) {
			message = ErrorMessages.emailServerMissing + " "
					+ messageSuffix;
			LogDispatcher.log(logger, message, Level.DEBUG, LogDispatcher.TARGET_LOGGER);
			return false;
		}
		// Only dotted IPv4 text passes, so a host name is rejected even if it resolves.
		if (!isValidIpAddress(emailServerIp)) {
			message = ErrorMessages.invalidEmailServer + " "
					+ messageSuffix;
			LogDispatcher.log(logger, message, Level.DEBUG, LogDispatcher.TARGET_LOGGER);
			return false;
		}

		if (emailServerPort == null || emailServerPort.trim().length() <= 0) {
			message = ErrorMessages.emailPortMissing + " "
					+ messageSuffix;
			LogDispatcher.log(logger, message, Level.DEBUG, LogDispatcher.TARGET_LOGGER);
			return false;
		}
		try {
			// Parsed only to confirm the text is an integer. The value itself is not kept.
			new Integer(emailServerPort);
		} catch (NumberFormatException ne) {
			message = "Email Port number is invalid " + messageSuffix;
			LogDispatcher.log(logger, message, Level.DEBUG, LogDispatcher.TARGET_LOGGER);
			return false;
		}

		if (emailFrom == null || emailFrom.trim().length() <= 0) {
			message = "Email From address is not specified " + messageSuffix;
			LogDispatcher.log(logger, message, Level.DEBUG, LogDispatcher.TARGET_LOGGER);
			return false;
		}
		if (!isValidEmail(emailFrom)) {
			message = "Email From address is invalid " + messageSuffix;
			LogDispatcher.log(logger, message, Level.DEBUG, LogDispatcher.TARGET_LOGGER);
			return false;
		}
		if (emailSubject == null || emailSubject.trim().length() <= 0) {
			message = "Email Subject is not specified " + messageSuffix;
			LogDispatcher.log(logger, message, Level.DEBUG, LogDispatcher.TARGET_LOGGER);
			return false;
		}
		if (mailingListFile == null || mailingListFile.trim().length() <= 0) {
			message = "Mailing list is not specified " + messageSuffix;
			LogDispatcher.log(logger, message, Level.DEBUG, LogDispatcher.TARGET_LOGGER);
			return false;
		}
		// canRead is false for a missing file as well as an unreadable one, so both give this
		// message.
		File file = new File(mailingListFile);
		if (!file.canRead()) {
			message = "Please check the mailing list file path '"
					+ mailingListFile + "' " + messageSuffix;
			LogDispatcher.log(logger, message, Level.DEBUG, LogDispatcher.TARGET_LOGGER);
			return false;
		}
		if (messageFile == null || messageFile.trim().length() <= 0) {
			message = "Mailing list is not specified " + messageSuffix;
			LogDispatcher.log(logger, message, Level.DEBUG, LogDispatcher.TARGET_LOGGER);
			return false;
		}

		file = new File(messageFile);
		if (!file.canRead()) {
			message = "Please check the message file path '" + messageFile
					+ "' " + messageSuffix;
			LogDispatcher.log(logger, message, Level.DEBUG, LogDispatcher.TARGET_LOGGER);
			return false;
		}
		if (mailingListType == null || mailingListType.trim().length() <= 0) {
			message = "Mailing List Delimiter is not specified "
					+ messageSuffix;
			LogDispatcher.log(logger, message, Level.DEBUG, LogDispatcher.TARGET_LOGGER);
			return false;
		}
		// Only these three exact, case-sensitive names are accepted, and "Excel Workbook"
		// additionally needs a sheet name.
		if (!mailingListType.equals("Excel Workbook")
				&& !mailingListType.equals("Comma Separated")
				&& !mailingListType.equals("Tab Separated")) {
			message = "Mailing List Delimiter is invalid " + messageSuffix;
			LogDispatcher.log(logger, message, Level.DEBUG, LogDispatcher.TARGET_LOGGER);
			return false;
		}
		if (mailingListType.equals("Excel Workbook")) {
			if (excelSheet == null || excelSheet.trim().length() <= 0) {
				message = "Excel Sheet Name is not specified " + messageSuffix;
				LogDispatcher.log(logger, message, Level.DEBUG, LogDispatcher.TARGET_LOGGER);
				return false;
			}
		}
		message = "Email needs to be sent.";
		LogDispatcher.log(logger, message, Level.DEBUG, LogDispatcher.TARGET_LOGGER);
		return true;
	}

	/**
	 * Accepts only the names Alladin, Rainbow and Other. The library must be an existing path and
	 * the slot must parse as an int. Each failure sets message and returns false.
	 */
	private boolean validateToken() {
		if (tokenName == null || tokenName.trim().length() <= 0) {
			message = "Token name is not selected. " + messageSuffix;
			LogDispatcher.log(logger, message, Level.DEBUG, LogDispatcher.TARGET_LOGGER);
			return false;
		}
		if (!tokenName.equals("Alladin") && !tokenName.equals("Rainbow")
				&& !tokenName.equals("Other")) {
			message = "Token (" + tokenName + ") is not supported. "
					+ messageSuffix;
			LogDispatcher.log(logger, message, Level.DEBUG, LogDispatcher.TARGET_LOGGER);
			return false;
		}
		if (tokenLibrary == null) {
			message = "Token Library is not specified. " + messageSuffix;
			LogDispatcher.log(logger, message, Level.DEBUG, LogDispatcher.TARGET_LOGGER);
			return false;
		}
		// new File("").exists() is false, so an empty library path fails here even though the null
		// check passed.
		File file = new File(tokenLibrary);
		if (!file.exists()) {
			message = "Token Library is not specified. " + messageSuffix;
			LogDispatcher.log(logger, message, Level.DEBUG, LogDispatcher.TARGET_LOGGER);
			return false;
		}
		if (slotNumber == null || slotNumber.trim().length() <= 0) {
			message = "Slot Number is not specified. " + messageSuffix;
			LogDispatcher.log(logger, message, Level.DEBUG, LogDispatcher.TARGET_LOGGER);
			return false;
		}
		try {
			Integer.parseInt(slotNumber);
		} catch (NumberFormatException nex) {
			message = "Slot Number should be a valid number only. "
					+ messageSuffix;
			LogDispatcher.log(logger, message, Level.DEBUG, LogDispatcher.TARGET_LOGGER);
			return false;
		}
		return true;
	}

	/**
	 * Checks that the page choice is one of four names. For "Others" it checks the page list.
	 * Unless the position is Center, it parses both offsets, and then it delegates to
	 * validateImage. Its result is the result of that chain.
	 */
	private boolean validateSignaturePosition() {
		if (signaturePage == null || signaturePage.trim().length() <= 0) {
			message = "Signature Field Position is invalid. " + messageSuffix;
			LogDispatcher.log(logger, message, Level.DEBUG, LogDispatcher.TARGET_LOGGER);
			return false;
		}
		if (!signaturePage.equals("Last Page")
				&& !signaturePage.equals("All Pages")
				&& !signaturePage.equals("First Page")
				&& !signaturePage.equals("Others")) {
			message = "Signature Field Position is invalid. " + messageSuffix;
			LogDispatcher.log(logger, message, Level.DEBUG, LogDispatcher.TARGET_LOGGER);
			return false;
		}

		if (signaturePage.equals("Others")) {
			try {
				if (pageNumbers == null) {
					message = "Signature location is not configured. "
							+ messageSuffix;
					LogDispatcher.log(logger, message, Level.DEBUG, LogDispatcher.TARGET_LOGGER);
					return false;
				} else {
					// Each piece must be a positive, unique integer, and the loop breaks at the
					// first bad one. For example, "3, 5,7" gives [3,5,7] and passes; "3,,5" fails
					// on the empty piece; "2,2" fails as a duplicate; "0" fails as invalid; "a"
					// fails parsing with the generic message. String.split drops trailing empty
					// strings, so "5," passes as [5].
					boolean validPageNumbers = false;
					String errorMessage = null;
					try {
						errorMessage = "Only comma-separated page numbers are acceptable.";
						String pageNumberArray[] = null;
						// If page numbers are present, check each of them
						if (pageNumbers != null
								&& pageNumbers.trim().length() > 0) {
							// A raw List holding autoboxed Integers. contains compares by
							// Integer.equals, so duplicates are detected by value.
							List pageNumberList = new ArrayList();
							// Split the page numbers into pieces, using comma
							// as the separator
							pageNumberArray = pageNumbers.split(",");
							if (pageNumberArray != null
									&& pageNumberArray.length > 0) {
								for (String pageNumberString : pageNumberArray) {
									if (pageNumberString == null
											|| pageNumberString.trim().length() <= 0) {
										validPageNumbers = false;
										break;
									}
									try {
										int pageNumber = Integer
												.parseInt(pageNumberString.trim());
										if (pageNumberList
												.contains(pageNumber)) {
											errorMessage = "Same Page number ("
													+ pageNumber
													+ ") cannot be specified mulitple times.";
											validPageNumbers = false;
											break;
										}
										if (pageNumber <= 0) {
											errorMessage = "Invalid Page number ("+ pageNumber+ ") is specified.";
											validPageNumbers = false;
											break;
										}
										pageNumberList.add(pageNumber);
										validPageNumbers = true;
									} catch (NumberFormatException nfe) {
										validPageNumbers = false;
										break;
									}
								}
							} else {
								validPageNumbers = false;
							}
						} else {
							validPageNumbers = false;
						}
					} catch (Exception ex) {
						validPageNumbers = false;
					}
					// A rejected list is cleared, and the reason goes only to the log. message is
					// not updated on this path.
					if (!validPageNumbers) {
						pageNumbers = null;
						LogDispatcher.log(logger, errorMessage, Level.ERROR,
								LogDispatcher.TARGET_LOGGER);
						return false;
					}
				}
			} catch (NumberFormatException nex) {
				message = "Signature location should be a valid number only. "
						+ messageSuffix;
				LogDispatcher.log(logger, message, Level.DEBUG, LogDispatcher.TARGET_LOGGER);
				return false;
			}
		}
		// The field is read directly rather than through the getter, so a null position is not
		// defaulted and the offsets are not parsed. Center ignores offsets.
		if (signaturePosition != null && !signaturePosition.equals("Center")) {
			try {
				if (signatureOffsetXText == null) {
					setSignatureOffsetX(0);
				} else {
					// parseInt does not trim, so text such as " 12" fails here. The setter also
					// rewrites the text form so that both forms agree.
					setSignatureOffsetX(Integer.parseInt(signatureOffsetXText));
				}
			} catch (NumberFormatException nex) {
				// Reset to 0 before reporting, so the stored text becomes "0" and a later save
				// writes 0.
				setSignatureOffsetX(0);
				message = "Signature Offset X should be a valid number.";
				LogDispatcher.log(logger, message, Level.DEBUG, LogDispatcher.TARGET_LOGGER);
				return false;
			}
			try {
				
				if(signatureOffsetYText == null){
					setSignatureOffsetY(0);
				} else {
					setSignatureOffsetY(Integer.parseInt(signatureOffsetYText));
				}
			} catch (NumberFormatException nex) {
				setSignatureOffsetY(0);
				message = "Signature Offset Y should be a valid number.";
				LogDispatcher.log(logger, message, Level.DEBUG, LogDispatcher.TARGET_LOGGER);
				return false;
			}
		}
		return validateImage();
	}

	private boolean isValidIpAddress(String ip) {
		String ipAddressRegex = "\\b(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}"
				+ "(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\b";
		return Pattern.matches(ipAddressRegex, ip);
	}

	/**
	 * The local part must start with a letter or digit. The domain must be one to three labels,
	 * each ending in a dot, followed by letters only, so a domain without a dot or with a numeric
	 * last label fails.
	 */
	private boolean isValidEmail(String email) {
		String userAccountRegex = "[a-zA-Z0-9]+[\\.\\w]*@(([a-zA-Z0-9]+[\\.]{1}){1,3})[a-zA-Z]+";
		Pattern pattern = Pattern.compile(userAccountRegex);
		Matcher matcher = pattern.matcher(email);

		if (matcher.matches()) {
			return true;
		}
		return false;
	}

	/**
	 * Passes when no image is configured. Otherwise the name must end in one of the listed
	 * extensions, compared in upper case so "Logo.Png" is accepted, and the file must exist. It
	 * then sets imagePageIndex and parses the image offsets the same way as the signature offsets.
	 */
	private boolean validateImage() {
		// getImageFile turns null into "", so imageFile is non-null from here on, and a blank name
		// skips both the extension and existence checks.
		String upperImageFile = getImageFile().toUpperCase();
		if (imageFile != null
				&& upperImageFile.trim().length() > 0
				&& !upperImageFile.endsWith(".BMP")
				&& !upperImageFile.endsWith(".JPEG")
				&& !upperImageFile.endsWith(".JPG")
				&& !upperImageFile.endsWith(".GIF")
				&& !upperImageFile.endsWith(".JPEG")
				&& !upperImageFile.endsWith(".PNG")) {
			message = "Image file is not a valid. It should be a .BMP/.JPG/.JPEG/.GIF/.PNG file.\n"
					+ messageSuffix;
			LogDispatcher.log(logger, message, Level.DEBUG, LogDispatcher.TARGET_LOGGER);
			return false;
		}
		// For a blank name this is new File(""), but the length test keeps it from failing the
		// existence check.
		File file = new File(imageFile);
		if (imageFile.trim().length() > 0 && !file.exists()) {
			message = "Image file path is invalid. " + messageSuffix;
			LogDispatcher.log(logger, message, Level.DEBUG, LogDispatcher.TARGET_LOGGER);
			return false;
		}

		imagePageIndex = defaultImagePage;
		if (imagePosition != null && !imagePosition.equals("Center")) {
			try {
				if (imageOffsetXText == null) {
					setImageOffsetX(0);
				} else {
					setImageOffsetX(Integer.parseInt(imageOffsetXText));
				}
			} catch (NumberFormatException nex) {
				setImageOffsetX(0);
				message = "Image Offset X should be a valid number.";
				LogDispatcher.log(logger, message, Level.DEBUG, LogDispatcher.TARGET_LOGGER);
				return false;
			}
			try {
				if (imageOffsetYText == null) {
					setImageOffsetY(0);
				} else {
					setImageOffsetY(Integer.parseInt(imageOffsetYText));
				}
			} catch (NumberFormatException nex) {
				setImageOffsetY(0);
				message = "Image Offset Y should be a valid number.";
				LogDispatcher.log(logger, message, Level.DEBUG, LogDispatcher.TARGET_LOGGER);
				return false;
			}
		}
		return true;
	}

	/**
	 * When inputConfigure is true, a blank directory is accepted if an input file or input bytes
	 * are present, and the directory or file is made absolute. When false, either the directory or
	 * the file must exist on disk. The output directory must then exist, be writable and differ
	 * from the input directory.
	 */
	private boolean validateDirectories(boolean inputConfigure) {
		File file = null;
		if (inputConfigure) {
			if (inputDirectory == null || inputDirectory.trim().length() <= 0) {
				if (inputFile != null && inputFile.trim().length() > 0) {
					inputFile = new File(inputFile).getAbsolutePath();
				} else if (inputData != null && inputData.length > 0) {

				} else {
					message = "Input Directory is invalid. " + messageSuffix;
					LogDispatcher.log(logger, message, Level.DEBUG, LogDispatcher.TARGET_LOGGER);
					return false;
				}
			} else {
				inputDirectory = new File(inputDirectory).getAbsolutePath();
			}
		} else {
			// getInputFile returns "" for a missing file, and new File("").exists() is false, so
			// both paths are tested against the real file system.
			if (!new File(inputDirectory).exists() && !new File(getInputFile()).exists()) {
				message = "Input Directory (" + inputDirectory
						+ ") is not present.";
				LogDispatcher.log(logger, message, Level.DEBUG, LogDispatcher.TARGET_LOGGER);
				return false;
			}
		}

		if (outputDirectory == null || outputDirectory.trim().length() <= 0) {
			message = "Output Directory is invalid. " + messageSuffix;
			LogDispatcher.log(logger, message, Level.DEBUG, LogDispatcher.TARGET_LOGGER);
			return false;
		}
		file = new File(outputDirectory);
		if (!file.exists()) {
			message = "Output Directory (" + outputDirectory
					+ ") is not present.";
			LogDispatcher.log(logger, message, Level.DEBUG, LogDispatcher.TARGET_LOGGER);
			return false;
		}
		// Made absolute after the existence check, so the write-permission message and the
		// equality test below use the full path.
		outputDirectory = new File(outputDirectory).getAbsolutePath();
		if (!file.canWrite()) {
			message = "Output Directory (" + outputDirectory
					+ ") does not have write permissions. Check the permissions.";
			LogDispatcher.log(logger, message, Level.DEBUG, LogDispatcher.TARGET_LOGGER);
			return false;
		}
		// This is a plain string comparison of the two path texts.
		if (outputDirectory.equals(inputDirectory)) {
			message = "Input Directory and Output Directory should be different.";
			LogDispatcher.log(logger, message, Level.DEBUG, LogDispatcher.TARGET_LOGGER);
			return false;
		}
		return true;
	}

	private boolean hasSignerCertificate() {
		if (certAlias == null || certAlias.trim().length() <= 0) {
			return false;
		}
		if (certSubject == null || certSubject.trim().length() <= 0) {
			return false;
		}
		if (certSerial == null || certSerial.trim().length() <= 0) {
			return false;
		}
		return true;
	}

	/**
	 * Writes pkcs11.cfg in the working directory, replacing any existing file, and schedules it
	 * for deletion when the JVM exits. Values go through the getters, so a blank token name is
	 * written as name=Select Token. Returns false and logs on any I/O error.
	 */
	private boolean writePkcs11Config() {
		try {
			File file = new File("pkcs11.cfg");
			PrintWriter writer = new PrintWriter(new FileWriter(file));
			writer.println("name=" + getTokenName());
			writer.println("library=" + getTokenLibrary());
			writer.println("slot=" + getSlotNumber());
			// SunPKCS11 configuration syntax that excludes the RSA-with-SHA1 mechanism from the
			// provider.
			writer.println("disabledMechanisms = { CKM_SHA1_RSA_PKCS }");
			writer.close();
			file.deleteOnExit();
			return true;
		} catch (Exception ex) {
			String message = "Failed to write PKCS11 config file -"
					+ ex.getMessage();
			LogDispatcher.log(logger, message, Level.ERROR, LogDispatcher.TARGET_LOGGER);
			return false;
		}
	}

	/**
	 * On Windows nothing changes. On any other OS the library is cleared unless it ends in .DLL
	 * (any case), and the name is cleared unless it equals "alladin" ignoring case. The second
	 * condition reduces to "not Windows" because Linux and Mac OS names never contain "windows".
	 * For example, on Linux with name Rainbow, tokenName becomes "" and pkcs11.cfg then gets
	 * name=Select Token.
	 */
	private void adjustForPlatform() {
		// Lower-cased so that "Windows 10" matches the "windows" test.
		String osName = System.getProperty("os.name").toLowerCase();
		if (osName.indexOf("windows") < 0) {
			if (tokenLibrary == null
					|| !tokenLibrary.trim().toUpperCase().endsWith(".DLL")) {
				tokenLibrary = "";
			}
		}
		if ((osName.indexOf("linux") >= 0 || osName.indexOf("mac os") >= 0)
				|| osName.indexOf("windows") < 0) {
			if (!tokenName.toLowerCase().equals("alladin")) {
				tokenName = "";
			}
		}
	}

	/**
	 * Returns "" and stores it when the path is null or does not exist, so any caller, saveProfile
	 * included, erases a configured directory that is currently absent. Otherwise it stores and
	 * returns the absolute path.
	 */
	public String getInputDirectory() {
		if (inputDirectory == null || !new File(inputDirectory).exists()) {
			inputDirectory = "";
		} else {
			inputDirectory = new File(inputDirectory).getAbsolutePath();
		}
		return inputDirectory;

	}

	public void setInputDirectory(String value) {
		inputDirectory = value;
	}
	
	public void setInputFile(String value) {
		inputFile = value;
	}

	/**
	 * Same rule as getInputDirectory: a missing file becomes "" and stays that way, and an
	 * existing one becomes absolute.
	 */
	public String getInputFile() {
		if (inputFile == null || !new File(inputFile).exists()) {
			inputFile = "";
		} else {
			inputFile = new File(inputFile).getAbsolutePath();
		}
		return inputFile;
	}

	public void setInputData(byte[] value) {
		inputData = value;
	}

	/**
	 * An empty array replaces null or zero-length data, so callers never get null.
	 */
	public byte[] getInputData() {
		if (inputData == null || inputData.length <= 0) {
			inputData = "".getBytes();
		}
		return inputData;
	}
	
	public void setCertificateChain(Certificate[] value){
		certificateChain  = value;		
	}
	
	public Certificate[] getCertificateChain(){
		return certificateChain;
	}

	/**
	 * Same rule as getInputDirectory, applied to the output directory.
	 */
	public String getOutputDirectory() {
		if (outputDirectory == null || !new File(outputDirectory).exists()) {
			outputDirectory = "";
		} else {
			outputDirectory = new File(outputDirectory).getAbsolutePath();
		}
		return outputDirectory;
	}

	public void setOutputDirectory(String value) {
		outputDirectory = value;
	}

	/**
	 * Returns the raw list, which can be null. The other string getters nearby do not allow that.
	 */
	public String getPageNumber() {
		return pageNumbers;
	}

	public void setPageNumber(String value) {
		pageNumbers = value;
	}

	/**
	 * A blank choice defaults to "First Page" here. The check in validate reads the field directly
	 * and rejects blanks instead.
	 */
	public String getSignaturePage() {
		if (signaturePage == null || signaturePage.trim().length() <= 0) {
			signaturePage = "First Page";
		}
		return signaturePage;
	}

	public void setSignaturePage(String value) {
		signaturePage = value;
	}

	public String getSlotNumber() {
		if (slotNumber == null || slotNumber.trim().length() <= 0) {
			slotNumber = "";
		}
		return slotNumber;
	}

	public void setSlotNumber(String value) {
		slotNumber = value;
	}

	public String getTokenLibrary() {
		if (tokenLibrary == null || tokenLibrary.trim().length() <= 0) {
			tokenLibrary = "";
		}
		return tokenLibrary;
	}

	public void setTokenLibrary(String value) {
		tokenLibrary = value;
	}

	/**
	 * The default matches the field initializer. validateToken reads the field directly, so a
	 * blank name is reported as not selected there.
	 */
	public String getTokenName() {
		if (tokenName == null || tokenName.trim().length() <= 0) {
			tokenName = "Select Token";
		}
		return tokenName;
	}

	public void setTokenName(String value) {
		tokenName = value;
	}

	public String getImageFile() {
		if (imageFile == null || imageFile.trim().length() <= 0) {
			imageFile = "";
		}
		return imageFile;
	}

	public void setImageFile(String value) {
		imageFile = value;
	}

	public String getImagePage() {
		return imagePage;
	}

	public void setImagePage(String value) {
		imagePage = value;
	}

	public int getImagePageIndex() {
		return imagePageIndex;
	}

	public void setImagePageIndex(int value) {
		imagePageIndex = value;
	}

	/**
	 * Defaults to "Bottom Right" for callers, while validateImage reads the raw field and treats
	 * null as "skip offsets".
	 */
	public String getImagePosition() {
		if (imagePosition == null || imagePosition.trim().length() <= 0) {
			imagePosition = "Bottom Right";
		}
		return imagePosition;
	}

	public void setImagePosition(String value) {
		imagePosition = value;
	}

	public String getSignaturePosition() {
		if (signaturePosition == null
				|| signaturePosition.trim().length() <= 0) {
			signaturePosition = "Bottom Right";
		}
		return signaturePosition;
	}

	public void setSignaturePosition(String value) {
		signaturePosition = value;
	}

	public String getControlNumberClass() {
		return controlNumberClass;
	}

	public void setControlNumberClass(String value) {
		controlNumberClass = value;
	}

	public String getControlNumber() {
		return controlNumber;
	}

	public void setControlNumber(String value) {
		controlNumber = value;
	}

	/**
	 * Parses the stored text on every call, so the result follows whatever the profile loaded.
	 * Unparsable text yields 0 but the text itself is kept.
	 */
	public int getImageOffsetX() {
		try {
			if (imageOffsetXText == null) {
				imageOffsetX = 0;
			} else {
				imageOffsetX = Integer.parseInt(imageOffsetXText);
			}
		} catch (NumberFormatException nex) {
			imageOffsetX = 0;
		}
		return imageOffsetX;
	}

	/**
	 * Keeps the text and int forms in step, so the getter parses back the same number.
	 */
	public void setImageOffsetX(int value) {
		imageOffsetXText = String.valueOf(value);
		imageOffsetX = value;
	}

	public int getImageOffsetY() {
		try {
			if (imageOffsetYText == null) {
				imageOffsetY = 0;
			} else {
				imageOffsetY = Integer.parseInt(imageOffsetYText);
			}
		} catch (NumberFormatException nex) {
			imageOffsetY = 0;
		}
		return imageOffsetY;
	}

	public void setImageOffsetY(int value) {
		imageOffsetYText = String.valueOf(value);
		imageOffsetY = value;
	}

	public int getSignatureOffsetX() {
		try {
			if (signatureOffsetXText == null) {
				signatureOffsetX = 0;
			} else {
				signatureOffsetX = Integer.parseInt(signatureOffsetXText);
			}
		} catch (NumberFormatException nex) {
			signatureOffsetX = 0;
		}
		return signatureOffsetX;
	}

	public void setSignatureOffsetX(int value) {
		signatureOffsetXText = String.valueOf(value);
		signatureOffsetX = value;
	}

	public int getSignatureOffsetY() {
		try {
			if (signatureOffsetYText == null) {
				signatureOffsetY = 0;
			} else {
				signatureOffsetY = Integer.parseInt(signatureOffsetYText);
			}
		} catch (NumberFormatException nex) {
			signatureOffsetY = 0;
		}
		return signatureOffsetY;
	}

	public void setSignatureOffsetY(int value) {
		signatureOffsetYText = String.valueOf(value);
		signatureOffsetY = value;
	}

	public String getImageType() {
		if (imageType == null || imageType.trim().length() <= 0) {
			imageType = "";
		}
		return imageType;
	}

	public void setImageType(String value) {
		imageType = value;
	}

	/**
	 * Blank or non-integer text is replaced by the SignerConstants default and stored as text. For
	 * example, "12.5" or " 40 " both become the default, because parseInt neither accepts decimals
	 * nor trims.
	 */
	public String getSignatureHeight() {
		try {
			if (signatureHeight == null || signatureHeight.trim().length() <= 0) {
				signatureHeight = String.valueOf(SignerConstants.SIGNATURE_DEFAULT_HEIGHT);
			} else {
				Integer.parseInt(signatureHeight);
			}
		} catch (Exception e) {
			signatureHeight = String.valueOf(SignerConstants.SIGNATURE_DEFAULT_HEIGHT);
		}
		return signatureHeight;
	}

	public void setSignatureHeight(String value) {
		signatureHeight = value;
	}

	public String getSignatureWidth() {
		try {
			if (signatureWidth == null || signatureWidth.trim().length() <= 0) {
				signatureWidth = String.valueOf(SignerConstants.SIGNATURE_DEFAULT_WIDTH);
			} else {
				Integer.parseInt(signatureWidth);
			}
		} catch (Exception e) {
			signatureWidth = String.valueOf(SignerConstants.SIGNATURE_DEFAULT_WIDTH);
		}
		return signatureWidth;
	}

	public void setSignatureWidth(String value) {
		signatureWidth = value;
	}

	public String getImageHeight() {
		try {
			if (imageHeight == null || imageHeight.trim().length() <= 0) {
				imageHeight = String.valueOf(SignerConstants.IMAGE_DEFAULT_HEIGHT);
			} else {
				Integer.parseInt(imageHeight);
			}
		} catch (Exception e) {
			imageHeight = String.valueOf(SignerConstants.IMAGE_DEFAULT_HEIGHT);
		}
		return imageHeight;
	}

	public void setImageHeight(String value) {
		imageHeight = value;
	}

	public String getImageWidth() {
		try {
			if (imageWidth == null || imageWidth.trim().length() <= 0) {
				imageWidth = String.valueOf(SignerConstants.IMAGE_DEFAULT_WIDTH);
			} else {
				Integer.parseInt(imageWidth);
			}
		} catch (Exception e) {
			imageWidth = String.valueOf(SignerConstants.IMAGE_DEFAULT_WIDTH);
		}
		return imageWidth;
	}

	public void setImageWidth(String value) {
		imageWidth = value;
	}

	public void setMailingListFile(String value) {
		mailingListFile = value;
	}

	/**
	 * The email getters only turn null into "". Blank text is returned unchanged, and
	 * validateEmail handles that case.
	 */
	public String getExcelSheet() {
		if (excelSheet == null) {
			excelSheet = "";
		}
		return excelSheet;
	}

	public void setExcelSheet(String value) {
		excelSheet = value;
	}

	public String getMessageFile() {
		if (messageFile == null) {
			messageFile = "";
		}
		return messageFile;
	}

	public void setMessageFile(String value) {
		messageFile = value;
	}

	public String getEmailSubject() {
		if (emailSubject == null) {
			emailSubject = "";
		}
		return emailSubject;
	}

	public void setEmailSubject(String value) {
		emailSubject = value;
	}

	public String getEmailFrom() {
		if (emailFrom == null) {
			emailFrom = "";
		}
		return emailFrom;
	}

	public void setEmailFrom(String value) {
		emailFrom = value;
	}

	public String getMailingListFile() {
		if (mailingListFile == null) {
			mailingListFile = "";
		}
		return mailingListFile;
	}

	public String getEmailServerIp() {
		if (emailServerIp == null) {
			emailServerIp = "";
		}
		return emailServerIp;
	}

	public void setEmailServerIp(String value) {
		emailServerIp = value;
	}

	public String getEmailServerPort() {
		if (emailServerPort == null) {
			emailServerPort = "";
		}
		return emailServerPort;
	}

	public void setEmailServerPort(String value) {
		emailServerPort = value;
	}

	public String getMailingListType() {
		if (mailingListType == null) {
			mailingListType = "";
		}
		return mailingListType;
	}

	public void setMailingListType(String value) {
		mailingListType = value;
	}

	public boolean isIncludeAttachment() {
		return includeAttachment;
	}

	public void setIncludeAttachment(boolean value) {
		includeAttachment = value;
	}

	public boolean isSendMail() {
		return sendMail;
	}

	public void setSendMail(boolean value) {
		sendMail = value;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String value) {
		tag = value;
	}

	public String getProfileName() {
		return profileName;
	}

	/**
	 * Lower-cased, so profile names that differ only in case share one file. A null name makes
	 * toLowerCase throw.
	 */
	public void setProfileName(String value) {
		profileName = value.toLowerCase();
	}

	/**
	 * Returns null when the profile name is empty or ApiSettings.profileDirectory is null or
	 * empty. Otherwise it returns directory + separator + name + ".profile", e.g. "default" gives
	 * default.profile inside that directory.
	 */
	public String getProfilePath() {
		if (getProfileName() != null && getProfileName().length() > 0) {
			String propertyFilePath = null;
			if (ApiSettings.profileDirectory != null
					&& ApiSettings.profileDirectory.length() > 0) {
				propertyFilePath = ApiSettings.profileDirectory
						+ File.separator + getProfileName() + ".profile";
			} else {
				LogDispatcher.log(logger, "profile directory "
						+ ApiSettings.profileDirectory + "Not found",
						Level.INFO, LogDispatcher.TARGET_LOGGER);
				return null;
			}
			return propertyFilePath;
		}
		return null;
	}

	public float getVersion() {
		return version;
	}

	public void setVersion(float value) {
		version = value;
	}

	
	
	/**
	 * Encrypts text with AES using key bytes from a classpath resource and returns the ciphertext
	 * as Base64. Returns null if the resource is missing or any step throws. plainText.getBytes
	 * uses the platform default charset, so decrypt must run under the same charset to get the
	 * text back.
	 */
	public String encrypt(String plainText) {
		Cipher cipher=null;
		byte[] encrypted; InputStream input=null;
		try{
			LogDispatcher.log(logger, "In Encryption method ", Level.INFO, LogDispatcher.TARGET_LOGGER);
			SecretKeySpec skeySpec = null;
			input= PDFSigner.class.getClassLoader().getResourceAsStream("label.jpg");
		if(input==null)
		{
			LogDispatcher.log(logger, "encrypted stream is null", Level.INFO, LogDispatcher.TARGET_LOGGER);
			return null;
		}
			// The key length is taken from available() on the resource stream. AES keys must be
			// 16, 24 or 32 bytes, and any other length makes init throw, which returns null.
			byte[] keyBytes=new byte[input.available()];
			input.read(keyBytes);
			input.close();
			// the AES key is read from a resource bundled with the classes
			skeySpec = new SecretKeySpec(keyBytes, "AES");
			
	   		cipher = Cipher.getInstance("AES");  		
	   		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
	     	encrypted = cipher.doFinal(plainText.getBytes());   	
			return Base64.encode(encrypted);
		}
		catch(Exception ex){
			ex.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Reverses encrypt using the same resource key and returns the plaintext, or null when the
	 * resource is missing or decryption fails. The Base64 decode runs before the try block, so
	 * anything it throws reaches the caller.
	 */
	public String decrypt(String encrypted){
		InputStream input=null;
		Cipher cipher=null;
		SecretKeySpec skeySpec=null;
		byte[] decrypted;
		byte[]cipherText=Base64.decode(encrypted);
			try {
				LogDispatcher.log(logger, "In Decryption method ", Level.INFO, LogDispatcher.TARGET_LOGGER);
				input= PDFSigner.class.getClassLoader().getResourceAsStream("label.jpg");
			if(input==null)
			{
				LogDispatcher.log(logger, "decrypted stream is null", Level.INFO, LogDispatcher.TARGET_LOGGER);
				return null;
			}
				
				byte[]keyBytes=new byte[input.available()];
				input.read(keyBytes);
				input.close();
				if(keyBytes==null)
				{
					LogDispatcher.log(logger, "Key bytes null", Level.INFO, LogDispatcher.TARGET_LOGGER);
					return null;
				}				 
	     		
	     		skeySpec = new SecretKeySpec(keyBytes, "AES");
		   		cipher = Cipher.getInstance("AES");
		   		cipher.init(Cipher.DECRYPT_MODE, skeySpec);	
		   		 decrypted=cipher.doFinal(cipherText);
				 
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		   // Decoded with the platform default charset, matching getBytes in encrypt.
		   return new String(decrypted);
	}
}
