/*
 * Stamps and signs PDF documents in two ways. The instance methods put named parameters into a
 * Hashtable and pass it to the SignerContext given through setSettings; they keep the output bytes
 * in outputStream on success, or a failure text in message otherwise. addControlNumber chains a
 * reflectively loaded number generator, a rendered PNG and addImage. The static methods work on
 * the PDF directly: prepareSignature appends a signing revision and reserves room, signDocument
 * hashes its byte range and fills it with a detached PKCS#7 made from a keystore key, and
 * signDocumentForResult fills the room with zeros instead. Parameter keys are matched exactly,
 * including their spaces.
 */
package com.tcs.pdfsigner.signer;

import com.tcs.formsignerpro.Response;
import com.tcs.formsignerpro.SSFErrors;
import com.tcs.pdfsigner.controlnumber.ControlNumberConfig;
import com.tcs.pdfsigner.controlnumber.ControlNumberGenerator;
import com.tcs.pdfsigner.utils.SignerConfig;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;

import javax.imageio.ImageIO;

import com.lowagie.text.Image;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfPKCS7;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfSignature;
import com.lowagie.text.pdf.PdfSignatureAppearance;
import com.lowagie.text.pdf.PdfString;
import com.safenetinc.luna.provider.LunaProvider;

import unnamed.SignerContext;
import unnamed.StreamBytesReader;
import unnamed.PdfStamp;

class PdfStamper {

	/**
	 * Holds the output of the last successful addSignatureField or addImage; a failed call leaves
	 * any earlier value in place.
	 */
	private OutputStream outputStream;	

	/**
	 * Must be set before any instance add method runs; a null context throws inside the try and is
	 * reported through message.
	 */
	private SignerContext settings;
	
	/**
	 * Last failure text; a later successful call does not clear it.
	 */
	private String message;
	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean addSignatureField(InputStream inputPdfStream, PdfStamp attr)
    {
        Response result = null;
        boolean isSuccess = true;
        try
        {
        	// Keys are exact strings, so spellings such as "Output PDF Stream " with its trailing
        	// space must stay as written.
        	Hashtable<String, Object> parms = new Hashtable<String, Object>();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            parms.put ("Input PDF Stream", inputPdfStream);
            parms.put ("Output PDF Stream ", baos);
            parms.put ("Page Number ", attr.getPage());
            parms.put ("X Left Bottom Position ", attr.getX());
            parms.put ("Y Left Bottom Position ", attr.getY());
            parms.put ("X Right Top Position ", attr.getXEnd());
            parms.put ("Y Right Top Position ", attr.getYEnd());
            parms.put ("Signature Field Name ", attr.getText());

            result = settings.addSignatureField(parms);
            // The input stream is closed once the context has returned, so callers cannot read it
            // again.
            inputPdfStream.close();

            // Only the exact success code counts; the bytes gathered in baos then become
            // outputStream.
            if (result.getError() == SSFErrors.ADD_SIGNATURE_FIELD_SUCCESS)
            {
            	setOutputStream(baos);
            	isSuccess = true;
            }
            else
            {
            	this.setMessage("Failed to add the signature field - " + result.getMessage());
            	isSuccess = false;
            }
        }
        catch (Exception e)
        {
        	this.setMessage("Failed to add the signature field - " + e.toString());
        	isSuccess = false;
        }
        return isSuccess;
    }
	
	public boolean addImage(InputStream pdfStream,PdfStamp attr)
    {
		Response result = null;
		boolean isSuccess = true;
        try
        {
            List<Hashtable<String,Object>> inputImages = new ArrayList<Hashtable<String,Object>>();
            Hashtable<String,Object> parms = new Hashtable<String,Object>();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Hashtable<String,Object> imageTable = new Hashtable<String,Object>();
            
            parms.put("Input PDF Stream", pdfStream);
            parms.put("Output PDF Stream ", baos);
            imageTable.put("Start Page", attr.getStartPage());
            imageTable.put("End Page", attr.getEndPage());
            imageTable.put("Position for x Coordinate", attr.getX());
            imageTable.put("Position for y Coordinate", attr.getY());
            imageTable.put("Image Path", attr.getImagePath());
            // The type key is added only for the value Image Watermark; any other type leaves the
            // key absent.
            if(attr.getImageType()!=null && attr.getImageType().equals("Image Watermark"))
            {
            	imageTable.put("Image Type", attr.getImageType());
            }    
            // Exactly one image entry, spanning the start to end pages at a single x,y position.
            inputImages.add(imageTable);          
            parms.put("Images", inputImages);

            result = settings.addImage(parms);
            pdfStream.close();

            if (result.getError() == SSFErrors.ADD_IMAGE_SUCCESS)
            {
            	setOutputStream(baos);
            	isSuccess = true;
            }
            else
            {
            	this.setMessage("Failed to add the image - " + result.getMessage());
            	isSuccess = false;
            }
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        	this.setMessage("Failed to add the image - " + e.toString());
        	isSuccess = false;
        }
		return isSuccess;
    }

