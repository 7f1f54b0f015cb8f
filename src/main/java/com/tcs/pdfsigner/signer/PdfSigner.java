/*
 * Signs a PDF, given as a file path or as bytes, in two passes: first it adds one empty signature
 * field for each chosen page, then it signs all of those fields in a single call. resolvePages
 * turns the configured page option into page numbers and findFreeSignatureName picks an unused
 * field name for each page. signPage adds the field and leaves the new PDF in the pdfBytes field,
 * which the page loop reads back before the next page. performSigning or performSigningForResult
 * then puts the parameters for PdfStamper into a Hashtable. Each step reports through the shared
 * message field, which later steps overwrite, and the public methods catch exceptions and turn
 * them into false or null.
 */
package com.tcs.pdfsigner.signer;

import com.lowagie.text.pdf.PdfReader;
import com.tcs.formsignerpro.Response;
import com.tcs.formsignerpro.SSFErrors;
import com.tcs.pdfsigner.controlnumber.ControlNumberConfig;
import com.tcs.pdfsigner.utils.SignerConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import unnamed.LogDispatcher;
import unnamed.PdfStamp;
import unnamed.SignerContext;
import unnamed.StreamBytesReader;

public class PdfSigner {

	static Logger LOG = Logger.getLogger(PdfSigner.class.getName());

	private OutputStream outputStream;

	/**
	 * Passed to every PdfStamper that signPage creates, through setSettings.
	 */
	private SignerContext context;

	/**
	 * Last status text. Each step overwrites it, so after a call it holds only the latest success
	 * or failure note.
	 */
	private String message;

	/**
	 * Hand-off slot: signPage stores the PDF with the newly added field here, and the page loop
	 * reads it back with getPdfBytes before the next field.
	 */
	private byte[] pdfBytes;

	/**
	 * When true, both signing methods try to load every certificate file from the certs folder
	 * under the user's home directory and pass them as the chain.
	 */
	private boolean includeCertChain;

	/**
	 * Sent as the HSM password in the HSMSafeNet mode and as the token password in the PKCS11
	 * mode. The PKCS12 mode uses the config's key store password instead.
	 */
	private String hsmPassword;
	
	/**
	 * Overwritten from the config in signBytes just before performSigning, which passes it on in
	 * the HSMSafeNet and PKCS11 modes.
	 */
	private String certificateAlias;
	
	/**
	 * Base name of the input, set by signFile. signBytes takes its own file name argument and
	 * doesn't read this field.
	 */
	private String fileName;
	
	private int pageCount;

	public String getCertificateAlias() {
		return certificateAlias;
	}

	public void setCertificateAlias(String certificateAlias) {
		this.certificateAlias = certificateAlias;
	}

	public String getHsmPassword() {
		return hsmPassword;
	}

	public void setHsmPassword(String hsmPassword) {
		this.hsmPassword = hsmPassword;
	}

	public boolean isIncludeCertChain() {
		return includeCertChain;
	}

	public void setIncludeCertChain(boolean includeCertChain) {
		this.includeCertChain = includeCertChain;
	}

	/**
	 * Reads the whole file into memory and hands the bytes to signBytes with only the base name,
	 * e.g. /in/a.pdf gives a.pdf. Returns false if reading or signing fails, with the reason left
	 * in the message.
	 */
	public boolean signFile(String inputPdfFileName, String outputPdfFileName,
			SignerConfig signerConfig) {
		boolean isFileSigned = false;

		/* Get the file name (with extension) without the directory part */
		File file = new File(inputPdfFileName);
		String fileName = file.getName();
		setFileName(fileName);

		try {
			/* Check for whether the Input file can be read or not */
			FileInputStream inputStream = new FileInputStream(inputPdfFileName);
			StreamBytesReader streamReader = new StreamBytesReader();
			byte[] pdfBytes = streamReader.readAll(inputStream);
			isFileSigned = signBytes(pdfBytes, outputPdfFileName, fileName, signerConfig);
			if (!isFileSigned) {
				/* Since Signing is not sucessfull, return a false flag */
				return false;
			}
			
		} catch (Exception exception) {
			exception.printStackTrace();
			setMessage(" Status : Exception raised " + exception.toString());
			return false;
		}

		return true;
	}

