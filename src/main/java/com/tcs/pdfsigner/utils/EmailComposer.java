/*
 * Sends a signed file by email to the recipient listed in a CSV or Excel mailing list.
 * setConnection must run first: it picks the list source from the configured type, connects it
 * with the file path and builds the base SELECT query. sendMail then takes the user id from the
 * file name; loadDetailsForId runs the query filtered by that id and leaves the shared resultSet
 * field on the matching row, which getRecipientAddress and composeMessage both read. Failures are
 * logged, make sendMail return false, and many also record text in the message field returned by
 * getMessage.
 */
package com.tcs.pdfsigner.utils;

import com.tcs.mailer.utils.DeliverMail;
import com.tcs.mailer.utils.FileNameParser;
import com.tcs.mailer.utils.MailMessage;
import com.tcs.mailer.utils.MessageTemplate;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.apache.log4j.Logger;

import unnamed.CsvMailingList;
import unnamed.ExcelMailingList;
import unnamed.MailingListSource;

/**
 * Utility class used to send mail using the information from
 * the database (csv or xls)  file and mail message templates
 *
 */
public class EmailComposer {

	static Logger logger = Logger.getLogger(EmailComposer.class);
  
	/**
	 * Last error text; only failing steps write it and nothing clears it, so it may still hold an
	 * error from an earlier call.
	 */
	String message = null; // Contains the error messages 
	List mailingList =null;
	/**
	 * Cursor of the current id's lookup, placed on its first row by loadDetailsForId and set back
	 * to null whenever that lookup fails.
	 */
	ResultSet resultSet = null;  // Holds the results set for the user
	String composedMessage = null;
	/**
	 * Base SELECT * statement from buildQuery; loadDetailsForId appends the where clause for one
	 * id to it.
	 */
	String query = null;
	/**
	 * List source picked by setConnection; until then it is null, and the lookup in
	 * loadDetailsForId fails inside its catch.
	 */
	MailingListSource database = null;
	private void setMessage(String message) {
		this.message = message;
	}
	
	public String getMessage() {
		return message;
	}

	/**
	 * This method composes email message using information in the mailing list
	 * and email template and sends the signed file as attachment
	 * 
	 * @param filePath - Signed file path
	 * @param signerConfig - Signer configuration
	 * @return success/failure
	 */
	public boolean sendMail(String filePath, SignerConfig signerConfig) {
		logger.debug("In sendMail." + filePath);
		FileNameParser parser = new FileNameParser();
		File f = new File(filePath);
		String fileName = f.getName();
		// parse reports whether an id could be read from the name; getUserId then gives the id
		// used to find the mailing list row.
		boolean success = parser.parse(fileName);
		if(!success)
		{
			setMessage("Unable to retrieve 'Id' from the file name "+fileName);
			logger.error(this.getMessage());
			return false;
		}
		String userID = parser.getUserId();
		logger.debug("Retrieved UserId '"+userID+"' from the file name.");
		
		MailMessage msg = new MailMessage();
		msg.setFilePath(filePath);
		msg.setServerIp(signerConfig.getEmailServerIp());
		msg.setServerPort(signerConfig.getEmailServerPort());
		msg.setFrom(signerConfig.getEmailFrom());
		msg.setSubject(signerConfig.getEmailSubject());
		// Fills resultSet with the row for this id, or leaves it null on any lookup failure, which
		// the check below turns into false.
		this.loadDetailsForId(userID);
		if(resultSet == null)
		{
			logger.debug("Returning sendMail.");
			logger.error("Failed to send the file "+filePath);
			return false;
		}

		String emailTo = this.getRecipientAddress();
		if(emailTo == null)
		{
			setMessage("To Address is not available for "+ userID);
			logger.error(this.getMessage());
			return false;
		}
		// A blank address is reported apart from a missing one, e.g. ' ' gives 'not valid' rather
		// than 'not available'.
		if(emailTo.trim().length() <= 0)
		{
			setMessage("To Address is not valid for "+ userID);
			logger.error(this.getMessage());
			return false;
		}
		
		msg.setTo(emailTo);
		logger.debug("To Address '"+emailTo+"' " +"has been set.");
		
		// The output directory lets composeMessage turn the signed file path into a link relative
		// to that directory.
		String messageBody = composeMessage(signerConfig.getMessageFile(), userID,
					emailTo, filePath,signerConfig.getOutputDirectory());
		
		if(messageBody == null)
		{
			setMessage("Email Message is not available.");
			logger.error(this.getMessage());
			return false;
		}
		if(messageBody.trim().length() <= 0)
		{
			setMessage("Email Message is not valid.");
			logger.error(this.getMessage());
			return false;
		}
		msg.setBody(messageBody);
		logger.debug("Email Message has been set.");
		logger.debug(messageBody);
		
		boolean includeAttachment = signerConfig.isIncludeAttachment();
		
		DeliverMail deliverObj = new DeliverMail(includeAttachment);
		if(!deliverObj.send(msg))
		{
			String errorMsg =  deliverObj.getErrorMessage();
			// The deliverer's own error text is appended only when it has non-blank content.
			if(errorMsg != null && errorMsg.trim().length() > 0)
				setMessage("Email could not be sent." + errorMsg );
			else
				setMessage("Email could not be sent." );
			logger.error(this.getMessage());
			return false;
		}
		logger.info("Email sent succesfully.");
		logger.debug("Returning sendMail.");
		return true;
	}


