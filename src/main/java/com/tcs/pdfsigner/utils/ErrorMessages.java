/*
 * Shared message texts kept as public static strings: user-facing texts for token access, wrong or
 * locked token passwords and missing or invalid email server settings, plus the PKCS#11
 * return-value names CKR_PIN_LOCKED and CKR_PIN_INCORRECT.
 */
package com.tcs.pdfsigner.utils;

public abstract class ErrorMessages {
	public static String tokenAccessError = "Failed to access the Token - ";
	public static String tokenCheckHint = "Check if Token is properly inserted and if token is inserted in the slot number as specified.";
	public static String pinLockedCode = "CKR_PIN_LOCKED";
	public static String pkcs11NotFound = "PKCS11 not found";
	public static String tokenPasswordLocked = "Token Password is Locked. Please check the token.";
	public static String pinIncorrectCode = "CKR_PIN_INCORRECT";
	public static String passwordRetryWarning = "Enter The Right Password, Token Gets Locked After 3 invalid Entries"; 
	public static String wrongTokenPassword = "Password of the PKCS11 token is wrong. Please try again";
	public static String invalidEmailServer = "Email Server is invalid.";
	public static String emailServerMissing = "Email Server is not specified.";
	public static String emailPortMissing = "Email Port number is not specified.";
}