	/**
	 * Adds one signature field for each resolved page, optionally builds a control number image,
	 * then signs every added field into outputPdfFileName with one performSigning call. Returns
	 * true only if each step succeeds. Any exception, including a non-numeric signature width or
	 * height thrown by signPage, is caught and gives false.
	 */
	public boolean signBytes(byte[] pdfBytes, String outputPdfFileName, String fileName, 
			SignerConfig signerConfig) {

		boolean isFileSigned = true;		
		List signFieldList = null;
		File tempImageFile = null;
		ByteArrayInputStream byteStream = null;
		String controlNumberImage = null;

		try {				
			// resolvePages may read this stream to count pages and then close it, so it is not
			// reused for signing; the loop below replaces it.
			byteStream = new ByteArrayInputStream(pdfBytes);
			/* Resolve the page number for setting the Signature */
			signFieldList = resolvePages(byteStream ,signerConfig);			

			if (signFieldList == null || signFieldList.isEmpty()) {
				/*
				 * Something was wrong with the page number should be a positive
				 * number and well within the page cnt.
				 */
				return false;
			}			

			List signatureFieldList = new ArrayList();
			/*
			 * For multiple signature support. We need to get the signature
			 * field name dynamically before each signing. So we reseleve
			 * the pdfBytes after finding the free signature field
			 */
			String freeSignatureField;
			// One pass for each page. Each pass searches the bytes produced by the previous pass,
			// so the field just added is among the names checked: if the first pass added
			// Signature1, the second picks Signature2.
			for (int i = 0; i < signFieldList.size(); i++) {
				int signatureFieldPage = ((Integer) signFieldList.get(i))
				.intValue();
				freeSignatureField = findFreeSignatureName(pdfBytes);
				if (freeSignatureField == null) {
					return false;
				}
				signatureFieldList.add(freeSignatureField);

				boolean isFileSignedForSign = signPage(pdfBytes, freeSignatureField, signatureFieldPage
						,signerConfig);

				if (!isFileSignedForSign) {
					return false;
				}
				
				// The field-added PDF comes back through the pdfBytes field, not as a return
				// value. The fresh stream over it is what performSigning reads after the last
				// pass.
				pdfBytes = getPdfBytes();
				byteStream = new ByteArrayInputStream(pdfBytes);
				
				if (pdfBytes == null || pdfBytes.length <= 0) {
					/*
					 * Since in-process File is not available, we cannot
					 * proceed further.
					 */
					return false;
				}
			}

			String controlNumber = null;
			signerConfig.setTag(null);
			String controlNumberOption = signerConfig.getControlNumber();
			if (controlNumberOption!= null && controlNumberOption.equals(
					SignerConstants.ADD_CONTROL_NO_KEY)) {
				// The control number image path reaches performSigning only through the config's
				// tag, which is cleared above for each file. If the generator gives no number or the
				// image cannot be made, signing goes on without it.
				tempImageFile = File.createTempFile("tmp","jpg");
				tempImageFile.deleteOnExit();
				controlNumberImage = tempImageFile.getAbsolutePath();
				PdfStamper pdfStamper = new PdfStamper();

				ControlNumberConfig controlNumberConfig = new ControlNumberConfig();	
				controlNumberConfig.setFileName(fileName);
				controlNumber = pdfStamper.generateControlNumber(signerConfig,controlNumberConfig);
				// The image text is "Control No " followed by the number, drawn at the 250 by 20
				// size taken from SignerConstants.
				if(controlNumber != null && pdfStamper.createTextImage("Control No "+controlNumber, controlNumberImage,
				SignerConstants.CONTROL_NO_IMAGE_WIDTH,SignerConstants.CONTROL_NO_IMAGE_HEIGHT)){
					signerConfig.setTag(controlNumberImage);	
				}else{
					LogDispatcher.log(LOG, 
							"Could not create control number.Control no wont be added.", 
							Level.INFO, LogDispatcher.TARGET_LOGGER);
				}
			}
			// Creating the stream creates or truncates the output file before signing, so a failed
			// signing still leaves a file at this path.
			OutputStream fileOutputStream = new FileOutputStream(outputPdfFileName);

			// Copied here because performSigning reads the alias from the field, not from the
			// config.
			setCertificateAlias(signerConfig.getCertAlias());
			
			isFileSigned = performSigning(byteStream, fileOutputStream
			, signatureFieldList, signerConfig);
			
			// The temporary image is removed right after signing. If the delete fails,
			// deleteOnExit queues the file again for removal when the JVM exits.
			if( controlNumberImage!=null && controlNumberImage.length() > 0){
				File file = new File(controlNumberImage);
				boolean isDeleted = file.delete();
				if(!isDeleted){
					file.deleteOnExit();
				}
			}
			
			// Closed whether or not signing succeeded, because performSigning catches its own
			// exceptions and only returns false.
			fileOutputStream.close();
			
			if (!isFileSigned) {
				/* Since Signing is not successful, return a false flag */
				setMessage("Failed to sign the file " + fileName);
				return false;
			}
			setMessage(" Successfully signed.");

		} catch (Exception exception) {
			exception.printStackTrace();
			setMessage(" Status : Exception raised " + exception.toString());
			return false;
		}
		return true;
	}