	/**
	 * This method returns the composed message body.
	 * 
	 * @param templatePath
	 * @param userId
	 * @param emailRecipient 
	 * @param signedFile
	 * @param signedFileLocation
	 * @return Composed Message
	 */
	String composeMessage(String templatePath,String userId,String emailRecipient,
							String signedFile,String signedFileLocation) {
		logger.debug("In getParsedEmailMessage.");
		// Reset first so every early exit or caught exception below returns null, not a body left
		// from an earlier call.
		composedMessage = null;
		try
		{
			if (resultSet == null)
			{
				logger.error(
						"Result set could not retrieved for ID - " + userId);
				return null;
			}

			MessageTemplate mailMessage = new MessageTemplate();

			byte[] data = mailMessage.readTemplate(templatePath);
			if(data == null || data.length <= 0)
				return null;
			// Template bytes are decoded with the platform default charset.
			StringBuffer message = new StringBuffer(new String(data));

			ResultSetMetaData metaData = resultSet.getMetaData();
			try 
			{
				String columnValue = null;
				StringBuffer modifiedMessage = null;

				// SIGNED_FILE is filled first; when the signed file is not under the output
				// directory the link is null and the token is left as is.
				String link = relativePath(signedFile,signedFileLocation);
				if(link != null && link.trim().length() > 0)
				{
					modifiedMessage = mailMessage.replaceToken(message, "SIGNED_FILE", link);
					if(modifiedMessage != null && modifiedMessage.length() > 0)
						message = modifiedMessage;
				}

				// Without metadata composedMessage stays null, so the caller gets no body.
				if (metaData != null) 
				{
					// Each column label is used as a token name, and its value from the current
					// row replaces that token in the template.
					for (int column = 1; column <= metaData.getColumnCount(); column++) 
					{
						columnValue = "";
						int columnType = metaData.getColumnType(column);
						String columnName = metaData.getColumnLabel(column);

						logger.debug("Column type " +  columnType + "  Column Name "+columnName);

						// DOUBLE columns are read through getInt, so the token receives integer
						// text with no decimal part.
						if(columnType == java.sql.Types.DOUBLE)
						{
							columnValue =  String.valueOf(resultSet.getInt(columnName));
						}else if (columnType == java.sql.Types.TIMESTAMP) 
						{
							Date dt = resultSet.getDate(columnName);
							if(dt != null)
							{
								columnValue =  dt.toString();
							}else
								columnValue = "";
						}else
						{
							// The EMAIL column takes the address already read by sendMail instead
							// of reading the row again.
							if(metaData.getColumnLabel(column).equalsIgnoreCase("EMAIL"))
								columnValue = emailRecipient;
							else
								columnValue =  resultSet.getString(columnName);
						}
								
						modifiedMessage = mailMessage.replaceToken(message,
								columnName, columnValue);
						// A null or empty replacement result stops the loop, yet the body built so
						// far is still returned, with later tokens unreplaced.
						if(modifiedMessage != null && modifiedMessage.length() > 0)
						{
							message = modifiedMessage;
						}
						else
						{
							logger.error(
									"Failed to replace the token " + columnName +
									" with "+columnValue);
							break;
						}
					}
					composedMessage = new String(message);
					logger.debug("Message has been composed successfully."+composedMessage);
				}
			} catch (Exception ex) 
			{
				// Any error while filling tokens happens before composedMessage is set, so the
				// method returns null.
				logger.error(
					"An Exception has been occured -  getParsedEmailMessage"+
						" while retrieving the value of column -"+ex.toString());
				ex.printStackTrace(); 
			}

		} catch (Exception exception) 
		{
			logger.error(
				"An Exception has been occured -  getParsedEmailMessage " + exception.toString());
			exception.printStackTrace(); 
		}
		logger.debug("Returning getParsedEmailMessage.");
		return composedMessage;
	}
	
