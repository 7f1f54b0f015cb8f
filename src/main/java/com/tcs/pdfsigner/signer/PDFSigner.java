package com.tcs.pdfsigner.signer;

import com.tcs.mailer.utils.ProfileMatcher;
import com.tcs.pdfsigner.utils.EmailComposer;
import com.tcs.pdfsigner.utils.PasswordDialog;
import com.tcs.pdfsigner.utils.SignerConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.MDC;

import unnamed.LicenseValidator;
import unnamed.LogDispatcher;
import unnamed.SignerContext;
import unnamed.SigningException;

/**
 * This class contains the methods that sign the input PDF files, connect to
 * the HSM and move the signed files to the output folder.
 */
public class PDFSigner {

	/**
	 * The var <code>message</code> is used to hold the message string.
	 */
	private String message;
	/**
	 * The <code>logger</code> used for logging purpose.
	 */
	private static Logger logger = Logger.getLogger(PDFSigner.class.getName());

	/**
	 * The var <code>fileLimit</code> is used restrict the number of input file
	 * to be processed.
	 */
	private int fileLimit = 100;

	/**
	 * The var <code>SigningPassword</code> is used to hold the HSM Password
	 */
	private String signingPassword = null;

	/**
	 * These counters are never reset by signing, so the summaries report totals since the object
	 * was created or since the setters were last called.
	 */
	private int signedCount = 0;

	private int failedCount = 0;

	private SignerConfig settings = null;

	private String selectedProfile = null;

	// location options for failed and processed documents
	private int movedToProcessed = 1;
	/**
	 * Values passed to moveFile. Any value other than these and movedToProcessed sends the file to
	 * "<out>/Signed" with no subfolder.
	 */
	private int movedToFailed = 3;
	private int movedToMailed = 4;

	EmailComposer emailComposer = null;