	/**
	 * This Method checks for the availability of the page number for the
	 * signature and returns the value . 
	 */
	private List resolvePages(InputStream pdfInputStream ,SignerConfig signerConfig) {
		int totalNoPages = 0;
		List freeSignatureFieldPageList = null;

		// Options are matched case-sensitively with equals. A value that matches none of the four
		// leaves the list null, which both callers treat as failure.
		String pageOption = signerConfig.getSignaturePage();

		if (pageOption.equals(SignerConstants.FIRST_PAGE_OPTION)) {

			// The first page needs no page count, so the stream is left unread here.
			freeSignatureFieldPageList = new ArrayList();
			freeSignatureFieldPageList.add(new Integer(1));

		} else if (pageOption.equals(SignerConstants.ALL_PAGES_OPTION)) {
			freeSignatureFieldPageList = new ArrayList();
			// countPages returns -1 when the PDF can't be read, so the loop adds nothing and the
			// empty list makes the callers fail.
			totalNoPages = countPages(pdfInputStream);
			for (int pageNo = 1; pageNo <= totalNoPages; pageNo++) {
				freeSignatureFieldPageList.add(new Integer(pageNo));
			}
			return freeSignatureFieldPageList;
		} else if (pageOption.equals(SignerConstants.LAST_PAGE_OPTION)) {
			totalNoPages = countPages(pdfInputStream);
			freeSignatureFieldPageList = new ArrayList();
			freeSignatureFieldPageList.add(new Integer(totalNoPages));

		}// end of else if PageOption.equals("Last Page")
		else if (pageOption.equals(SignerConstants.OTHERS_OPTION)) {
			String signPageNumber = signerConfig.getPageNumber();
			int totalPages = 0;
			int pageNumber = 0;

			totalPages = countPages(pdfInputStream);

			// Zero pages, or -1 from a read failure, returns null before the page setting is
			// parsed.
			if (totalPages <= 0) {
				setMessage("Failed to sign the file No pages found");
				return freeSignatureFieldPageList;
			}

			if (signPageNumber != null && signPageNumber.trim().length() > 0) {

				// The split is on commas only, with no trimming, so in "2, 5" the part " 5" fails
				// to parse and the whole list collapses to the last page below.
				String[] listOfPageNumbers = signPageNumber.split(",");
				List listOfPageNumber = null;
				if (listOfPageNumbers != null && listOfPageNumbers.length > 0) {
					listOfPageNumber = Arrays.asList(listOfPageNumbers);
					freeSignatureFieldPageList = new ArrayList();
					for (int index = 0; index < listOfPageNumber.size(); index++) {
						try {
							pageNumber = Integer
							.parseInt((String) listOfPageNumber.get(index));
							// In-range numbers are kept in the given order, repeats included. With
							// 4 pages and "2,9,7": 2 is kept, 9 maps to last page 4, and 7 finds 4
							// already present and only logs, giving [2, 4].
							if (pageNumber > 0 && pageNumber <= totalPages) {
								freeSignatureFieldPageList.add(new Integer(pageNumber));
							} else {
								// Over-range numbers add the last page only once. totalPages is
								// boxed for the contains check, so it matches the Integer entries.
								if (pageNumber > 0 && pageNumber > totalPages) {
									/*
									 * Page number is greater than the total
									 * number of pages. So we add the signature
									 * to last page, unless it is already there.
									 */
									if (freeSignatureFieldPageList
											.contains(totalPages)) {
										setMessage("Consecutive invalid Page number("
												+ pageNumber
												+ "). Signature has already been added to the last page.");
										LogDispatcher.log(LOG, getMessage(),
												Level.ERROR,
												LogDispatcher.TARGET_LOGGER);
									} else {
										setMessage("Invalid Page number setting("
												+ pageNumber
												+ "). Signature will be added to the last page.");
										LogDispatcher.log(LOG, getMessage(),
												Level.ERROR,
												LogDispatcher.TARGET_LOGGER);
										freeSignatureFieldPageList
										.add(new Integer(totalPages));
									}
									
								}// outer if.
								else {
									setMessage("Invalid Page number setting("
											+ pageNumber
											+ "). Signature will be added to the last page.");
									LogDispatcher.log(LOG, getMessage(),
											Level.ERROR,
											LogDispatcher.TARGET_LOGGER);
									// Zero and negative numbers reach this branch and add the last
									// page with no duplicate check, so "0,-1" on 4 pages gives [4,
									// 4].
									freeSignatureFieldPageList
									.add(new Integer(totalPages));
								}
							}
						}// try block
						catch (NumberFormatException nfe) {
							setMessage(
											"Invalid Page number setting. Signature will be added to the last page.");
							LogDispatcher.log(LOG, getMessage(), Level.ERROR,
									LogDispatcher.TARGET_LOGGER);
							// A single non-numeric entry discards the pages collected so far and
							// returns only the last page.
							freeSignatureFieldPageList = new ArrayList();
							freeSignatureFieldPageList
							.add(new Integer(totalPages));
							return freeSignatureFieldPageList;
						}

					}// end of for loop.
				}// end of if PageOption.length > 0
			}// end of if signPageNumber != null && signPageNumber.length() > 0
			else {
				// A blank or missing page setting falls back to the last page.
				setMessage(
						"Invalid Page number setting. Signature will be added to the last page.");
				LogDispatcher.log(LOG, getMessage(), Level.ERROR,
						LogDispatcher.TARGET_LOGGER);
				freeSignatureFieldPageList = new ArrayList();
				freeSignatureFieldPageList.add(new Integer(totalPages));
			}
		}
		return freeSignatureFieldPageList;
	}

