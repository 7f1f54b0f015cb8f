/*
 * Holds only String constants for license handling: configuration key names, the one-letter values
 * those keys take, messages for failed checks and input validation, field labels, dependency texts
 * and product names. Interface fields are implicitly public, static and final, so an implementing
 * class can use them unqualified. Being compile-time constants, their values are copied into every
 * class that uses them, so changing one requires recompiling those classes.
 */
package unnamed;

public interface LicenseConstants {

	// Config keys
	public static final String KEY_DEPENDENCY = "DEPENDENCY";
	public static final String KEY_START = "START";
	public static final String KEY_END = "END";
	public static final String KEY_TIMEBOUND = "TIMEBOUND";
	public static final String KEY_IP = "IP";
	public static final String KEY_SIGNATURE = "SIGNATURE";
	public static final String KEY_CERTIFICATE = "CERTIFICATE";
	
	// dependency flags
	public static final String FLAG_T = "T";
	/**
	 * Values for KEY_DEPENDENCY; FLAG_I and BINDING_I are both "I" and compare equal, so only the
	 * key that was read tells them apart.
	 */
	public static final String FLAG_I = "I";
	public static final String FLAG_D = "D";
	
	// Timebound flags
		public static final String FLAG_Y = "Y";
		/**
		 * Values for KEY_TIMEBOUND; "N" is also the value of BINDING_N and of every *_NO constant
		 * below.
		 */
		public static final String FLAG_N = "N";
		
	public static final String KEY_VERSION = "VERSION";
	
	
	/**
	 * Each check key below has its own Y and N pair with identical text, so any YES constant
	 * equals any other.
	 */
	public static final String KEY_INTRA_CHECK = "INTRA_CHECK";
	public static final String INTRA_CHECK_YES = "Y";
	public static final String INTRA_CHECK_NO = "N";
	
	
	public static final String KEY_DHRUVAM_CHECK = "DHRUVAM_CHECK";
		public static final String DHRUVAM_CHECK_YES = "Y";
		public static final String DHRUVAM_CHECK_NO = "N";
	
		
	public static final String KEY_NPCI_CHECK = "NPCI_CHECK";
		public static final String NPCI_CHECK_YES = "Y";
		public static final String NPCI_CHECK_NO = "N";
	
	public static final String KEY_SERIAL_NUMBER_CHECK = "SERIAL_NUMBER_CHECK";
		public static final String SERIAL_NUMBER_CHECK_YES = "Y";
		public static final String SERIAL_NUMBER_CHECK_NO = "N";
		/**
		 * Names the serial number value itself, separate from the Y or N switch held under
		 * SERIAL_NUMBER_CHECK.
		 */
		public static final String KEY_SERIAL_NUMBER = "SERIAL_NUMBER";
		
	/**
	 * Unlike the other keys, its value keeps the KEY_ prefix, so the stored key name is
	 * "KEY_USAGE_CHECK".
	 */
	public static final String KEY_USAGE_CHECK = "KEY_USAGE_CHECK";
		public static final String KEY_USAGE_CHECK_YES = "Y";
		public static final String KEY_USAGE_CHECK_NO = "N";
	
	/**
	 * Held as a string, so it compares by text: "1.4" and "1.40" are not equal.
	 */
	public static final String SUPPORTED_VERSION = "1.4";
	public static final String CA_ISSUER_NAME = "Example Corp Certifying Authority";
	public static final String COMPANY_NAME = "Example Corp Ltd.";
	
	// Error Messages
	public static final String ERR_INVALID_CONFIG = "Invalid configuration parameter";
	/**
	 * Messages are plain text with no placeholders; any detail has to be appended by the caller.
	 */
	public static final String ERR_INVALID_LICENSE = "Invalid license. Please procure a valid license";
	public static final String ERR_LICENSE_EXPIRED = "License has expired";
	public static final String ERR_LICENSE_NOT_YET_VALID = "License is not yet valid";
	public static final String ERR_CERT_EVALUATION_ONLY = "Certificate not valid for evaluation version";
	public static final String ERR_CERT_NOT_CA_DEPENDENT = "Certificate not ECORP-CA dependent";
	