	/**
	 * Loads the license file from the classpath and validates it.
	 */
	static {
		// Any failure here, including a missing resource that leaves is null, fails class
		// initialization, so PDFSigner cannot be loaded at all.
		try {
			InputStream is = null;
			ByteArrayOutputStream baos = null;

			ClassLoader cl = PDFSigner.class.getClassLoader();
			
			is = cl.getResourceAsStream("fspi.lic");
			baos = new ByteArrayOutputStream();
			int read;
			// Reads until read() returns -1. A zero-byte read also ends the loop.
			do {
				byte[] buffer = new byte[1000];
				read = is.read(buffer);
				if (read != -1)
					baos.write(buffer, 0, read);
			} while (read > 0);

			try {
				LicenseValidator.load(baos.toByteArray());
				LicenseValidator.validate();
			} catch (SigningException e) {
				e.printStackTrace();
				throw new RuntimeException("License Validation failed.");
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException("License Validation failed..");
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("License Validation failed...");
		}
	}

	/**
	 * Signs the input folder of the profile chosen at the console.
	 */
	public static void main(String[] args) {
		SignerConfig config = new SignerConfig();
		config.setProfileName(new ProfileFilter().selectProfile());
		if (!config.loadProfile() || !config.validate(true)) {
			return;
		}
		PDFSigner signer = new PDFSigner(true);
		signer.setSettings(config);
		if (!config.getStoreType().equalsIgnoreCase(SignerConstants.PKCS12_SIGNING_MODE)) {
			PasswordDialog dialog = new PasswordDialog();
			dialog.display();
			signer.setSigningPassword(dialog.getPassword());
			dialog.dispose();
		}
		signer.signDirectory();
		System.out.println(signer.getMessage());
	}

	/**
	 * Setter method for SelectedProfile
	 * 
	 * @param profile
	 */
	public void setSelectedProfile(String profile) {
		this.selectedProfile = profile;
	}

	/**
	 * Getter for selected profile.
	 * 
	 * @return
	 */
	public String getSelectedProfile() {
		return this.selectedProfile;
	}

	/**
	 * This constructor checks the Java version.
	 */
	public PDFSigner(boolean b) {
		checkJavaVersion();
	}

	/**
	 * This method checks the Java version to make sure that <code>Java
	 * 1.5</code> is installed.
	 */
	private void checkJavaVersion() 
	{
		String version = System.getProperties().getProperty("java.version");

		if (version != null && version.length() > 0) {

			// versions without the "1." prefix (Java 9 and later) are newer than 1.5
			int major = version.startsWith("1.") ? Integer.parseInt(version.substring(2, 3)) : Integer.MAX_VALUE;

			// For example, "1.4.2" gives 4 and exits, "1.8.0_301" gives 8 and passes, and "11.0.2"
			// gives Integer.MAX_VALUE and passes.
			if (major < 5) {
				setMessage("You need to install the Java 1.5 JRE or above to run this application.");
				
				LogDispatcher.log(logger, this.getMessage(),  Level.FATAL, LogDispatcher.TARGET_BOTH);
				System.exit(0);
			}
		} else {
			setMessage("You need to install the Java 1.5 JRE or above to run this application.");
			
			LogDispatcher.log(logger, this.getMessage(),  Level.FATAL, LogDispatcher.TARGET_BOTH);
			
			System.exit(0);
		}
	}

	/**
	 * This method checks whether the input folder is not null and performs the
	 * signing operation by invoking the <code>signFiles()</code> method.
	 * 
	 * @return <true> if the document is signed and false which populates the
	 *         <code>message</code> with the respective errors
	 */
	public boolean signDirectory() {

		boolean ret = false;
		// Getting list of file in the input folder
		List files = listPdfFiles(settings.getInputDirectory());

		if (files != null && files.size() > 0) {
			ret = this.signFiles(files);
		} else {
			String message = "Input Directory (" + settings.getInputDirectory() + ") does not contain any PDF files.";
			
			LogDispatcher.log(logger, message,  Level.ERROR, LogDispatcher.TARGET_LOGGER);
			
			setMessage(message);

			return false;
		}
		return ret;

	}

	/**
	 * Processes one input file for signing.
	 * 
	 * @param inFile
	 */
	public boolean signFile(String inFile) {
		List files = new ArrayList();
		files.add(inFile);
		return this.signFiles(files);
	}

	/**
	 * Signs files in list order and stops at the first file that fails. The summary is then not
	 * logged and the message is not updated.
	 */
	private boolean signFiles(List files) {
		boolean ret = true;

		String fileDir = null;

		String vend = System.getProperty("java.vendor");
		int cnt = 0;
		if (files != null) {
			SignerContext sc = new SignerContext();
				
			if ((vend.indexOf("Sun") >= 0) || (vend.indexOf("Oracle Corporation") >= 0)) {
				SignerContext.registerProvider("sun.security.pkcs11.SunPKCS11");
			} else if (vend.indexOf("IBM") >= 0) {
				SignerContext.registerProvider("com.ibm.crypto.pkcs11impl.provider.IBMPKCS11Impl");
			}

			PdfSigner signer = new PdfSigner();
			signer.setIncludeCertChain(true);
			File inputFile = null;
			String abspath = null;
			String filename = null;
			String outputfname = null;
			int len = 0;
			// With a limit of 100 and 250 files, only the first 100 are signed. A limit of zero or
			// below processes every file.
			if (this.getFileLimit() > 0 && this.getFileLimit() < files.size()) {
				len = this.getFileLimit();
			} else {
				len = files.size();
			}

			String outDir = settings.getOutputDirectory();
			for (int i = 0; i < len; i++) {
				cnt = i + 1;
				String fileNo = "File " + cnt + ": ";

				abspath = (String) files.get(i);
				inputFile = new File(abspath);
				filename = inputFile.getName();
				// check the filename and get the corresponding subfolder.
				String subfolder = this.resolveSubfolderByName(abspath, outDir);

				// For example, output "out", subfolder "A" and file "x.pdf" give
				// "out/A/Signed/x.pdf". An empty subfolder gives "out//Signed", which File treats
				// as "out/Signed".
				fileDir = settings.getOutputDirectory() + File.separatorChar + subfolder + File.separator + "Signed";
				outputfname = fileDir + File.separator + filename;
				File oDir = new File(fileDir); // create output dir folder if the
												// user chosen folder is not
												// existing
				if (!oDir.exists()) {
					oDir.mkdirs();
				}
				signer.setContext(sc);
				signer.setHsmPassword(this.getSigningPassword());

				FileOutputStream fos = null;
				// Creates and removes an empty file at the target path to test that it can be
				// written before the HSM is used.
				try {
					File fil = new File(outputfname);
					fos = new FileOutputStream(fil);
					fos.close();

					// to delete the file in local output folder
					if (!fil.delete()) {
						fil.deleteOnExit();
					}
				} catch (IOException iex) {
					String errText = iex.getMessage();

					// These texts are Windows error messages. On other systems the final branch is
					// taken.
					if (errText.contains("Access is Denied") || errText.contains("The system cannot find the path specified")) {
						LogDispatcher.log(logger,  "Output Directory (" + outputfname + ") does not have permissions.",  Level.ERROR, LogDispatcher.TARGET_BOTH);
						LogDispatcher.log(logger, " Status : Exception raised " + iex.toString(),  Level.ERROR, LogDispatcher.TARGET_LOGGER);
					} else if (errText.contains("The process cannot access the file because it is being used by another process")) {
						LogDispatcher.log(logger, "Check if the file \n'" + outputfname + "'\n is being used/opened by another application.",  Level.ERROR, LogDispatcher.TARGET_BOTH);
						LogDispatcher.log(logger, " Status : Exception raised " + iex.toString(),  Level.ERROR, LogDispatcher.TARGET_LOGGER);
					} else {
						LogDispatcher.log(logger, "Please check the output folder(" + outputfname + ").",  Level.ERROR, LogDispatcher.TARGET_BOTH);
						LogDispatcher.log(logger, " Status : Exception raised " + iex.toString(),  Level.ERROR, LogDispatcher.TARGET_LOGGER);
					}

					return false;
				}

				MDC.put("FILENAME", filename);
				// Signing counts as a success only if the output file is also non-empty.
				if (signer.signFile(abspath, outputfname, settings) && (new File(outputfname).length() > 0)) {

					// On success this holds the signed output path; on failure it is set to "".
					this.setSelectedProfile(outputfname);

					MDC.put("RESULT", "Success");
					MDC.put("INPUTDIRECTORY", new File(abspath).getParent());
					MDC.put("OUTPUTDIRECTORY", new File(outputfname).getParent());
					
					LogDispatcher.log(logger, fileNo + filename + " - " + " Successfully signed.",  Level.INFO, LogDispatcher.TARGET_LOGGER);
					
					this.signedCount++;
					MDC.remove("RESULT");
					MDC.remove("INPUTDIRECTORY");
					MDC.remove("OUTPUTDIRECTORY");
					// move input file to processed folder
					this.moveFile(abspath, subfolder, this.movedToProcessed);
					MDC.remove("RESULT");
					MDC.remove("FILENAME");
				} else {
					this.setSelectedProfile("");
					MDC.put("RESULT", "Failure");
					MDC.put("INPUTDIRECTORY", new File(abspath).getParent());
					// This resolves to "<out>/<subfolder>/Failed", the folder moveFile uses for
					// movedToFailed.
					MDC.put("OUTPUTDIRECTORY", new File(outputfname).getParentFile().getParent() + File.separator + "Failed");
					LogDispatcher.log(logger, fileNo + filename + " " + "Failed to sign the file " + signer.getMessage(),  Level.ERROR, LogDispatcher.TARGET_LOGGER);
					MDC.remove("RESULT");
					MDC.remove("INPUTDIRECTORY");
					MDC.remove("OUTPUTDIRECTORY");
					this.failedCount++;
					// Move the file to Failed folder
					this.moveFile(abspath, subfolder, this.movedToFailed);
					// Failure
					return false;
				}
			}// End of For
		}
		// Counts are cumulative (see the counter fields), so earlier runs are included.
		String msg = "";
		int total = this.getSignedCount();
		if (total > 0)
			msg += "Successfully signed " + total + " file(s).\n";

		total = this.getFailedCount();

		if (total > 0)
			msg += "Failed to sign " + total + " file(s).";

		LogDispatcher.log(logger, msg,  Level.INFO, LogDispatcher.TARGET_LOGGER);
		
		this.setMessage("Operation Completed Successfully.");
		return ret;
	}

	/**
	 * Signs the given PDF data and writes the result to the output folder.
	 * 
	 * @param pdfdata
	 * @return
	 */
	public boolean signBytes(byte[] pdfdata, String inFilePath)
	{
		boolean ret = true;
		String fileDir = null;

		String vend = System.getProperty("java.vendor");
		SignerContext sc = new SignerContext();
			
		if ((vend.indexOf("Sun") >= 0) || (vend.indexOf("Oracle Corporation") >= 0)) {
			SignerContext.registerProvider("sun.security.pkcs11.SunPKCS11");
		} else if (vend.indexOf("IBM") >= 0) {
			SignerContext.registerProvider("com.ibm.crypto.pkcs11impl.provider.IBMPKCS11Impl");
		}

		PdfSigner signer = new PdfSigner();
		signer.setIncludeCertChain(true);

		String outDir = settings.getOutputDirectory();
		File inputFile = new File(inFilePath);
		String filename = inputFile.getName();
		// This matches the profile against the full input path, whereas signFiles matches only the
		// file name.
		String subfolder = this.resolveSubfolder(inFilePath, outDir);

		fileDir = settings.getOutputDirectory() + File.separatorChar + subfolder + File.separator + "Signed";
		String outputfname = fileDir + File.separator + filename;
		File oDir = new File(fileDir); // create output dir folder if the user
										// chosen folder is not existing
		if (!oDir.exists()) {
			oDir.mkdirs();
		}
		signer.setContext(sc);
		signer.setHsmPassword(this.getSigningPassword());

		FileOutputStream fos = null;
		try {
			File fil = new File(outputfname);
			fos = new FileOutputStream(fil);
			fos.close();

			// to delete the file in local output folder
			if (!fil.delete()) {
				fil.deleteOnExit();
			}
		} catch (IOException iex) {
			String errText = iex.getMessage();

			if (errText.contains("Access is Denied") || errText.contains("The system cannot find the path specified")) {
				LogDispatcher.log(logger,  "Output Directory (" + outputfname + ") does not have permissions.",  Level.ERROR, LogDispatcher.TARGET_BOTH);
				LogDispatcher.log(logger, " Status : Exception raised " + iex.toString(),  Level.ERROR, LogDispatcher.TARGET_LOGGER);
			} else if (errText.contains("The process cannot access the file because it is being used by another process")) {
				LogDispatcher.log(logger, "Check if the file \n'" + outputfname + "'\n is being used/opened by another application.",  Level.ERROR, LogDispatcher.TARGET_BOTH);
				LogDispatcher.log(logger, " Status : Exception raised " + iex.toString(),  Level.ERROR, LogDispatcher.TARGET_LOGGER);
			} else {
				LogDispatcher.log(logger, "Please check the output folder(" + outputfname + ").",  Level.ERROR, LogDispatcher.TARGET_BOTH);
				LogDispatcher.log(logger, " Status : Exception raised " + iex.toString(),  Level.ERROR, LogDispatcher.TARGET_LOGGER);
			}

			return false;
		}

		// Unlike signFiles, a failure here does not return early: ret becomes false and the summary
		// is still logged.
		if (signer.signBytes(pdfdata, outputfname, inFilePath, settings) && (new File(outputfname).length() > 0)) {

			this.setSelectedProfile(outputfname);

			MDC.put("RESULT", "Success");
			MDC.put("OUTPUTDIRECTORY", new File(outputfname).getParent());
			this.signedCount++;
			MDC.remove("RESULT");
			MDC.remove("INPUTDIRECTORY");
			MDC.remove("OUTPUTDIRECTORY");
			// move input file to processed folder
			this.moveFile(inFilePath, subfolder, this.movedToProcessed);
			// send mail
			this.sendEmail(outputfname);
		} else {
			this.setSelectedProfile("");
			MDC.put("RESULT", "Failure");
			MDC.put("OUTPUTDIRECTORY", new File(outputfname).getParentFile().getParent() + File.separator + "Failed");
			MDC.remove("RESULT");
			MDC.remove("OUTPUTDIRECTORY");
			this.failedCount++;
			// Move the file to Failed folder
			this.moveFile(inFilePath, subfolder, this.movedToFailed);
			ret = false;
		}
		MDC.remove("RESULT");
		MDC.remove("FILENAME");

		String msg = "";
		int total = this.getSignedCount();
		if (total > 0)
			msg += "Successfully signed " + total + " file(s).\n";
		
		total = this.getFailedCount();
		if (total > 0)
			msg += "Failed to sign " + total + " file(s).";
		LogDispatcher.log(logger, msg,  Level.INFO, LogDispatcher.TARGET_LOGGER);

		this.setMessage(ret ? "Operation Completed Successfully." : signer.getMessage());
		return ret;
	}

	private String resolveSubfolder(String filePath, String outDir) {
		String subfolder = "";
		ProfileMatcher profile = new ProfileMatcher();
		if (profile.matches(filePath)) {
			subfolder = profile.getSubfolder();
		}
		File oDir = new File(outDir + File.separator + subfolder);
		if (oDir != null && !oDir.exists()) {
			oDir.mkdirs();
		}
		return subfolder;
	}

	/**
	 * Sends the signed file by email and moves it to the mailed folder.
	 * 
	 * @param signedFile
	 * @return
	 */
	boolean sendEmail(String signedFile) {
		// Mail is sent only for settings version 3.0 or later with sending enabled, and false is
		// returned otherwise.
		if (settings.getVersion() >= 3.0F) {
			if (settings.isSendMail()) {

				// The composer and its connection are kept across calls. A failed setConnection
				// clears it, so the next call tries again.
				if (emailComposer == null) {
					emailComposer = new EmailComposer();
					boolean init = emailComposer.setConnection(settings);
					if (!init) {
						emailComposer = null;
					}
				}
				if (emailComposer != null && emailComposer.sendMail(signedFile, settings)) {
					String filename = (new File(signedFile).getName());
					ProfileMatcher profile = new ProfileMatcher();
					// The profile is matched against the file name only. If nothing matches, the
					// file stays in Signed although true is still returned.
					if (profile.matches(filename)) {
						this.moveFile(signedFile, profile.getSubfolder(), this.movedToMailed);
					} else {
						LogDispatcher.log(logger, "Failed to move the signed file " + signedFile + " to mailed folder.",  Level.ERROR, LogDispatcher.TARGET_LOGGER);
					}
					MDC.put("RESULT", "Success");
					MDC.put("INPUTDIRECTORY", new File(signedFile).getParent());
					MDC.put("FILENAME", new File(signedFile).getName());
					LogDispatcher.log(logger, " Email sent successfully.",  Level.INFO, LogDispatcher.TARGET_LOGGER);
					MDC.remove("RESULT");
					MDC.remove("INPUTDIRECTORY");
					MDC.remove("FILENAME");
					return true;
				} else {
					MDC.put("RESULT", "Failure");
					MDC.put("INPUTDIRECTORY", new File(signedFile).getParent());
					MDC.put("FILENAME", new File(signedFile).getName());

					String msg = this.emailComposer != null ? this.emailComposer.getMessage() : "";
					// Adds "- " before detail messages, but not before the generic "Email could
					// not be sent." text.
					if (msg != null && msg.trim().length() > 0 && !(msg.trim().equals("Email could not be sent."))) {
						msg = "- " + msg;
					}
					LogDispatcher.log(logger, "Failed to send the email " + msg,  Level.ERROR, LogDispatcher.TARGET_LOGGER);
					MDC.remove("RESULT");
					MDC.remove("INPUTDIRECTORY");
					MDC.remove("FILENAME");
				}
			}
		}
		return false;
	}

	/**
	 * This method resolves the subfolder for a file from its name and creates
	 * it under the output directory.
	 * 
	 * @param filename
	 * @param outDir
	 * @return
	 */
	private String resolveSubfolderByName(String filename, String outDir) {

		String subfolder = "";
		String fname = new File(filename).getName();
		ProfileMatcher profile = new ProfileMatcher();
		if (profile.matches(fname)) {
			subfolder = profile.getSubfolder();
		}
		File oDir = new File(outDir + File.separator + subfolder);
		if (oDir != null && !oDir.exists()) {
			oDir.mkdirs();
		}

		return subfolder;
	}

	/**
	 * This moves the file to the specified sub folder.
	 * 
	 * @param filename
	 * @param option
	 * @return
	 */
	private boolean moveFile(String filename, String subfolder, int option) {
		// Copies the file into "<out>/<subfolder>/<Processed|Failed|Mailed>" and then removes the
		// source. Returns false only if the folder cannot be made or the copy throws.
		File inputParentPath = null;
		File outputParentPath = null;
		String sub = "";
		boolean useSubfolder = true;
		if (option == this.movedToProcessed) {
			sub = "Processed";
			outputParentPath = new File(settings.getOutputDirectory());
		} else if (option == this.movedToFailed) {
			sub = "Failed";
			outputParentPath = new File(settings.getOutputDirectory());
		} else if (option == this.movedToMailed) {
			sub = "Mailed";
			outputParentPath = new File(settings.getOutputDirectory());

		} else {
			// for sign option move signed files
			sub = "Signed";
			outputParentPath = new File(settings.getOutputDirectory());
			useSubfolder = false;
		}

		// For example, "out", "A" and Failed give "out/A/Failed", and any other option gives
		// "out/Signed".
		String destination = useSubfolder ? outputParentPath + (File.separator + subfolder + File.separatorChar + sub)
				: outputParentPath + File.separator + sub;
		File file = new File(destination);
		if (!file.exists() && (file.isFile() || !file.mkdirs())) {
			String msg = "Please create the folder " + destination;
			LogDispatcher.log(logger, msg,  Level.ERROR, LogDispatcher.TARGET_LOGGER);
			return false;
		}

		destination = destination + File.separator + (new File(filename).getName());

		// Copying a file onto itself would truncate it when the output stream opens, so identical
		// paths are left alone. The comparison ignores case.
		File f1 = new File(filename);
		File f2 = new File(destination);
		// check source and destination same then return;
		if (f1.getAbsolutePath().equalsIgnoreCase(f2.getAbsolutePath())) {
			return true;
		}
		try (FileInputStream in = new FileInputStream(f1); FileOutputStream out = new FileOutputStream(f2)) {
			byte[] buf = new byte[4096];
			int len = 0;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();

			// If the source cannot be deleted, it tries a rename, then a shell "move", and finally
			// deletion at JVM exit when the move fails.
			if (!f1.delete()) {
				if (!f1.renameTo(f2)) {
					try {
						Process move = Runtime.getRuntime().exec(new String[] { "cmd", "/c", "move", "/y", f1.getAbsolutePath(), f2.getAbsolutePath() });
						if (move.waitFor() != 0) {
							f1.deleteOnExit();
						}
					} catch (Exception ex) {
						// If no process could be created, delete the file
						// when the JVM exits.
						f1.deleteOnExit();
					}// inner catch
				}// ren if
			}// del if
			return true;
		} catch (IOException io) {
			io.printStackTrace();
			return false;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * This returns the task completion message.
	 * 
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Assigns the message string.
	 * 
	 * @param message
	 *            the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Gets the file limit of the input files.
	 * 
	 * @return the fileLimit
	 */
	public int getFileLimit() {
		return fileLimit;
	}

	/**
	 * Assigns the file limit of the input files.
	 * 
	 * @param fileLimit
	 *            the fileLimit to set
	 */
	public void setFileLimit(int fileLimit) {
		this.fileLimit = fileLimit;
	}

	/**
	 * This returns the HSM password.
	 * 
	 * @return the signingPassword
	 */
	public String getSigningPassword() {
		return signingPassword;
	}

	/**
	 * This assigns the HSM password.
	 * 
	 * @param signingPassword
	 *            the signingPassword to set
	 */
	public void setSigningPassword(String signingPassword) {
		this.signingPassword = signingPassword;
	}

	/**
	 * @param conDir
	 *            sets the container directory
	 * @return
	 */
	public List listPdfFiles(String conDir) {
		PdfFileFilter fileFilter = new PdfFileFilter();
		File dir = new File(conDir);
		// listFiles returns null when conDir is missing or not a directory, so both that case and
		// "no PDFs" return null.
		File[] contents = dir.listFiles(fileFilter);
		List files = fileFilter.getFiles();
		if (contents != null && contents.length > 0) {
			return files;
		}

		setMessage("Input Directory (" + conDir + ") does not contain any PDF files.");
		return null;

	}

	/**
	 * @return the settings
	 */
	public SignerConfig getSettings() {
		return settings;
	}

	/**
	 * @param settings
	 *            the settings to set
	 */
	public void setSettings(SignerConfig settings) {
		this.settings = settings;
	}

	/**
	 * @return the failedCount
	 */
	public int getFailedCount() {
		return failedCount;
	}

	/**
	 * @param failedCount
	 *            the failedCount to set
	 */
	public void setFailedCount(int failedCount) {
		this.failedCount = failedCount;
	}

	/**
	 * @return the signedCount
	 */
	public int getSignedCount() {
		return signedCount;
	}

	/**
	 * @param signedCount
	 *            the signedCount to set
	 */
	public void setSignedCount(int signedCount) {
		this.signedCount = signedCount;
	}

	/**
	 * Signs the input data held in the settings and returns the result.
	 * 
	 * @return
	 */
	public Object signPdfData()
	{
		Object responseObject = null;

		try {
			// Instantiating a signer context
			SignerContext sc = new SignerContext();

			byte[] inputData = settings.getInputData();

			if (inputData != null && inputData.length > 0) {

				// Instantiating the PDF signer for signing the input PDF data
				PdfSigner signer = new PdfSigner();
				signer.setContext(sc);
				// Getting the toBeSigned Data for the specified input pdf data
				responseObject = signer.signBytesForResult(inputData, settings);

				// A response whose toString() is empty is treated the same as null.
				if (responseObject != null && responseObject.toString().length() > 0) {
					return responseObject;
				}

				String message = "toBeSignedData is null";
				LogDispatcher.log(logger, message, Level.ERROR, LogDispatcher.TARGET_LOGGER);
				setMessage(message);
				return null;
			}

			String message = "PDF Data is null";
			LogDispatcher.log(logger, message, Level.ERROR, LogDispatcher.TARGET_LOGGER);
			setMessage(message);
			return null;

		} catch (Exception e) {
			// Exceptions return null with the exception in the message.
			e.printStackTrace();
			setMessage("Failed to sign the PDF data " + e.toString());
			return null;
		}
	}
}
