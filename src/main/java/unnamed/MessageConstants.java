/*
 * Holds user-facing message texts about reading PDFs, signing, email, profiles and configuration
 * files. Some begin or end with a space so that a caller can join them to a file name, as in
 * SIGN_FAILED followed directly by the name.
 */
package unnamed;

public interface MessageConstants {

	public static final String PDF_READ_FAILED = "Failed to read the PDF - ";
	public static final String EXCEPTION_STATUS = " Status : Exception raised ";
	public static final String JRE_REQUIRED = "You need to install the Java 1.5 JRE or above to run this application.";
	public static final String SIGN_SUCCESS = " Successfully signed.";
	public static final String SIGN_FAILED = "Failed to sign the file ";
	public static final String EMAIL_SENT = " Email sent successfully.";
	public static final String EMAIL_FAILED = "Failed to send the email ";
	public static final String PROFILE_EXISTS = "Profile Already Exists";
	public static final String PROFILE_NAME_INVALID = "Invalid Profile Name";
	public static final String CONFIG_FILE_MISSING = "Error : Original Configuration File Missing...Reinstall the application";
	public static final String DEFAULT_PROFILE_FAILED = "Deafult Profile Creation Failed : Check Logs";
	public static final String DEFAULT_PROFILE_FILE_MISSING = "Error : Original Default profile File Missing...Reinstall the application";

}
