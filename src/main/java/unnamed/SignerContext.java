package unnamed;

import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfAnnotation;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfFormField;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.tcs.formsignerpro.Response;
import com.tcs.formsignerpro.SSFErrors;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Provider;
import java.security.Security;
import java.util.Hashtable;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The stamping context: adds signature fields and images to a PDF with OpenPDF. Each call reads
 * "Input PDF Stream" and writes the stamped PDF to "Output PDF Stream " as a new revision, so
 * signatures already in the document stay valid.
 */
public class SignerContext {

	private static Logger logger = Logger.getLogger(SignerContext.class);

	/**
	 * Adds the empty signature field "Signature Field Name " on "Page Number ", bounded by the
	 * two corners, which may come in either order.
	 */
	public Response addSignatureField(Hashtable parameters) {
		try {
			PdfReader reader = new PdfReader((InputStream) parameters.get("Input PDF Stream"));
			int page = intValue(parameters, "Page Number ");
			if (page < 1 || page > reader.getNumberOfPages()) {
				return new Response(SSFErrors.ADD_SIGNATURE_FIELD_FAILED, "Page number " + page
						+ " is not in the document (1 - " + reader.getNumberOfPages() + ")");
			}
			int x1 = intValue(parameters, "X Left Bottom Position ");
			int y1 = intValue(parameters, "Y Left Bottom Position ");
			int x2 = intValue(parameters, "X Right Top Position ");
			int y2 = intValue(parameters, "Y Right Top Position ");
			Rectangle rect = new Rectangle(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2));

			PdfStamper stamper = new PdfStamper(reader, (OutputStream) parameters.get("Output PDF Stream "), '\0', true);
			PdfFormField field = PdfFormField.createSignature(stamper.getWriter());
			field.setWidget(rect, null);
			field.setFlags(PdfAnnotation.FLAGS_PRINT);
			field.setFieldName((String) parameters.get("Signature Field Name "));
			field.setPage(page);
			stamper.addAnnotation(field, page);
			stamper.close();
			return new Response(SSFErrors.ADD_SIGNATURE_FIELD_SUCCESS, "Signature field added");
		} catch (Exception e) {
			return new Response(SSFErrors.ADD_SIGNATURE_FIELD_FAILED, e.toString());
		}
	}

	/**
	 * Stamps each table of "Images" on its pages, under the content for "Image Watermark".
	 */
	public Response addImage(Hashtable parameters) {
		try {
			PdfReader reader = new PdfReader((InputStream) parameters.get("Input PDF Stream"));
			PdfStamper stamper = new PdfStamper(reader, (OutputStream) parameters.get("Output PDF Stream "), '\0', true);
			List images = (List) parameters.get("Images");
			for (int index = 0; index < images.size(); index++) {
				Hashtable imageTable = (Hashtable) images.get(index);
				Image image = Image.getInstance((String) imageTable.get("Image Path"));
				image.setAbsolutePosition(intValue(imageTable, "Position for x Coordinate"),
						intValue(imageTable, "Position for y Coordinate"));
				boolean watermark = "Image Watermark".equals(imageTable.get("Image Type"));
				for (int page = intValue(imageTable, "Start Page"); page <= intValue(imageTable, "End Page"); page++) {
					PdfContentByte content = watermark ? stamper.getUnderContent(page) : stamper.getOverContent(page);
					content.addImage(image);
				}
			}
			stamper.close();
			return new Response(SSFErrors.ADD_IMAGE_SUCCESS, "Image added");
		} catch (Exception e) {
			return new Response(SSFErrors.ADD_IMAGE_FAILED, e.toString());
		}
	}

	/**
	 * Adds the JCE provider class to Security; a failure is logged, not thrown.
	 */
	public static void registerProvider(String className) {
		try {
			Security.addProvider((Provider) Class.forName(className).getDeclaredConstructor().newInstance());
		} catch (Throwable e) {
			LogDispatcher.log(logger, "Could not register the provider " + className + " - " + e, Level.DEBUG, LogDispatcher.TARGET_LOGGER);
		}
	}

	private static int intValue(Hashtable parameters, String key) {
		return ((Number) parameters.get(key)).intValue();
	}
}