	/**
	 * Helper function to find a signature field name that is not yet used
	 * in the PDF.
	 */
	private String findFreeSignatureName(byte[] pdfBytes) {
		String freeSignatureFieldName = null;

		List signedSignatureFieldNameList = new ArrayList();
		List unsignedSignatureFieldNameList = new ArrayList();
		List allSignatureFieldNameList = new ArrayList();
		boolean freeFieldNameFound;
		Hashtable parameters = new Hashtable();
		ByteArrayInputStream byteStream = null;


		freeFieldNameFound = false;
		int signatureCount = 1;
		
		try {			
			byteStream = new ByteArrayInputStream(pdfBytes);
			
			// Keep these key strings exactly as written, trailing spaces included, because a
			// Hashtable lookup compares the whole string.
			parameters.put("Input PDF Stream", byteStream);
			parameters.put("Signature Field Type ",
			"Unsigned Signature Fields");

			Response response = PdfStamper.getSignatureFields(parameters,unsignedSignatureFieldNameList);

			// If the unsigned-field query fails, no name is chosen, and the method returns null
			// with "Invalid input PDF".
			if (response.getError() == SSFErrors.GET_SIGNATURE_FIELD_SUCCESS
					.longValue()) {

				if (unsignedSignatureFieldNameList != null
						&& unsignedSignatureFieldNameList.size() > 0) {
					for (int index = 0; index < unsignedSignatureFieldNameList
							.size(); index++) {
						allSignatureFieldNameList
						.add(unsignedSignatureFieldNameList
								.get(index));
					}
				}

				parameters.clear();
				// A new stream over the same bytes is used, since the first query may have read
				// byteStream to its end.
				parameters.put("Input PDF Stream", new ByteArrayInputStream(pdfBytes));
				parameters.put("Signature Field Type ", "Signed Signature Fields");

				response = PdfStamper.getSignatureFields(parameters,
						signedSignatureFieldNameList);
				// If the signed-field query fails, the name is chosen from the unsigned names
				// alone.
				if (response.getError() == SSFErrors.GET_SIGNATURE_FIELD_SUCCESS
						.longValue()) {
					for (int index = 0; index < signedSignatureFieldNameList
							.size(); index++) {
						allSignatureFieldNameList
						.add(signedSignatureFieldNameList
								.get(index));
					}
				}

				freeSignatureFieldName = SignerConstants.SIGNATURE_FIELD_PREFIX
				+ signatureCount;
				// Tries Signature1, Signature2 and so on, up to one past the number of known
				// names. n names can fill at most n of those numbers, so a free one is always
				// found here. With the names {Signature1, Signature3}, it returns Signature2.
				while (signatureCount <= allSignatureFieldNameList.size() + 1) {
					if (!allSignatureFieldNameList
							.contains(freeSignatureFieldName)) {
						freeFieldNameFound = true;
						break;
					} else {
						freeSignatureFieldName = SignerConstants.SIGNATURE_FIELD_PREFIX
						+ (signatureCount + 1);
						signatureCount++;
					}
				}
			}

			if (!freeFieldNameFound) {
				setMessage("Invalid input PDF");
			}
		} catch (Exception exception) {
			exception.printStackTrace();			
			setMessage(" Status : Exception raised " + exception.toString());
		}
		return freeSignatureFieldName;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}	

