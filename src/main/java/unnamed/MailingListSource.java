package unnamed;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * A mailing list read through JDBC. Subclasses open the connection for the
 * file given under the key "File Path".
 *
 */
public abstract class MailingListSource {

	static Logger logger = Logger.getLogger(MailingListSource.class);

	protected Connection connection = null;

	/**
	 * This method opens the connection to the mailing list
	 * 
	 * @param details - holds the mailing list file under "File Path"
	 * @return true on success or false on failure
	 */
	public abstract boolean connect(Hashtable details);

	public Connection getConnection() {
		return connection;
	}

	/**
	 * This method runs a query on the mailing list. The statement is left
	 * open so that the result set stays readable.
	 * 
	 * @param sql
	 * @return the result set, null on failure
	 */
	public ResultSet executeQuery(String sql) {
		if (connection == null) {
			logger.error("Connection is not established.");
			return null;
		}
		try {
			return connection.createStatement().executeQuery(sql);
		} catch (SQLException sqlException) {
			logger.error("Failed to execute the query " + sql + " " + sqlException.toString());
			return null;
		}
	}
}
