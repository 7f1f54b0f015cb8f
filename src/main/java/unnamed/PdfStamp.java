package unnamed;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;

import java.io.InputStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Settings for a text or image stamp on a PDF page. setPosition and setImagePosition compute the
 * corner coordinates at once, so the image stream, page, width, height and offsets must be set
 * before them. Coordinates are PDF points, with y growing upward from the bottom edge of the page.
 */
public class PdfStamp {
	
	private String text;
	private String location;
	
	private String name ;
	
	private int page;
	private int opacity;
	private int rotation;
	private String position;
	private String imagePosition;
	private int offsetX;
	private int offsetY;
	
	private int x;
	private int y;
	
	private int xEnd;
	private int yEnd;
	
	
	private int width;
	private int height;
	private static Logger logger = Logger.getLogger(PdfStamp.class);
	
	
	private String imagePath;
	private InputStream imageStream;
	
	private int startPage;
	private int endPage;
	private String imageType;
	
	/**Method to count the number of pages in pdf file
	 * @param totalPdf
	 * @return the number of pages, or -1 if the PDF could not be read
	 */
	public  int countPages(InputStream totalPdf)
	{
		// Returns -1 if reading fails; the stream is closed only when reading succeeds.
		PdfReader reader =null;
		int numberOfPages=-1;
			try 
			{
				reader = new PdfReader(totalPdf);
				numberOfPages=reader.getNumberOfPages();
				reader.close();
				totalPdf.close();
			}
			catch (Exception e) 
			{
				// The failure text is stored through setImagePath, so after a failure
				// getImagePath() returns that status instead of a path.
				setImagePath(" Status : Exception raised "+e.toString());
			}
			
		return numberOfPages;
	}

	/**
	 * @return the imagePath
	 */
	public String getImagePath() {
		return imagePath;
	}

	/**
	 * @param imagePath the imagePath to set
	 */
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	/**
	 * @return the imageStream
	 */
	public InputStream getImageStream() {
		return imageStream;
	}

	/**
	 * @param imageStream the imageStream to set
	 */
	public void setImageStream(InputStream imageStream) {
		this.imageStream = imageStream;
	}

	/**
	 * @return the x
	 */
	public int getX() {
		return x;
	}

	/**
	 * @param x the x to set
	 */
	public void setX(int x) {
		this.x = x;
	}

	/**
	 * @return the y
	 */
	public int getY() {
		return y;
	}

	/**
	 * @param y the y to set
	 */
	public void setY(int y) {
		this.y = y;
	}

	/**
	 * @return the position
	 */
	public String getPosition() {
		return position;
	}

	/**
	 * @return the offsetX
	 */
	public int getOffsetX() {
		return offsetX;
	}