	public OutputStream getOutputStream() {
		return outputStream;
	}

	public void setOutputStream(OutputStream outputstream) {
		this.outputStream = outputstream;
	}

	public SignerContext getContext() {
		return context;
	}

	public void setContext(SignerContext context) {
		this.context = context;
	}	

	/**
	 * Adds an empty signature field named freeSignatureField on pageNumber, placed by the config's
	 * offsets, size and position. On success it stores the resulting PDF in the pdfBytes field. A
	 * non-numeric width or height makes Integer.parseInt throw NumberFormatException out of this
	 * method. On failure the stamper's message becomes this object's message.
	 */
	private boolean signPage(byte[] pdfBytes, String freeSignatureField, int pageNumber, SignerConfig signerConfig){
		boolean isFileSigned = false;
		PdfStamper pdfStamper = new PdfStamper();
		PdfStamp pdfStamp = new PdfStamp();
		
		ByteArrayInputStream byteStream = new ByteArrayInputStream(pdfBytes);

		pdfStamper.setSettings(getContext());
		pdfStamp.setImageStream(byteStream);
		pdfStamp.setPage(pageNumber);
		pdfStamp.setText(freeSignatureField);
		
		pdfStamp.setOffsetX(signerConfig.getSignatureOffsetX());
		pdfStamp.setOffsetY(signerConfig.getSignatureOffsetY());
		pdfStamp.setWidth(Integer.parseInt(signerConfig.getSignatureWidth()));
		pdfStamp.setHeight(Integer.parseInt(signerConfig.getSignatureHeight()));
		pdfStamp.setPosition(signerConfig.getSignaturePosition());
		
		isFileSigned = pdfStamper.addSignatureField(new ByteArrayInputStream(pdfBytes),pdfStamp);
		
		if (isFileSigned) {
			/*
			 * Since the signature field was added, keep the resulting
			 * PDF for the next step
			 */
			setPdfBytes(((ByteArrayOutputStream) pdfStamper.getOutputStream()).toByteArray());			
		} else {
			setMessage(pdfStamper.getMessage());
		}
		
		return isFileSigned;
	}
	

