/*
 * Holds the signer's shared string and number constants: configuration key names, option tokens
 * matched against configuration values, file and folder names, display texts, and numeric defaults
 * and status values. PdfSigner compares the page option, store type and control number setting
 * with these strings, builds field names from SIGNATURE_FIELD_PREFIX and looks for issuer
 * certificates under CERTS_DIRECTORY_NAME.
 */
package com.tcs.pdfsigner.signer;

/**
 * Fields of an interface are implicitly public, static and final. The String and int ones with
 * constant initialisers are compile-time constants copied into the classes that use them, so
 * changing a value means recompiling those classes too.
 */
public interface SignerConstants {
	
	// Application Title
	String APP_TITLE = "Example FileSigner Pi";
	String CONFIG_MANAGER_TITLE = "Configuration Manager";
	String PROFILE_SELECTOR_TITLE = "Profile Selector";
	String ENTER_PROFILE_NAME_PROMPT = "Enter Profile Name";
	
	
	// Configuration keys 
	String STORE_TYPE_KEY = "Storetype";
	String INPUT_DIRECTORY_KEY = "Input_Directory";
	String OUTPUT_DIRECTORY_KEY = "Output_Directory";		
	String PFX_PATH_KEY = "PFX_Path";
	String PFX_PASSWORD_KEY = "PFX_Password";
	String CERT_ALIAS_KEY = "Cert_Alias";
	String CERT_SUBJECT_KEY = "Cert_Subject";
	String CERT_SERIAL_KEY = "Cert_Serial";
	String SIGNATURE_FIELD_PAGE_KEY = "Signature_Field_Page";
	String SIGNATURE_FIELD_POSITION_KEY = "Signature_Field_Position";
	String SIGNATURE_OFFSET_X_KEY = "Signature_Offset_X";
	String SIGNATURE_OFFSET_Y_KEY = "Signature_Offset_Y";
	String SIGNATURE_WIDTH_KEY = "Signature Width";
	String SIGNATURE_HEIGHT_KEY = "Signature Height";
	String REASON_KEY = "Reason";
	String PLACE_KEY = "Place";		
	String IMAGE_FILE_KEY = "Image_File";
	String IMAGE_PAGE_KEY = "Image_Page";
	String IMAGE_POSITION_KEY = "Image_Position";
	String IMAGE_OFFSET_X_KEY = "Image_Offset_X";
	String IMAGE_OFFSET_Y_KEY = "Image_Offset_Y";
	String IMAGE_WIDTH_KEY = "Image Width";
	String IMAGE_HEIGHT_KEY = "Image Height";
	String IMAGE_TYPE_KEY = "Image_Type";
	String WATERMARK_KEY = "watermark";
	String DB_DRIVER_KEY = "DB_Driver";		
    String DB_URL_KEY = "DB_URL";
	String DB_USERNAME_KEY = "DB_Username";
	String DB_PASSWORD_KEY = "DB_Password";		
	String DB_DRIVER_JAR_KEY = "DB_Driver_Jar";		
	String SQL_STATEMENT_KEY = "SQL Statement";		
	String LOG_TO_DB_KEY = "Log_To_DB";
	String CUSTOM_DATABASE_KEY = "Custom_Database";
	String DEFAULT_DATABASE_KEY = "Default_Database";
	String DATABASE_FILE_NAME = "FileSignerPi.mdb";
	String ODBC_URL_PREFIX = "jdbc:odbc:Driver={Microsoft Access Driver (*.mdb)};DBQ=";
	String ODBC_DRIVER_CLASS = "sun.jdbc.odbc.JdbcOdbcDriver";		
	String DEFAULT_DB_USER = "root";
	String DEFAULT_DB_PASSWORD = "<db-password>";					
	String EMAIL_SERVER_IP_KEY = "Email_Server_IP";
	String EMAIL_SERVER_PORT_KEY = "Email_Server_Port";
	String EMAIL_SUBJECT_KEY = "Email_Subject";
	String EMAIL_MESSAGE_KEY = "Email_Message";
	String EMAIL_MAILING_LIST_FILE_KEY = "Email_MailingList_File";		
	String EMAIL_XLS_WORKSHEET_KEY = "Email_XLS_Worksheet";		
	String EMAIL_MAILING_LIST_TYPE_KEY = "Email_MailingList_Type";
	String EMAIL_FROM_ADDRESS_KEY = "Email_From_Address";
	String INCLUDE_ATTACHMENT_KEY = "Include_Attachment";
	String SEND_MAIL_KEY = "Send_Mail";
	String YES_VALUE = "YES";
	String NO_VALUE = "NO";						
	String SCHEDULE_HOURS_KEY = "schedule_hours";
	int DEFAULT_SCHEDULE_HOURS = 0;
	String SCHEDULE_MINUTES_KEY = "schedule_minutes";
	int DEFAULT_SCHEDULE_MINUTES = 10;
	int SCHEDULE_NO_LIMIT = 999;
	String CONTROL_NO_CLASS_KEY = "Control_No_Class";		
	String CONTROL_NO_KEY = "Control_No";
	/**
	 * Width and height passed to createTextImage when PdfSigner.signBytes draws the control number
	 * image.
	 */
	int CONTROL_NO_IMAGE_WIDTH = 250;
	int CONTROL_NO_IMAGE_HEIGHT = 20;
	/**
	 * PdfSigner adds a control number only when the config's control number setting equals this
	 * text exactly, case included.
	 */
	String ADD_CONTROL_NO_KEY = "Add_Control_No";
	String PAGE_NO_KEY = "Page_No";
	String IMAGE_PAGE_NO_KEY = "Image_Page_No";		
	String NAME_KEY = "name";
	String SLOT_KEY = "slot";
	String LIBRARY_KEY = "library";
	String MARGIN_KEY = "Margin";
	String HASH_ALGORITHM_KEY = "HashAlgorithm";
	/**
	 * Standard Java message digest algorithm names. PdfSigner passes the configured hash algorithm
	 * through unchanged.
	 */
	String SHA1_ALGORITHM = "SHA-1";
	String SHA256_ALGORITHM = "SHA-256";
	