	/**
	 * @param offsetX the offsetX to set
	 */
	public void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}

	/**
	 * @return the offsetY
	 */
	public int getOffsetY() {
		return offsetY;
	}

	/**
	 * @param offsetY the offsetY to set
	 */
	public void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}

	
	/**
	 * @param inpdf
	 * @param reqPage
	 * @return the size of the requested page, or null if it could not be read
	 */
	private Rectangle readPageSize( InputStream inpdf, int reqPage) 
	{
		PdfReader reader = null;
		Rectangle size=null;
		try 
		{
			// PdfReader reads the whole stream. A stream already consumed by an earlier call gives
			// no page size, and null is returned.
			reader = new PdfReader(inpdf);
			size= reader.getPageSize(reqPage);
			reader.close();
		}
		catch (Exception e) 
		{
			setImagePath(" Status : Exception raised "+e.toString());
		}
	
		return size;
	}

	
	/**
	 * @param position
	 * @param reqPage
	 */
	private  void computeTextPosition(String position, int reqPage) 
	{
		int x=0;
		int y=0;
		
		int xEnd=0;
		int yEnd=0;
		
		// Without a readable PDF in the image stream the coordinates stay as they were, and the
		// failure is stored through setImagePath. The (int) casts truncate fractional page
		// coordinates.
		Rectangle pageSize = readPageSize(getImageStream(), reqPage);
		if (pageSize == null) {
			return;
		}
		
		
		// Position names match case-insensitively. A null or unrecognised name is treated as
		// "Bottom Right" and stored as such.
		if (position == null) {
			this.position = "Bottom Right";
			// x and y are computed by subtracting the offset from the page
			// width/height
			
			x = (int)pageSize.getRight()-(offsetX+getWidth());
			// The two points are opposite corners, but which one is lower or further left depends
			// on the branch. For a 595 x 842 page, offsets 10, width 100 and height 50: x=485,
			// y=60, xEnd=585, yEnd=10.
			y = (int)pageSize.getBottom()+(offsetY+getHeight());
			
			
			xEnd = (int)pageSize.getRight()-(offsetX);
			yEnd = (int)pageSize.getBottom()+offsetY;
		
		} 
		else if (position.equalsIgnoreCase("Top Left")) 
		{
			// Here y is the lower edge; the same example gives x=10, y=782, xEnd=110, yEnd=832.
			xEnd = (int)pageSize.getLeft()+(offsetX+getWidth());
			y = (int)pageSize.getTop()-(offsetY+getHeight());
			
			
			x = (int)pageSize.getLeft()+offsetX;
			yEnd = (int)pageSize.getTop()-offsetY;
		}
		
		else if (position.equalsIgnoreCase("Top Right")) 
		{
			x = (int)pageSize.getRight()-(offsetX+getWidth());
			y = (int)pageSize.getTop()-(offsetY+getHeight());
			
			
			xEnd = (int)pageSize.getRight()-offsetX;
			yEnd = (int)pageSize.getTop()-offsetY;
			
			
		} 
		else if (position.equalsIgnoreCase("Bottom Left")) 
		{
			x = (int)pageSize.getLeft()+(offsetX+getWidth());
			y = (int)pageSize.getBottom()+(offsetY+getHeight());
			
			
			xEnd = (int)pageSize.getLeft()+offsetX;
			yEnd = (int)pageSize.getBottom()+offsetY;
			
		} 
		else if (position.equalsIgnoreCase("Bottom Right")) 
		{
			x = (int)pageSize.getRight()-(offsetX+getWidth());
			y = (int)pageSize.getBottom()+(offsetY+getHeight());
			
			
			xEnd = (int)pageSize.getRight()-offsetX;
			yEnd = (int)pageSize.getBottom()+offsetY;
			
		} 
		else if (position.equalsIgnoreCase("Center")) 
		{
			// Centred on half the page width and height. Offsets are ignored, and integer division
			// drops odd halves.
			x = (int)pageSize.getWidth()/2-getWidth()/2;
			y = (int)pageSize.getHeight()/2-getHeight()/2;
			
			
			xEnd =(int) pageSize.getWidth()/2+getWidth()/2;
			yEnd = (int)pageSize.getHeight()/2+getHeight()/2;
			
		} 
		
		else if (position.equalsIgnoreCase("Top Center")) 
		{
			// Half of getRight() is the horizontal centre only when the left edge of the page is
			// 0.
			x = (int)pageSize.getRight()/2-getWidth()/2;
			y = (int)pageSize.getTop()-(offsetY+getHeight());
			
			xEnd =(int) pageSize.getRight()/2+getWidth()/2;
			yEnd = (int)pageSize.getTop()-offsetY;
			
		} 
		else if (position.equalsIgnoreCase("Bottom Center")) 
		{
			x = (int)pageSize.getRight()/2-getWidth()/2;
			y = (int)pageSize.getBottom()+(offsetY+getHeight());
			
			xEnd =(int) pageSize.getRight()/2+getWidth()/2;
			yEnd = (int)pageSize.getBottom()+offsetY;
			
		} 
		else 
		{
			this.position = "Bottom Right";
			// x and y are computed by subtracting the offset from the page
			// width/height
			x = (int)pageSize.getRight()-(offsetX+getWidth());
			y = (int)pageSize.getBottom()+(offsetY+getHeight());
			
			xEnd = (int)pageSize.getRight()-(offsetX);
			yEnd = (int)pageSize.getBottom()+(offsetY);
		}
		
		
		
		// set the values into the bean
		setX(x);
		setY(y);
		
		setXEnd(xEnd);
		setYEnd(yEnd);
	}
	/**
	 * @param position
	 * @param reqPage
	 */
	private  void computeImagePosition(String position, int reqPage) 
	{
	
		int x=0;
		int y=0;
		
		int xEnd=0;
		int yEnd=0;
		
		// Sent to the log file only, never to a dialog, when a computed position falls outside the
		// page.
		String msg="Specified image offsets are invalid. Image will be place at bottom right position";
		
		Rectangle pageSize = readPageSize(getImageStream(), reqPage);
		if (pageSize == null) {
			return;
		}
		
		if (position == null) {
			this.imagePosition = "Bottom Right";
			// x and y are computed by subtracting the offset from the page
			// width/height
			
			x = (int)pageSize.getRight()-(offsetX+getWidth());
			// Unlike the text stamp, y here is the lower edge of the image: offsetY above the page
			// bottom, with no height added.
			y = (int)pageSize.getBottom()+offsetY;
			
			
			xEnd = (int)pageSize.getRight()-(offsetX);
			yEnd = (int)pageSize.getBottom()+offsetY;
		
		
			// An out-of-range position falls back to the bottom-right corner without offsets, e.g.
			// x=495, y=0 for a 595-wide page and width 100. xEnd and yEnd keep the values computed
			// above.
			if(x < 0 || x > pageSize.getRight()  || y < 0 || y > pageSize.getTop() )
			{
				LogDispatcher.log(logger, msg, Level.ERROR, LogDispatcher.TARGET_LOGGER);
				x = (int)pageSize.getRight() - getWidth();
				y = (int)pageSize.getBottom() ;
				
			}
		
		
		} 
		else if (position.equalsIgnoreCase("Top Left")) 
		{
			
			
			y = (int)pageSize.getTop()-(offsetY+getHeight());
			x = (int)pageSize.getLeft()+offsetX;
			
			
			yEnd = (int)pageSize.getTop()-offsetY;
			xEnd = (int)pageSize.getLeft()+(offsetX+getWidth());
		
			if(x < 0 || x < pageSize.getLeft()  || y < 0 || y > pageSize.getTop() )
			{
				LogDispatcher.log(logger, msg, Level.ERROR, LogDispatcher.TARGET_LOGGER);
				x = (int)pageSize.getRight() - getWidth();
				y = (int)pageSize.getBottom() ;
				
			}
		
		
		}
		else if (position.equalsIgnoreCase("Top Right")) 
		{
			x = (int)pageSize.getRight()-(offsetX+getWidth());
			y = (int)pageSize.getTop()-(offsetY+getHeight());
			
			
			xEnd = (int)pageSize.getRight()-offsetX;
			yEnd = (int)pageSize.getTop()-offsetY;
			
			
			if(x < 0 || x > pageSize.getRight()  || y < 0 || y > pageSize.getTop() )
			{
				LogDispatcher.log(logger, msg, Level.ERROR, LogDispatcher.TARGET_LOGGER);
				x = (int)pageSize.getRight() - getWidth();
				y = (int)pageSize.getBottom() ;
				
			}
		
		
		} 
		else if (position.equalsIgnoreCase("Bottom Left")) 
		{
			x =(int) pageSize.getLeft()+offsetX;
			y = (int)pageSize.getBottom()+offsetY;
			
			
			xEnd = (int)pageSize.getLeft()+offsetX;
			yEnd = (int)pageSize.getBottom()+offsetY;
			
			if(x < 0 || x < pageSize.getLeft()  || y < 0 || y < pageSize.getBottom() )
			{
				LogDispatcher.log(logger, msg, Level.ERROR, LogDispatcher.TARGET_LOGGER);
				x = (int)pageSize.getRight() - getWidth();
				y = (int)pageSize.getBottom() ;
				
			}
		
			
		} 
		else if (position.equalsIgnoreCase("Bottom Right")) 
		{
			x = (int)pageSize.getRight()-(offsetX+getWidth());
			y = (int)pageSize.getBottom()+offsetY;
			
			xEnd = (int)pageSize.getRight()-(offsetX);
			yEnd = (int)pageSize.getBottom()+offsetY;
			
			if(x < 0 || x > pageSize.getRight()  || y < 0 || y < pageSize.getBottom() )
			{
				LogDispatcher.log(logger, msg, Level.ERROR, LogDispatcher.TARGET_LOGGER);
				x = (int)pageSize.getRight() - getWidth();
				y = (int)pageSize.getBottom() ;
				
			}
		
			
		} 
		else if (position.equalsIgnoreCase("Center")) 
		{
			// The Center position has no range check.
			x = (int)pageSize.getWidth()/2-getWidth()/2;
			y = (int)pageSize.getHeight()/2-getHeight()/2;
			
			
			xEnd =(int) pageSize.getWidth()/2+getWidth()/2;
			yEnd = (int)pageSize.getHeight()/2+getHeight()/2;
			
			
		} 
		
		else if (position.equalsIgnoreCase("Top Center")) 
		{
			x = (int)pageSize.getRight()/2-getWidth()/2;
			y = (int)pageSize.getTop()-(offsetY+getHeight());
			
			xEnd =(int) pageSize.getRight()/2+getWidth()/2;
			yEnd = (int)pageSize.getTop()-offsetY;
			
			// Only y is checked here, but the fallback resets x as well.
			if(y < 0 || y > pageSize.getTop() )
			{
				LogDispatcher.log(logger, msg, Level.ERROR, LogDispatcher.TARGET_LOGGER);
				x = (int)pageSize.getRight() - getWidth();
				y = (int)pageSize.getBottom() ;
				
			}
		
			
		} 
		else if (position.equalsIgnoreCase("Bottom Center")) 
		{
			x = (int)pageSize.getRight()/2-getWidth()/2;
			y = (int)pageSize.getBottom()+offsetY;
			
			xEnd =(int) pageSize.getRight()/2+getWidth()/2;
			yEnd = (int)pageSize.getBottom()+offsetY;
			
			if(y < 0 || y > pageSize.getTop() )
			{
				LogDispatcher.log(logger, msg, Level.ERROR, LogDispatcher.TARGET_LOGGER);
				x = (int)pageSize.getRight() - getWidth();
				y = (int)pageSize.getBottom() ;
				
			}
		
			
		} 
		
		else 
		{
			this.imagePosition = "Bottom Right";
			// x and y are computed by subtracting the offset from the page
			// width/height
			x = (int)pageSize.getRight()-(offsetX+getWidth());
			y = (int)pageSize.getBottom()+offsetY;
			
			xEnd = (int)pageSize.getRight()-(offsetX);
			yEnd = (int)pageSize.getBottom()+offsetY;
		
		
		if(x < 0 || x > pageSize.getRight()  || y < 0 || y > pageSize.getTop() )
		{
			LogDispatcher.log(logger, msg, Level.ERROR, LogDispatcher.TARGET_LOGGER);
			x = (int)pageSize.getRight() - getWidth();
			y = (int)pageSize.getBottom() ;
			
		}
		
		}
		
		
		
		// set the values into the bean
		setX(x);
		setY(y);
		
		setXEnd(xEnd);
		setYEnd(yEnd);
	}
	/**
	 * @param position
	 *            the position to set
	 */
	public void setPosition(String position) {
		this.position = position;
		// Recomputes at once using getPage(), so the page must be set before the position.
		computeTextPosition( this.position, getPage());
	}

	/**
	 * @return the rotation
	 */
	public int getRotation() {
		return rotation;
	}

	/**
	 * @param rotation
	 *            the rotation to set
	 */
	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	/**
	 * @return the opacity
	 */
	public int getOpacity() {
		return opacity;
	}

	/**
	 * @param opacity
	 *            the opacity to set
	 */
	public void setOpacity(int opacity) {
		this.opacity = opacity;
	}

	/**
	 * @return the page
	 */
	public int getPage() {
		return page;
	}

	/**
	 * @param page
	 *            the page to set
	 */
	public void setPage(int page) {
		this.page = page;
	}

	/**
	 * @return the height
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * @param height
	 *            the height to set
	 */
	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * @return the width
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * @param width
	 *            the width to set
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}

	/**
	 * @param text
	 *            the text to set
	 */
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * @return the location
	 */
	public String getLocation() {
		return location;
	}

	/**
	 * @param location
	 *            the location to set
	 */
	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * @return the imagePosition
	 */
	public String getImagePosition() {
		return imagePosition;
	}

	/**
	 * @param imagePosition
	 *            the imagePosition to set
	 */
	public void setImagePosition(String imagePosition) {
		this.imagePosition = imagePosition;
		computeImagePosition( imagePosition, getPage());
	}

	/**
	 * @return the xEnd
	 */
	public int getXEnd() {
		return xEnd;
	}

	/**
	 * @param end the xEnd to set
	 */
	public void setXEnd(int end) {
		xEnd = end;
	}

	/**
	 * @return the yEnd
	 */
	public int getYEnd() {
		return yEnd;
	}

	/**
	 * @param end the yEnd to set
	 */
	public void setYEnd(int end) {
		yEnd = end;
	}

	public String getName() {
		// A null name is replaced by "" and stored, so getName never returns null.
		if(name==null){
			name = "";
		}
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * @return the first page an image is stamped on
	 */
	public int getStartPage() {
		return startPage;
	}

	/**
	 * @param startPage the startPage to set
	 */
	public void setStartPage(int startPage) {
		this.startPage = startPage;
	}

	/**
	 * @return the last page an image is stamped on
	 */
	public int getEndPage() {
		return endPage;
	}

	/**
	 * @param endPage the endPage to set
	 */
	public void setEndPage(int endPage) {
		this.endPage = endPage;
	}

	/**
	 * @return the imageType, "Image Watermark" for an image under the content
	 */
	public String getImageType() {
		return imageType;
	}

	/**
	 * @param imageType the imageType to set
	 */
	public void setImageType(String imageType) {
		this.imageType = imageType;
	}
	
}