	/**
	 * Reads each entry of the certs folder under user.home as one X.509 certificate. Returns null
	 * with a message if the folder is missing or empty. If an entry fails to load, the loop stops
	 * and returns the certificates read before it. Callers still sign without a chain, and a later
	 * message replaces this one.
	 */
	private List loadIssuerCertificates() {
		List issuerCertificateList = null;
		InputStream inputStream = null;
		X509Certificate certificate = null;
		try {
			CertificateFactory factory = null;
			String certsRootDir = System.getProperty("user.home")
			+ File.separator + SignerConstants.CERTS_DIRECTORY_NAME;
			File certsDir = new File(certsRootDir);
			if (!certsDir.exists() || !certsDir.isDirectory()) {
				setMessage("certs folder does not exist.");
				return null;
			}
			String[] certFileList = certsDir.list();
			if (certFileList != null && certFileList.length > 0) {
				issuerCertificateList = new ArrayList();
				// Every entry is read, with no filter on name or type, so a subfolder or a
				// non-certificate file ends the loop.
				for (int index = 0; index < certFileList.length; index++) {
					inputStream = new FileInputStream(certsDir.getAbsolutePath()
							+ File.separator + certFileList[index]);
					factory = CertificateFactory.getInstance("X.509");
					certificate = (X509Certificate) factory
					.generateCertificate(inputStream);
					inputStream.close();

					issuerCertificateList.add(certificate);
				}
			} else {
				setMessage("Failed to retrieve the issuer certificates from the certs folder.");
			}
		} catch (Exception exception) {
			setMessage("Failed to retrieve the issuer certificates "
					+ exception.getMessage());
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (IOException e) {
			}
		}
		return issuerCertificateList;
	}