	// signature page option tokens
	String LAST_PAGE_OPTION = "Last Page";
	String FIRST_PAGE_OPTION = "First Page";		
	String OTHERS_OPTION = "Others";
	String ALL_PAGES_OPTION = "All Pages";
	
	//Token types
	String ALADDIN_TOKEN = "Alladin";
	String RAINBOW_TOKEN = "Rainbow";
	String SELECT_TOKEN_OPTION = "Select Token";
	String OTHER_TOKEN_OPTION = "Other";		
	String ETPKCS11_DLL_PATH = "\\System32\\eTpkcs11.dll";
	String DKCK201_DLL_PATH = "\\System32\\DKCK201.dll";		
	
	String DEMO_PFX_FILE = "Demo.pfx";
	String CONFIG_FILE_NAME = "config.properties";
	String SUCCESS_FILE_NAME = "SUCCESS.TXT";		
	
	String COMMA_SEPARATED_FORMAT = "Comma Separated";
	String TAB_SEPARATED_FORMAT = "Tab Separated";
	String EXCEL_WORKBOOK_FORMAT = "Excel Workbook";	
	/**
	 * performSigning compares the store type with these, ignoring case. A value that matches
	 * neither PKCS12 nor HSMSafeNet is signed in the PKCS11 mode.
	 */
	String PKCS11_SIGNING_MODE = "PKCS11";
	String PKCS12_SIGNING_MODE = "PKCS12";
	String HSM_SAFENET_SIGNING_MODE = "HSMSafeNet";
	/**
	 * Free field names are this prefix plus a number counted from 1, e.g. Signature1, Signature2.
	 */
	String SIGNATURE_FIELD_PREFIX = "Signature";		
	String PKCS11_CONFIG_FILE = "pkcs11.cfg";
	String LOG_DIRECTORY_NAME = "log";
	/**
	 * Folder under the user.home directory from which issuer certificates are loaded when the
	 * chain is included.
	 */
	String CERTS_DIRECTORY_NAME = "certs"; 
	String PROCESSED_FOLDER_NAME = "Processed";	
	String SIGNED_STATUS = "Signed";
	String MAILED_STATUS = "Mailed";
	String FAILED_STATUS = "Failed";

	int FLAG_OFF = 0;		
	int FLAG_ON = 1;
	String TOP_LEFT_POSITION = "Top Left";
	String TOP_RIGHT_POSITION = "Top Right";
	String BOTTOM_LEFT_POSITION = "Bottom Left";
	String BOTTOM_RIGHT_POSITION = "Bottom Right";
	String TOP_CENTER_POSITION = "Top Center";
	String BOTTOM_CENTER_POSITION = "Bottom Center";
	String CENTER_POSITION = "Center";
	String LOG_TABLE_NAME = "tbllog";
	

	/**
	 * POSITION_OPTIONS and POSITION_CHOICES hold the same six positions in the same order, and
	 * CENTER_POSITION is in neither. Arrays in an interface are only final references, so their
	 * elements can still be reassigned at run time and every user would see the change.
	 */
	String[] POSITION_OPTIONS = {
		SignerConstants.TOP_LEFT_POSITION,
		SignerConstants.TOP_RIGHT_POSITION,
		SignerConstants.BOTTOM_LEFT_POSITION,
		SignerConstants.BOTTOM_RIGHT_POSITION,
		SignerConstants.TOP_CENTER_POSITION,
		SignerConstants.BOTTOM_CENTER_POSITION,
	};

	/**
	 * The same four page tokens that resolvePages accepts.
	 */
	String[] PAGE_OPTIONS = { 
		SignerConstants.LAST_PAGE_OPTION, 
		SignerConstants.FIRST_PAGE_OPTION,
		SignerConstants.ALL_PAGES_OPTION, 
		SignerConstants.OTHERS_OPTION 
	};

