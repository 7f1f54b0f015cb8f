package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.DriverManager;
import java.util.Hashtable;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * A comma or tab separated mailing list; the file is the table, addressed by
 * its full name, e.g. SELECT * FROM list.csv
 *
 */
public class CsvMailingList extends MailingListSource {

	static Logger logger = Logger.getLogger(CsvMailingList.class);

	public boolean connect(Hashtable details) {
		String filePath = (String) details.get("File Path");
		if (filePath == null || !new File(filePath).isFile()) {
			logger.error("Mailing list file " + filePath + " is not available.");
			return false;
		}
		File file = new File(filePath).getAbsoluteFile();
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String header = reader.readLine();
			Properties props = new Properties();
			// Table names are the file names as they are.
			props.put("fileExtension", "");
			// A tab in the header line means a tab separated list.
			props.put("separator", header != null && header.indexOf('\t') >= 0 ? "\t" : ",");
			connection = DriverManager.getConnection("jdbc:relique:csv:" + file.getParent(), props);
			return true;
		} catch (Exception exception) {
			logger.error("Failed to open the mailing list " + filePath + " " + exception.toString());
			return false;
		}
	}
}