	/**
	 * Gathers everything PdfStamper.signDocument needs into one Hashtable and returns true only
	 * when it reports SIGN_SUCCESS. Hashtable.put throws NullPointerException on a null value, so
	 * a null width, height, reason, place, hash algorithm, password or alias makes this return
	 * false with that exception in the message.
	 */
	private boolean performSigning(InputStream pdfInputStream, OutputStream pdfOutStream,
			List signatureFieldList, SignerConfig signerConfig) {

		CertificateSelector certificateSelector = new CertificateSelector();
		try {

			Hashtable parameters = new Hashtable();

			parameters.put("Input PDF Stream", pdfInputStream);
			parameters.put("Output PDF Stream ", pdfOutStream);
			parameters.put("Signature Field Name ", signatureFieldList);
			parameters.put("Sig_Width", signerConfig.getSignatureWidth());
			parameters.put("Sig_Height", signerConfig.getSignatureHeight());

			String imageFilePath = signerConfig.getImageFile();
			if (imageFilePath != null && imageFilePath.length() > 0) {
				parameters.put("Sig_Image_File_Path", imageFilePath);

			}

			// The control number image path comes only from the config's tag, which signBytes
			// sets.
			imageFilePath = signerConfig.getTag();
			if (imageFilePath != null && imageFilePath.length() > 0) {
				parameters.put("Control_No_image_File_Path", imageFilePath);
			}

			if (isIncludeCertChain()) {
				List issuerCertificateList = loadIssuerCertificates();
				if (issuerCertificateList != null && issuerCertificateList.size() > 0) {
					parameters.put(" Certificate Chain ", issuerCertificateList);
				}
			}

			parameters.put("Signer Comments", signerConfig.getReason());
			parameters.put("Signer Place",signerConfig.getPlace());			
			parameters.put("HashAlgorithm", signerConfig.getHashAlgorithm());

			/*
			 * Code to sign the Document based on the signing Mechanism -
			 * PKCS12/HSMSafeNet/PKCS11
			 */
			if (signerConfig.getStoreType().equalsIgnoreCase(
					SignerConstants.PKCS12_SIGNING_MODE)) {				
				FileInputStream keyStoreStream = null;
				String password = null;
				String keyStoreFilePath = signerConfig.getPfxPath();
				String keyStorePassword = signerConfig.getPfxPassword();
				// isEnabled decides whether the stored password is used as it is or passed through
				// decrypt first.
				if (signerConfig.isEnabled()) {
					password = keyStorePassword;
				} else {
					password = signerConfig.decrypt(keyStorePassword);
				}

				// The key store is checked first through CertificateSelector. Any result other
				// than RESULT_OK stops signing here without setting a message.
				int error = certificateSelector.loadCertificates(signerConfig.getStoreType(),
						keyStoreFilePath, password, true, false, null);
				if (error != SignerConstants.RESULT_OK) {
					return false;
				}

				// The key store file is opened again, as the stream that signDocument reads.
				keyStoreStream = new FileInputStream(keyStoreFilePath);

				/* Load the PFX file stream */
				parameters.put("Certificate File ", keyStoreStream);

				/* Load the PFX Password */
				parameters.put("Certificate Password ", password);
			} else if (signerConfig.getStoreType().equalsIgnoreCase(
					SignerConstants.HSM_SAFENET_SIGNING_MODE)) {
				parameters.put("Signing Mode ",SignerConstants.HSM_SAFENET_SIGNING_MODE);
				parameters.put("HSM Password ", getHsmPassword());
				parameters.put("Certificate Alias",getCertificateAlias());
			} else {
				// Reached for any store type other than PKCS12 or HSMSafeNet, compared ignoring
				// case. The PFX path setting is reused here as the PKCS11 config path.
				parameters.put("Signing Mode ", SignerConstants.PKCS11_SIGNING_MODE);				
				parameters.put("Token Password ", getHsmPassword());
				parameters.put("PKCS11 Config Path ", signerConfig.getPfxPath());				
				parameters.put("Certificate Alias",	getCertificateAlias());			
			}

			Response signingResponse = PdfStamper.signDocument(parameters);

			/* Close the input File Stream */
			pdfInputStream.close();

			if (signingResponse.getError() == SSFErrors.SIGN_SUCCESS
					.longValue()) {
				return true;
			} else {
				setMessage("Failed to sign the file "
						+ signingResponse.getMessage());
				return false;
			}
		} catch (Exception exception) {
			setMessage("Failed to sign the file " + exception.toString());
			return false;
		}		
	}

	/**
	 * Helper method to get the total page count from the PDF
	 */
	private int countPages(InputStream pdfInputStream) {
		 
		// Stays -1 if the PDF can't be read.
		int totalPages = -1;
		PdfReader reader = null;
		
		try {
			reader = new PdfReader(pdfInputStream);
			totalPages = reader.getNumberOfPages();
			reader.close();
			// The caller's stream is closed here, so it can't be read again after counting.
			pdfInputStream.close();

		} catch (Exception exception) {	
			setMessage(" Status : Exception raised " + exception.toString());			
		}
		return totalPages;
	}

	public byte[] getPdfBytes() {
		return pdfBytes;
	}

	public void setPdfBytes(byte[] pdfBytes) {
		this.pdfBytes = pdfBytes;
	}