	String[] POSITION_CHOICES = { 
		SignerConstants.TOP_LEFT_POSITION, 
		SignerConstants.TOP_RIGHT_POSITION,
		SignerConstants.BOTTOM_LEFT_POSITION, 
		SignerConstants.BOTTOM_RIGHT_POSITION,
		SignerConstants.TOP_CENTER_POSITION,
		SignerConstants.BOTTOM_CENTER_POSITION, 
	};

	String[] TOKEN_OPTIONS = {
		SignerConstants.SELECT_TOKEN_OPTION, 
		SignerConstants.RAINBOW_TOKEN,
		SignerConstants.ALADDIN_TOKEN, 
		SignerConstants.OTHER_TOKEN_OPTION 
	};		
	
	/**
	 * Numeric size defaults. PdfSigner itself parses the signature width and height from the
	 * config strings with Integer.parseInt and does not read these.
	 */
	int SIGNATURE_DEFAULT_WIDTH = 150;
	int SIGNATURE_DEFAULT_HEIGHT = 65;
	int IMAGE_DEFAULT_WIDTH = 150;
	int IMAGE_DEFAULT_HEIGHT = 16;
	String DEMO_NAME = "Demo";		
	int DN_MIN_COMPONENTS = 3;
	int DN_MAX_COMPONENTS = 4;		
	/**
	 * Attribute names from an X.500 distinguished name: organisational unit, common name and
	 * organisation.
	 */
	String SUBJECT_ORG_UNIT_KEY = "OU";
	String SUBJECT_COMMON_NAME_KEY = "CN";
	String SUBJECT_ORGANIZATION_KEY = "O";
	String ISSUER_SUB_CA_NAME = "Example Sub-CA for Example Products";
	String COMPANY_NAME = "Example Corporation Ltd.";
	String PDFSIGNER_CERT_ALIAS = "EXAMPLE_PDFSIGNER_COM";
	String REGISTRATION_AUTHORITY_NAME = "Example-CA - Products - Registration Authority";
	String CERTIFYING_AUTHORITY_NAME = "Example Corporation Certifying Authority";
	String LOG4J_CONFIG_FILE = "Log4j.properties";
	String LOG_CONFIG_FILE = "Log.properties";
	String DEFAULT_FONT_NAME = "Arial";
	String DB_DRIVER_JAR_FILE = "DBJar.jar";

	String LICENSE_FILE_NAME = "fspi.lic";
	String LABEL_IMAGE_FILE = "label.jpg";
	String AES_ALGORITHM = "AES";
	String DEFAULT_LABEL_IMAGE_FILE = "label.jpg";
	String AES_CIPHER_NAME = "AES";

	String RESULT_COLUMN = "RESULT";		
	String INPUT_DIRECTORY_COLUMN = "INPUTDIRECTORY";		
	String OUTPUT_DIRECTORY_COLUMN = "OUTPUTDIRECTORY";		
	String SUCCESS_RESULT = "Success";		
	String FAILURE_RESULT = "Failure";		

	String FILENAME_COLUMN = "FILENAME";

	String LOG_EXCEL_FILE = "FileSignerPiLog.xls";

	/**
	 * Profile files are named with this extension, dot included.
	 */
	String PROFILE_FILE_EXTENSION = ".profile";		
	String DEFAULT_PROFILE_DELETE_MESSAGE = "Default Profile Deletion Not Allowed";		
	String PROFILE_DELETED_MESSAGE = "Successfully Deleted the Profile";		
	String PROFILE_MISSING_MESSAGE = "Selected Profile Missing. Removing the Profile from the List.";		
	String WRITE_PERMISSION_MESSAGE = "Write Permissions are not there. Settigs would not be saved. Contact Administrator for write permissions.";
	String READ_PERMISSION_MESSAGE = "Read Permission are not there on the input directory. Contact Administrator";		
	/**
	 * performSigning compares loadCertificates' result against this value.
	 */
	int RESULT_OK = 0;
	/**
	 * performSigning treats any value other than RESULT_OK as failure, so it never compares with
	 * this one directly.
	 */
	int RESULT_ERROR = -1;
	int STATUS_CODE_101 = 101;
	int STATUS_CODE_102 = 102;
	int STATUS_CODE_103 = 103;
	int STATUS_CODE_104 = 104;
	int STATUS_CODE_105 = 105;
	int STATUS_CODE_106 = 106;
	int STATUS_CODE_107 = 107;
	String LICENSE_NOT_FOUND_MESSAGE = "Could not find the lic filed";
	String SIGNING_OPERATION = "Signing";		
	String ENCRYPTION_OPERATION = "Encryption";
	/**
	 * Key of the standard java.vendor system property, whose value names the runtime vendor.
	 */
	String JAVA_VENDOR_PROPERTY = "java.vendor";
	String ORACLE_VENDOR = "Oracle Corporation";
	String IBM_VENDOR = "IBM";
	String SUN_VENDOR = "Sun";
	String IBM_PKCS11_PROVIDER = "com.ibm.crypto.pkcs11impl.provider.IBMPKCS11Impl";
	String SUN_PKCS11_PROVIDER = "sun.security.pkcs11.SunPKCS11";
	String LICENSE_TAMPERED_MESSAGE = "License File Tampered";		
}