	/**
	 * 
	 * This method retrieves details of the user from the database
	 * 
	 * @param id
	 */
	void loadDetailsForId(String id) {

		logger.debug("In getDetailsForId");
		try {
			Connection con = this.database.getConnection();
			if (con != null && !con.isClosed()) 
			{
				String sqlQuery = "";
				
				// getIdColumnType runs the unfiltered query once to read the type of the ID
				// column; 0 means none was found or reading failed.
				int colType = this.getIdColumnType(database,query);
				// A VARCHAR id is quoted; any other positive type is parsed as a number, so ' 0042
				// ' becomes 42 and a non-numeric id throws NumberFormatException, caught below
				// with resultSet set to null.
				if (colType == java.sql.Types.VARCHAR) 
				{
					// quotes in the id are doubled so they stay inside the literal
					sqlQuery  = query+" where id=" + "'" + id.replace("'", "''") + "'";
				}
				else if(colType > 0)
				{
					// a numeric id is written out as a plain number literal
					sqlQuery = query + " where id=" + new BigDecimal(id.trim()).toPlainString();
				}

				if(colType != 0)
				{
					resultSet = database.executeQuery(sqlQuery);

					if (resultSet == null)
						logger.error("Result set is not available.");
					else {

						// next moves the cursor onto the first matching row, where
						// getRecipientAddress and composeMessage read; no row means the id is not
						// in the list.
						if(!resultSet.next() )
						{
							message = "Details related to Id \'"+id+"\' is not available";
							logger.error(message);
							resultSet= null;
						}
					}
				}else
				{
					message = "Please check the Id column in the mailing list";
					logger.error(message);
					resultSet= null;
				}
			}
			else
			{
				message = "Details related to Id \'"+id+"\' is not available as connection is not established";
				logger.error(message);
				resultSet= null;
			}
		} catch (Exception exception) 
		{
			message = "An Exception has been occured -  during retrieval of details of id " + id;
			logger.error(message + exception.toString());
			resultSet= null;
		}
		logger.debug("Returning getDetailsForId.");
	}
	
	/**
	 * This method will return the type of the ID column
	 * 
	 * @param database
	 * @param query
	 * 
	 * @return method returns the column data type
	 * defined in java.sql.Types
	 */
	int getIdColumnType(MailingListSource database,String query)
	{
	      ResultSetMetaData metaData = null;
	      ResultSet resultSet = null;
	      int colType = 0;
	      
	      // The query runs without a filter only to read column metadata; this result set is local
	      // and does not touch the field.
	      resultSet = database.executeQuery(query);
	      
		  if (resultSet == null)
				logger.error("Result set is not available.");
		  else
		  {
			  try
			  {
				  metaData = resultSet.getMetaData();
			     
				  for (int i = 1; i <= metaData.getColumnCount(); i++) {

					  // Labels are compared ignoring case, and the first column labelled ID
					  // decides the type.
					  if (metaData.getColumnLabel(i).equalsIgnoreCase("ID")) {
							colType = metaData.getColumnType(i);
							break;
						}
				  }
			  }catch(SQLException sqlException)
			  {
				  logger.error(
					   "Failed to retrieve the column type for ID column");
			  }
	      }
		  return colType;
	}
	