	public boolean addControlNumber(
            InputStream inputPdfStream,
            String dstImagePath,
            PdfStamp attr,
            SignerConfig signerConfig,
            ControlNumberConfig controlNumberConfig) {		
		// Stays false if anything throws, since it is assigned only after each step completes.
		boolean result = false;

        try
        {    
    		// The generator returns null when its class fails to load or initialize reports false.
    		// No image is made then, and the control number is not added.
    		String controlNumber = generateControlNumber(signerConfig,controlNumberConfig);
    		String controlText="Control No "+controlNumber;
    		// A null number short-circuits, so no image is drawn. Width and height are parsed from
    		// signerConfig strings, and a non-numeric value throws NumberFormatException, which is
    		// caught below. Example: a generator result of A123 draws "Control No A123".
    		result = controlNumber != null && createTextImage(controlText, dstImagePath,Integer.parseInt(signerConfig.getImageWidth()), Integer.parseInt(signerConfig.getImageHeight()));

    		if(result) {
		    	// This check runs after the PNG is written, so the file stays at dstImagePath even
		    	// when false is returned.
		    	if(inputPdfStream == null) {
		        	this.setMessage("Input PDF is empty");
		    		return false;			        		
		    	}
		    	// The image path handed to addImage comes from attr, not from dstImagePath.
		    	result = addImage(inputPdfStream, attr);				        	
		    	if(!result) {
		    		this.setMessage("Failed to add the control number");
		    	}
    		} else {
        		this.setMessage("Failed to add the control number");    			
    		}
        }
        catch (Exception e)
        {
        	this.setMessage("Failed to add the text - " + e.toString());
        }
        return result;
    }
	
    public OutputStream getOutputStream()
	{
        return outputStream;
	}

	public void setOutputStream(OutputStream outputStream)
	{
		this.outputStream = outputStream;
	}
	
	public SignerContext getSettings() {
		return settings;
	}

	public void setSettings(SignerContext settings) {
		this.settings = settings;
	}	
	