	public static final String ERR_LICENSE_CORRUPTED = "License file is corrupted";
	public static final String ERR_LICENSE_VALIDATION = "Error Occured while validating license file";
	public static final String ERR_LICENSE_NOT_FOUND = "License file not found";
	public static final String ERR_ISSUER_UNVERIFIED = "Issuer of the certificate could not be verified.";
	public static final String ERR_LICENSE_STREAM_CORRUPTED = "license Stream is corrupted";
	
	// **********************MAC/IP mapping*****************
	public static final String KEY_MAC = "MAC";
	public static final String KEY_BINDING = "BINDING";
	/**
	 * Values for KEY_BINDING.
	 */
	public static final String BINDING_I = "I";
	public static final String BINDING_M = "M";
	public static final String BINDING_N = "N";
	// License attributes
	
	public static final String KEY_LOGO = "LOGO";
	/**
	 * Values for KEY_LOGO.
	 */
	public static final String LOGO_LN = "LN";
	public static final String LOGO_LO = "LO";
	public static final String LOGO_LL = "LL";
	
	
	/**
	 * Field labels; the ERR_NULL_ and ERR_INVALID_ messages below cover the same inputs.
	 */
	public static final String LABEL_VERSION = "Version";
	public static final String LABEL_PRODUCT_NAME = "Product Name";
	public static final String LABEL_CERT_PATH = "Certificate Path";
	public static final String LABEL_PASSWORD = "Password";
	
	
	public static final String ERR_NULL_PRODUCT_NAME = "Null product name";
	public static final String ERR_NULL_PRODUCT_VERSION = "Null product version";
	public static final String ERR_NULL_DEPENDENCY = "Null dependency";
	public static final String ERR_INVALID_DEPENDENCY = "Invalid dependency value";
	public static final String ERR_NULL_START_DATE = "Null start date";
	public static final String ERR_NULL_END_DATE = "Null end date";
	public static final String ERR_INVALID_DATE = "Invalid date";
	public static final String ERR_NULL_IP = "Null IP";
	public static final String ERR_INVALID_BINDING = "Invalid binding";
	public static final String ERR_NULL_MAC = "Null MAC";
	
	public static final String ERR_NULL_CERT_PATH = "Null Certificate path";
	public static final String ERR_NULL_CERT_PASSWORD = "Null Certificate password";
	public static final String ERR_INVALID_CERT_PASSWORD = "Invalid Certificate/Certificate Password";
	
	public static final String ERR_NULL_SERIAL_NUMBER = "Null Serial Number";
		
	// Dependency Values
	public static final String DEPENDENCY_CA_DEPENDENT = "ECORPCA Dependent";
	/**
	 * Long-form dependency texts, distinct from the one-letter FLAG_ values; nothing here maps one
	 * set to the other.
	 */
	public static final String DEPENDENCY_CA_INDEPENDENT =  "ECORPCA Independent";
	public static final String DEPENDENCY_CA_DEMO =  "ECORPCA Demo";
	
	// Product Names
	public static final String PRODUCT_XMLSIG = "XMLSig";
	public static final String PRODUCT_FILESIGNER_PI = "FileSigner Pi";
	public static final String PRODUCT_FILESIGNER_PLUS = "FileSigner Plus";
	public static final String PRODUCT_FORMSIGNER = "FormSigner";
	
	// Error messages
	public static final String ERR_NULL_ERROR_MESSAGE_SET = "Null Error Message Set";
	
	// Generic error message
	public static final String ERR_INPUT_FIELDS = "Error occured while validating input fields";
	
	public static final String MSG_OPERATION_OK = "Operation Completed successfully"; 
	public static final String ERR_NULL_BINDING = "Null Binding";
	public static final String ERR_LOGO_VALIDATION = "Error Validating Logo";
	public static final String ERR_INVALID_LOGO = "Invalid logo";
	
}