	public String getFileName() {
		return this.fileName;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	/**
	 * Runs the same field-adding pass as signBytes, but with no control number image and no output
	 * file. The signed result comes back as the object from performSigningForResult, or as null on
	 * any failure, with the reason in the message.
	 */
	public Object signBytesForResult(byte[] pdfBytes, SignerConfig signerConfig) {

		boolean isFileSigned = true;		
		List signFieldList = null;
		
		ByteArrayInputStream byteStream = null;		

		try {				
			byteStream = new ByteArrayInputStream(pdfBytes);
			/* Resolve the page number for setting the Signature */
			signFieldList = resolvePages(byteStream ,signerConfig);			

			if (signFieldList == null || signFieldList.isEmpty()) {
				/*
				 * Something was wrong with the page number should be a positive
				 * number and well within the page cnt.
				 */
				return null;
			}			

			List signatureFieldList = new ArrayList();
			/*
			 * For multiple signature support. We need to get the signature
			 * field name dynamically before each signing. So we reseleve
			 * the pdfBytes after finding the free signature field
			 */
			String freeSignatureField;
			for (int i = 0; i < signFieldList.size(); i++) {
				int signatureFieldPage = ((Integer) signFieldList.get(i))
				.intValue();
				freeSignatureField = findFreeSignatureName(pdfBytes);
				if (freeSignatureField == null) {
					return null;
				}
				signatureFieldList.add(freeSignatureField);

				boolean isFileSignedForSign = signPage(pdfBytes, freeSignatureField, signatureFieldPage
						,signerConfig);

				if (!isFileSignedForSign) {
					return null;
				}
				
				pdfBytes = getPdfBytes();
				byteStream = new ByteArrayInputStream(pdfBytes);
				
				if (pdfBytes == null || pdfBytes.length <= 0) {
					/*
					 * Since in-process File is not available, we cannot
					 * proceed further.
					 */
					return null;
				}
			}

		     Object byteArrayObject = performSigningForResult(byteStream, signatureFieldList,signerConfig);

			if (byteArrayObject == null || byteArrayObject.toString().length() <= 0) {
				setMessage("Failed to sign the file ");
				return null;
			}
			setMessage(" Successfully signed.");
			return byteArrayObject;

		} catch (Exception exception) {
			exception.printStackTrace();
			setMessage(" Status : Exception raised " + exception.toString());
			return null;
		}
	}
	
	/**
	 * Builds the parameters like performSigning, but with no output stream, key store, hash
	 * algorithm or control number image. The config's certificate chain goes under "chain", and a
	 * null chain makes put throw, so the method returns null. A null result, or an object whose
	 * text form is empty, counts as failure.
	 */
	private Object performSigningForResult(InputStream pdfInputStream, List signatureFieldList, SignerConfig signerConfig) {

		Object byteArrayObject = null;
		try {

			Hashtable parameters = new Hashtable();

			parameters.put("Input PDF Stream", pdfInputStream);
			parameters.put("Signature Field Name ", signatureFieldList);
			parameters.put("Sig_Width", signerConfig.getSignatureWidth());
			parameters.put("Sig_Height", signerConfig.getSignatureHeight());

			String imageFilePath = signerConfig.getImageFile();
			if (imageFilePath != null && imageFilePath.length() > 0) {
				parameters.put("Sig_Image_File_Path", imageFilePath);

			}

			if (isIncludeCertChain()) {
				List issuerCertificateList = loadIssuerCertificates();
				if (issuerCertificateList != null && issuerCertificateList.size() > 0) {
					parameters.put(" Certificate Chain ", issuerCertificateList);
				}
			}

			parameters.put("Signer Comments", signerConfig.getReason());
			parameters.put("Signer Place",signerConfig.getPlace());			
			parameters.put("chain",signerConfig.getCertificateChain());

			byteArrayObject = PdfStamper.signDocumentForResult(parameters);
			pdfInputStream.close();

			if (byteArrayObject == null || byteArrayObject.toString().length() <= 0) {
				setMessage("Failed to sign the file ");
				return null;
			}
			setMessage(" Successfully signed.");
			return byteArrayObject;
			
		} catch (Exception exception) {
			setMessage("Failed to sign the file " + exception.toString());
			return null;
		}		
	}
}
