/*
 * Opens an .xls workbook with POI and loads each sheet into a new H2 in-memory database, so the
 * executeQuery inherited from MailingListSource can run SQL over the sheets. connect opens the
 * connection, then loadSheet builds one table per sheet from its header row and fills it row by
 * row through a prepared insert. A failure on any sheet closes the connection and sets it back to
 * null.
 */
package unnamed;

import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Hashtable;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * An Excel (.xls) mailing list. Every sheet is copied into a table
 * "&lt;sheet&gt;$" of a private in-memory database, e.g. SELECT * FROM [Users$];
 * the first row gives the column names, matched ignoring case.
 *
 */
public class ExcelMailingList extends MailingListSource {

	static Logger logger = Logger.getLogger(ExcelMailingList.class);

	private static final String DOUBLE = "DOUBLE PRECISION";
	private static final String TIMESTAMP = "TIMESTAMP";
	private static final String VARCHAR = "VARCHAR";

	DataFormatter formatter = new DataFormatter();

	public boolean connect(Hashtable details) {
		String filePath = (String) details.get("File Path");
		try (InputStream in = new FileInputStream(filePath);
				HSSFWorkbook workbook = new HSSFWorkbook(in)) {
			// An unnamed mem: URL gives a database private to this connection; MSSQLServer mode
			// accepts bracketed names such as [Users$].
			connection = DriverManager.getConnection(
					"jdbc:h2:mem:;MODE=MSSQLServer;CASE_INSENSITIVE_IDENTIFIERS=TRUE");
			for (Sheet sheet : workbook) {
				loadSheet(connection, sheet);
			}
			return true;
		} catch (Exception exception) {
			logger.error("Failed to open the mailing list " + filePath + " " + exception.toString());
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException sqlException) {
					logger.error(sqlException.toString());
				}
				connection = null;
			}
			return false;
		}
	}

	/**
	 * This method creates the table for the sheet and inserts its rows. The
	 * cells of the first data row give the column types: numbers DOUBLE,
	 * dates TIMESTAMP, anything else VARCHAR.
	 */
	private void loadSheet(Connection con, Sheet sheet) throws SQLException {
		// The first physical row is the header; a sheet with no rows gets no table.
		Row header = sheet.getRow(sheet.getFirstRowNum());
		if (header == null) {
			logger.debug("Sheet " + sheet.getSheetName() + " is empty.");
			return;
		}
		// Only the row right after the header sets the column types; when that row is missing,
		// every column is VARCHAR.
		Row first = sheet.getRow(header.getRowNum() + 1);
		// getLastCellNum is one past the last cell index, so a header with cells 0 to 2 gives
		// three columns.
		int count = header.getLastCellNum();
		String[] types = new String[count];
		String table = quote(sheet.getSheetName() + "$");
		StringBuilder create = new StringBuilder("CREATE TABLE " + table + " (");
		StringBuilder insert = new StringBuilder("INSERT INTO " + table + " VALUES (");
		for (int c = 0; c < count; c++) {
			Cell cell = first == null ? null : first.getCell(c);
			types[c] = VARCHAR;
			if (cell != null && cell.getCellType() == CellType.NUMERIC)
				types[c] = DateUtil.isCellDateFormatted(cell) ? TIMESTAMP : DOUBLE;
			// Duplicate header names make this CREATE fail, and connect then returns false.
			create.append(c > 0 ? ", " : "").append(quote(formatter.formatCellValue(header.getCell(c)).trim()))
					.append(' ').append(types[c]);
			insert.append(c > 0 ? ", ?" : "?");
		}
		con.createStatement().execute(create.append(')').toString());

		try (PreparedStatement statement = con.prepareStatement(insert.append(')').toString())) {
			for (int r = header.getRowNum() + 1; r <= sheet.getLastRowNum(); r++) {
				Row row = sheet.getRow(r);
				if (row == null)
					continue;
				for (int c = 0; c < count; c++) {
					Cell cell = row.getCell(c);
					// Blank or missing cells become NULL whatever the column type; a text cell in
					// a DOUBLE column makes getNumericCellValue throw.
					if (cell == null || cell.getCellType() == CellType.BLANK)
						statement.setObject(c + 1, null);
					else if (types[c].equals(DOUBLE))
						statement.setDouble(c + 1, cell.getNumericCellValue());
					else if (types[c].equals(TIMESTAMP))
						statement.setTimestamp(c + 1, new Timestamp(cell.getDateCellValue().getTime()));
					else
						statement.setString(c + 1, formatter.formatCellValue(cell));
				}
				statement.executeUpdate();
			}
		}
	}

	/**
	 * Doubles inner quotes, so the sheet Users gives "Users$" and a"b gives "a""b$".
	 */
	private String quote(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}
}
