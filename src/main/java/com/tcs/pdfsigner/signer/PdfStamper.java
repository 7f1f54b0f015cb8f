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

import javax.imageio.ImageIO;
import javax.swing.JFrame;

import unnamed.SignerContext;
import unnamed.PdfStamp;

/**
 * Wraps the SignerContext calls that stamp a PDF. Each operation returns a success flag. On
 * success the stamped PDF is left in outputStream. On failure the reason is left in message and
 * outputStream keeps its previous value.
 */
class PdfStamper {

	private OutputStream outputStream;	

	private SignerContext settings;
	
	private String message;
	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Adds a signature field on one page, bounded by attr's bottom-left and top-right corners. The
	 * result is buffered in memory and published only when the call reports
	 * ADD_SIGNATURE_FIELD_SUCCESS.
	 */
	public boolean addSignatureField(InputStream inputPdfStream, unnamed.PdfStamp attr)
    {
        Response result = null;
        boolean isSuccess = true;
        try
        {
        	Hashtable<String, Object> parms = new Hashtable<String, Object>();
            int counter = 0;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Hashtable keys are compared with equals, so the trailing spaces in several of these
            // keys are part of the key text.
            parms.put ("Input PDF Stream", inputPdfStream);
            parms.put ("Output PDF Stream ", baos);
            parms.put ("Page Number ", attr.getPageNumber());
            parms.put ("X Left Bottom Position ", attr.getXPosition());
            parms.put ("Y Left Bottom Position ", attr.getYPosition());
            parms.put ("X Right Top Position ", attr.getXRightTop());
            parms.put ("Y Right Top Position ", attr.getYRightTop());
            parms.put ("Signature Field Name ", attr.getSignatureFieldName());

            result = settings.addSignatureField(parms);
            inputPdfStream.close();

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
	
	/**
	 * Stamps one image at attr's x, y position on pages startPage through endPage. All options go
	 * in a single table, wrapped in the one-element "Images" list.
	 */
	public boolean addImage(InputStream pdfStream,unnamed.PdfStamp attr)
    {
		Response iResponse = null;
		boolean antIsSuccess = true;
        try
        {
            int iCounter = 0 ;
            List<Hashtable<String,Object>> inputImages = new ArrayList<Hashtable<String,Object>>();
            Hashtable<String,Object> iInputs = new Hashtable<String,Object>();
            ByteArrayOutputStream iOut = new ByteArrayOutputStream();
            Hashtable<String,Object> iImageTable = new Hashtable<String,Object>();
            
            iInputs.put("Input PDF Stream", pdfStream);
            iInputs.put("Output PDF Stream ", iOut);
            iImageTable.put("Start Page", attr.getStartPage());
            iImageTable.put("End Page", attr.getEndPage());
            iImageTable.put("Position for x Coordinate", attr.getXPosition());
            iImageTable.put("Position for y Coordinate", attr.getYPosition());
            iImageTable.put("Image Path", attr.getImagePath());
            // "Image Type" is sent only for watermarks. For any other type the key is left out
            // entirely.
            if(attr.getImageType()!=null && attr.getImageType().equals("Image Watermark"))
            {
            	iImageTable.put("Image Type", attr.getImageType());
            }    
            inputImages.add(iImageTable);          
            iInputs.put("Images", inputImages);

            iResponse = settings.addImage(iInputs);
            pdfStream.close();

            if (iResponse.getError() == SSFErrors.ADD_IMAGE_SUCCESS)
            {
            	setOutputStream(iOut);
            	antIsSuccess = true;
            }
            else
            {
            	this.setMessage("Failed to add the image - " + iResponse.getMessage());
            	antIsSuccess = false;
            }
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        	this.setMessage("Failed to add the image - " + e.toString());
        	antIsSuccess = false;
        }
		return antIsSuccess;
    }

	public static void main(String[] args) {
	}
	
	/**
	 * Renders "Control No <number>" into a PNG at dstImagePath and then stamps it. addImage takes
	 * the picture from attr's image path, so that path must name dstImagePath for the new number
	 * to appear. The PNG is written before inputPdfStream is checked, so the file is created even
	 * when the stream is null.
	 */
	public boolean addControlNumber(
            InputStream inputPdfStream,
            String dstImagePath,
            unnamed.PdfStamp attr,
            SignerConfig signerConfig,
            ControlNumberConfig controlNumberConfig) {		
		boolean result = false;

        try
        {    
    		// The generator returns null when its class fails to load or initialize reports false.
    		// The text then reads "Control No null".
    		String controlNumber = generateControlNumber(signerConfig,controlNumberConfig);
    		String controlText="Control No "+controlNumber;
    		// A non-numeric width or height throws here and ends in the catch with result false.
    		// Both sizes are replaced when controlnumber.properties exists.
    		result = createTextImage(controlText, dstImagePath,Integer.parseInt(signerConfig.getImageWidth()), Integer.parseInt(signerConfig.getImageHeight()));

    		if(result == true) {
		    	if(inputPdfStream == null) {
		        	this.setMessage("Input PDF is empty");
		    		return false;			        		
		    	}
		    	result = addImage(inputPdfStream, attr);				        	
		    	// This replaces the more detailed message that addImage set.
		    	if(result == false) {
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
	 * Draws the text in black on a transparent ARGB image and writes it to dstImage as PNG. On any
	 * failure it sets message and returns false.
	 */
	public boolean createTextImage(String text, String dstImage,int width,int height)
{
		String CONTROL_NUMBER_CONFIG_FILE="controlnumber.properties";
    	String   fontName = "Arial"; 
        int fontSize = 10;
		boolean result;
		try {
			// A controlnumber.properties in the working directory overrides width, height, font
			// name and font size. All four keys must be present: a missing number makes parseInt
			// throw, and the method returns false.
			File config = new File(CONTROL_NUMBER_CONFIG_FILE);
	    	if(config.exists()) {
	    		Properties properties = new Properties();
	    		properties.load(new java.io.FileInputStream(CONTROL_NUMBER_CONFIG_FILE));
	    		height = Integer.parseInt(properties.getProperty("Image_Height"));
	    		width = Integer.parseInt(properties.getProperty("Image_Width"));
	    	    fontName = properties.getProperty("Image_Font_Name");
	    	    fontSize = Integer.parseInt(properties.getProperty("Image_Font_Size"));
	    	}
	    	Graphics2D g2D = (Graphics2D) new JFrame().getRootPane().getGraphics();
		    BufferedImage buffImg = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);  
			Graphics2D g2 = buffImg.createGraphics();
			g2.setFont(new Font(fontName,Font.PLAIN,fontSize));   
			g2.setColor(Color.black);
			// The text starts at x=1 with its baseline at y=11, which suits the default 10-point
			// font. A larger font from the properties file can rise above the top edge and be cut
			// off.
			g2.drawString(text, 1,11); 
			g2.dispose();  
	
			try {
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
     * Creates the generator class named in signerConfig by reflection, which needs a public
     * no-argument constructor. Returns null when loading fails or initialize returns false.
     * Checked reflection errors are printed and swallowed. Runtime ones, such as a
     * ClassCastException, reach the caller.
     */
    String generateControlNumber(
    		SignerConfig signerConfig,
    		ControlNumberConfig controlNumberConfig)
    {
    	String controlNumber = null;

    	try {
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
	
		
}