	/**
	 * This method retrieves To Email address from result set
	 * 
	 * @return String - Recipient's email address
	 */
	String getRecipientAddress() {
		logger.debug("In getRecipientAddress.");
		String emailTo = null;
		if (resultSet == null)
		{
			logger.error("Result set is null");
			return emailTo;
		}
		
		try
		{
			// Reads the EMAIL column of the row loadDetailsForId positioned; if that fails, the
			// SQLException is logged and null is returned, which sendMail reports as a missing
			// address.
			emailTo = resultSet.getString("EMAIL");
		}catch(SQLException sqlException)
		{
			message ="An Exception has been occured -  during retrieval of email address";
			logger.error(message + sqlException.toString());
		}
		return emailTo;
	}
	
	
	/**
	 * This method constructs relative path of the signed file 
	 * 
	 * @param signedFile
	 * @param signedFileLocation
	 * @return relative path
	 */
	private String relativePath(String signedFile,String signedFileLocation)
	{
		// The prefix test ignores case but the cut uses the original strings; e.g. on Windows
		// C:\Out\a\b.pdf under c:\out gives a/b.pdf.
		String link = signedFile.toLowerCase();
		String outputDir = signedFileLocation.toLowerCase();

		if(link.startsWith(outputDir))
		{
			link = signedFile.substring(signedFileLocation.length());
			if(link.startsWith(File.separator))
			{
				link = link.substring(1);
				
			}
			link = link.replace('\\', '/');
			return link;
		}
		return null;
	}

	/**
	 * This method returns the reference to result set 
	 */
	public ResultSet getResultSet() {
		return resultSet;
	}

	/**
	 * This method sets reference to result set 
	 */
	public void setResultSet(ResultSet resultSet) {
		this.resultSet = resultSet;
	}
	
	/**
	 * This method constructs the data base object for the
	 * mailing list
	 * 
	 * @param signerConfig
	 * @return true on success or false on failure
	 */
	public boolean setConnection(SignerConfig signerConfig ) 
	{
		logger.debug("In setConnection");
	    Hashtable details = new Hashtable();
	    String filePath = signerConfig.getMailingListFile();
	    String mailingListType = signerConfig.getMailingListType();

	    try
	    {
	    	if(filePath == null)
	    	{
	    		logger.error(
	    				"Input File path is not available.");
	    		return false;
	    	}

	    	if(filePath.trim().length() <= 0)
	    	{
	    		logger.error(
	    			"Input File path is not valid.");
	    		return false;
	    	}
	    	// The source's connect receives the list path under the key 'File Path'.
	    	details.put("File Path", filePath); // initialize the hastable
	    	

	    	if(mailingListType == null)
	    	{
	    		logger.error(
	    				"Mailing list type is not available.");
	    		return false;
	    	}

	    	if(mailingListType.trim().length() <= 0)
	    	{
	    		logger.error(
	    			"Mailing list type is not valid.");
	    		return false;
	    	}
	    	
	    	// Only the exact text 'Excel Workbook' selects the Excel source; any other non-blank
	    	// type uses the CSV source.
	    	if(mailingListType.equals("Excel Workbook"))
	    	{
	    		database = new ExcelMailingList();
	    	}else
	    	{
	    		database = new CsvMailingList();	
	    	}

	    	boolean success = database.connect(details);
	    	if(!success)
	    	{
	    		this.setMessage("Failed to establish the DB connection.");
	    		logger.error(
	    			"Failed to establish the DB connection.");
	    		return false;
	    	}
	    	
	    	logger.debug("Connection has been set.");
	    	
	    	// The query is rebuilt only after connect succeeds.
	    	buildQuery(signerConfig);
		
	    } catch (Exception exception) 
	    {
	    	message = "An Exception has been occured -  Failed to establish the connection " + exception.toString();
	    	logger.error(message + exception.toString());
	    	resultSet= null;
	    	return false;
	    }
	    return true;
	} 
	
	private void buildQuery(SignerConfig signerConfig) {
		
    	String mailingListType =signerConfig.getMailingListType();
    	String sheetName = signerConfig.getExcelSheet();
    	String filePath = signerConfig.getMailingListFile();
    	
    	File f=null;
    	String inputForFrameQuery = null;
    	// An Excel sheet is addressed as [name$], e.g. sheet Data gives SELECT * FROM [Data$]; a
    	// CSV or text file is addressed by its bare name, e.g. /lists/users.csv gives SELECT *
    	// FROM users.csv.
    	if(mailingListType.equals("Excel Workbook"))
    	{
    		inputForFrameQuery = "SELECT * FROM ["+sheetName+"$]";
    		logger.debug("Query framed to retrieve XLS file.");
    	}else
    	{
    		f = new File(filePath);
    		inputForFrameQuery = "SELECT * FROM "+f.getName();
    		logger.debug("Query framed to retrieve CSV / TXT file.");
    	}
    	this.query =inputForFrameQuery;
		
	}
}