	/**
	 * Draws one line of black text on a transparent image and writes it as a PNG. The width,
	 * height, Arial and 10-point defaults apply unless a file named controlnumber.properties
	 * exists in the working directory; it then supplies all four values. Returns false and sets
	 * message on any failure.
	 */
	public boolean createTextImage(String text, String dstImage,int width,int height)
{
		String CONTROL_NUMBER_CONFIG_FILE="controlnumber.properties";
    	String   fontName = "Arial"; 
        int fontSize = 10;
		boolean result;
		try {
			File config = new File(CONTROL_NUMBER_CONFIG_FILE);
	    	if(config.exists()) {
	    		Properties properties = new Properties();
	    		try (FileInputStream configStream = new FileInputStream(CONTROL_NUMBER_CONFIG_FILE)) {
	    			properties.load(configStream);
	    		}
	    		// Once the file exists, all four keys are required; a missing one makes parseInt
	    		// throw and the method returns false.
	    		height = Integer.parseInt(properties.getProperty("Image_Height"));
	    		width = Integer.parseInt(properties.getProperty("Image_Width"));
	    	    fontName = properties.getProperty("Image_Font_Name");
	    	    fontSize = Integer.parseInt(properties.getProperty("Image_Font_Size"));
	    	}
		    // Width and height must be positive, or the BufferedImage constructor throws, which
		    // also yields false.
		    BufferedImage buffImg = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);  
			Graphics2D g2 = buffImg.createGraphics();
			g2.setFont(new Font(fontName,Font.PLAIN,fontSize));   
			g2.setColor(Color.black);
			// The text starts at x 1 with its baseline at y 11, so a roughly 10-point line fits
			// from the top edge; anything past the width is clipped.
			g2.drawString(text, 1,11); 
			g2.dispose();  
	
			try {
				// Always encoded as PNG, whatever extension dstImage has.
				ImageIO.write(buffImg, "PNG", new File(dstImage)); 
				result=true;
			}catch(Exception e) 
			{          
				this.setMessage("Failed to create the image - " + e.toString());
				result=false;
			}   
		}catch(Exception e) {       	
			this.setMessage("Failed to create the image - " + e.toString());
			result=false;
		}
		return result;
}
	
    /**
     * Creates the generator class named in signerConfig through its no-argument constructor and
     * asks for a number only after initialize returns true. Each caught reflection failure is
     * printed and gives null.
     */
    String generateControlNumber(
    		SignerConfig signerConfig,
    		ControlNumberConfig controlNumberConfig)
    {
    	String controlNumber = null;

    	try {
    	// A class that is not a ControlNumberGenerator throws ClassCastException, which is not
    	// caught here and reaches the catch in addControlNumber.
    	ControlNumberGenerator controlNumberGenerator =
			(ControlNumberGenerator)Class.forName(signerConfig.getControlNumberClass()).newInstance();

    	Boolean initialized = controlNumberGenerator.initialize(controlNumberConfig);
    	if(initialized) {
            controlNumber = controlNumberGenerator.getControlNumber();    		
    	}
    
    }catch(SecurityException e) {
    	e.printStackTrace();
    }catch(ClassNotFoundException e) {
    	e.printStackTrace();
    }catch (InstantiationException e) {
    	e.printStackTrace();
	}catch (IllegalArgumentException e) {
    	e.printStackTrace();
	} catch (IllegalAccessException e) {
    	e.printStackTrace();
	}
		return controlNumber;
	}
	
		
	/**
	 * Room kept in each signature dictionary for the PKCS#7 data, in bytes.
	 */
	private static final int SIGNATURE_SIZE = 16384;

	/**
	 * Fills names with the "Unsigned Signature Fields" or "Signed Signature Fields" of the PDF.
	 */
	static Response getSignatureFields(Hashtable parameters, List names) {
		try {
			AcroFields fields = new PdfReader((InputStream) parameters.get("Input PDF Stream")).getAcroFields();
			// Any value other than exactly "Signed Signature Fields" selects the blank fields;
			// names is appended to, not cleared.
			if ("Signed Signature Fields".equals(parameters.get("Signature Field Type "))) {
				names.addAll(fields.getSignatureNames());
			} else {
				names.addAll(fields.getBlankSignatureNames());
			}
			return new Response(SSFErrors.GET_SIGNATURE_FIELD_SUCCESS, "");
		} catch (Exception e) {
			// Failures become a Response with the exception text instead of being thrown.
			return new Response(SSFErrors.GET_SIGNATURE_FIELD_FAILED, e.toString());
		}
	}

	/**
	 * Signs every field named in "Signature Field Name ", one revision each, with the key chosen
	 * by "Signing Mode ": a PFX (no mode), the Luna HSM or a PKCS#11 token.
	 */
	static Response signDocument(Hashtable parameters) {
		try {
			String mode = (String) parameters.get("Signing Mode ");
			String alias = (String) parameters.get("Certificate Alias");
			KeyStore keyStore;
			char[] password;
			// The Luna provider is registered only if none is installed under that name; the
			// keystore is loaded from the text slot:1 using the HSM password.
			if (SignerConstants.HSM_SAFENET_SIGNING_MODE.equals(mode)) {
				if (Security.getProvider("LunaProvider") == null) {
					Security.addProvider(new LunaProvider());
				}
				password = ((String) parameters.get("HSM Password ")).toCharArray();
				keyStore = KeyStore.getInstance("Luna");
				keyStore.load(new ByteArrayInputStream("slot:1".getBytes()), password);
			} else if (SignerConstants.PKCS11_SIGNING_MODE.equals(mode)) {
				// Provider.configure returns a new SunPKCS11 instance set up from the config file,
				// which is then installed and used for the token keystore.
				Provider provider = Security.getProvider("SunPKCS11")
						.configure((String) parameters.get("PKCS11 Config Path "));
				Security.addProvider(provider);
				password = ((String) parameters.get("Token Password ")).toCharArray();
				keyStore = KeyStore.getInstance("PKCS11", provider);
				keyStore.load(null, password);
			} else {
				password = ((String) parameters.get("Certificate Password ")).toCharArray();
				keyStore = KeyStore.getInstance("PKCS12");
				// The PFX stream is closed by try-with-resources once loaded. Clearing alias means
				// any supplied alias is ignored, and the first key entry is used.
				try (InputStream keyStoreStream = (InputStream) parameters.get("Certificate File ")) {
					keyStore.load(keyStoreStream, password);
				}
				alias = null;
			}
			// A missing or empty alias falls back to the first key entry in the keystore's
			// enumeration order.
			if (alias == null || alias.length() <= 0) {
				for (Enumeration e = keyStore.aliases(); e.hasMoreElements();) {
					String name = (String) e.nextElement();
					if (keyStore.isKeyEntry(name)) {
						alias = name;
						break;
					}
				}
			}
			PrivateKey key = (PrivateKey) keyStore.getKey(alias, password);
			if (key == null) {
				return new Response(SSFErrors.SIGN_FAILED, "No private key for the alias " + alias);
			}
			// Starts from the keystore's chain and appends each extra issuer in order, skipping
			// any already present by equals.
			List chainList = new ArrayList(Arrays.asList(keyStore.getCertificateChain(alias)));
			List issuers = (List) parameters.get(" Certificate Chain ");
			if (issuers != null) {
				for (int i = 0; i < issuers.size(); i++) {
					if (!chainList.contains(issuers.get(i))) {
						chainList.add(issuers.get(i));
					}
				}
			}
			Certificate[] chain = (Certificate[]) chainList.toArray(new Certificate[chainList.size()]);
			String hashAlgorithm = (String) parameters.get("HashAlgorithm");

			// The whole PDF is held in memory. Each pass appends one revision to the previous
			// pass's output, so with fields A and B, B's byte range also covers A's finished
			// signature.
			byte[] pdf = new StreamBytesReader().readAll((InputStream) parameters.get("Input PDF Stream"));
			List names = (List) parameters.get("Signature Field Name ");
			for (int index = 0; index < names.size(); index++) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				PdfSignatureAppearance appearance = prepareSignature(pdf, out, (String) names.get(index), parameters, chain);
				// A fresh digest per field; the same algorithm name is given to MessageDigest and
				// PdfPKCS7, so both must accept it.
				MessageDigest digest = MessageDigest.getInstance(hashAlgorithm);
				InputStream range = appearance.getRangeStream();
				byte[] buffer = new byte[8192];
				for (int n; (n = range.read(buffer)) > 0;) {
					digest.update(buffer, 0, n);
				}
				byte[] hash = digest.digest();
				// Detached PKCS#7 with no embedded data. The signed attributes bind the range hash
				// and the appearance's sign date, so the /M date in the dictionary and the
				// signature agree.
				PdfPKCS7 pkcs7 = new PdfPKCS7(key, chain, null, hashAlgorithm, null, false);
				Calendar signDate = appearance.getSignDate();
				byte[] attributes = pkcs7.getAuthenticatedAttributeBytes(hash, signDate, null);
				pkcs7.update(attributes, 0, attributes.length);
				closeSignature(appearance, pkcs7.getEncodedPKCS7(hash, signDate));
				pdf = out.toByteArray();
			}
			((OutputStream) parameters.get("Output PDF Stream ")).write(pdf);
			return new Response(SSFErrors.SIGN_SUCCESS, "Signed");
		} catch (Exception e) {
			return new Response(SSFErrors.SIGN_FAILED, e.toString());
		}
	}

	/**
	 * Returns the PDF with the first named field prepared for an outside signer holding the key
	 * of "chain": reason, place and an empty signature reserved over its byte range. Null on
	 * failure.
	 */
	static byte[] signDocumentForResult(Hashtable parameters) {
		// Only the first listed field is prepared, and the chain comes from the "chain" key rather
		// than from a keystore.
		try {
			byte[] pdf = new StreamBytesReader().readAll((InputStream) parameters.get("Input PDF Stream"));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			String name = (String) ((List) parameters.get("Signature Field Name ")).get(0);
			PdfSignatureAppearance appearance = prepareSignature(pdf, out, name, parameters,
					(Certificate[]) parameters.get("chain"));
			// Arrays.copyOf of an empty array yields SIGNATURE_SIZE zero bytes, so the placeholder
			// keeps the reserved length and the byte range fixed by preClose stays valid.
			closeSignature(appearance, new byte[0]);
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Opens a new revision that signs the named field and reserves room for the signature.
	 */
	private static PdfSignatureAppearance prepareSignature(byte[] pdf, OutputStream out, String name,
			Hashtable parameters, Certificate[] chain) throws Exception {
		PdfReader reader = new PdfReader(pdf);
		// The null character keeps the PDF version, the null temp file keeps the work in memory,
		// and append mode writes an incremental update that leaves earlier revisions and
		// signatures intact.
		com.lowagie.text.pdf.PdfStamper stamper = com.lowagie.text.pdf.PdfStamper.createSignature(reader, out, '\0', null, true);
		PdfSignatureAppearance appearance = stamper.getSignatureAppearance();
		// Attaches to an existing field by name rather than creating a new rectangle.
		appearance.setVisibleSignature(name);
		appearance.setReason((String) parameters.get("Signer Comments"));
		appearance.setLocation((String) parameters.get("Signer Place"));
		// Only the chain is given here; the key is never passed to the appearance, and signing
		// happens outside through the crypto dictionary.
		appearance.setCrypto(null, chain, null, null);
		// This date is reused by the dictionary below and by signDocument's PKCS#7 attributes.
		appearance.setSignDate(Calendar.getInstance());
		String imagePath = (String) parameters.get("Sig_Image_File_Path");
		if (imagePath != null) {
			appearance.setImage(Image.getInstance(imagePath));
		}
		String controlNumberPath = (String) parameters.get("Control_No_image_File_Path");
		if (controlNumberPath != null) {
			// Only the first widget is used, read as page, llx, lly, urx, ury.
			float[] position = reader.getAcroFields().getFieldPositions(name);
			Image controlNumber = Image.getInstance(controlNumberPath);
			com.lowagie.text.Rectangle page = reader.getPageSize((int) position[0]);
			// The image goes under the field, moved left to stay on the page. Example: llx 500,
			// page right 595, width 150 gives x 445. If lly minus the image height falls below the
			// page bottom, the image sits at the field's top edge instead.
			float below = position[2] - controlNumber.getHeight();
			controlNumber.setAbsolutePosition(Math.min(position[1], page.getRight() - controlNumber.getWidth()),
					below < page.getBottom() ? position[4] : below);
			// Drawn over the page content within the same new revision, so the signature covers
			// it.
			stamper.getOverContent((int) position[0]).addImage(controlNumber);
		}
		// Adobe.PPKLite with adbe.pkcs7.detached: the Contents entry holds a CMS over the byte
		// range, not the document data.
		PdfSignature signature = new PdfSignature(PdfName.ADOBE_PPKLITE, PdfName.ADBE_PKCS7_DETACHED);
		signature.setReason(appearance.getReason());
		signature.setLocation(appearance.getLocation());
		signature.setDate(new com.lowagie.text.pdf.PdfDate(appearance.getSignDate()));
		appearance.setCryptoDictionary(signature);
		HashMap exclusions = new HashMap();
		// Contents is written as hex, two characters per byte plus the angle brackets: 16384 * 2 +
		// 2 = 32770 characters reserved.
		exclusions.put(PdfName.CONTENTS, Integer.valueOf(SIGNATURE_SIZE * 2 + 2));
		// Writes everything except Contents and fixes the byte range; the output is incomplete
		// until closeSignature runs.
		appearance.preClose(exclusions);
		return appearance;
	}

	/**
	 * Writes the PKCS#7 data, zero padded to the reserved room, and closes the revision.
	 */
	private static void closeSignature(PdfSignatureAppearance appearance, byte[] pkcs7) throws Exception {
		PdfDictionary dictionary = new PdfDictionary();
		// The PKCS#7 must fit in SIGNATURE_SIZE bytes; copyOf zero-pads shorter data to exactly
		// that length and cuts longer data.
		dictionary.put(PdfName.CONTENTS, new PdfString(Arrays.copyOf(pkcs7, SIGNATURE_SIZE)).setHexWriting(true));
		appearance.close(dictionary);
	}
}
