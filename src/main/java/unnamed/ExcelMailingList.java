package unnamed;

import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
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
	 * This method creates the table for the sheet and inserts its rows.
	 * A column is DOUBLE when all its cells are numbers, TIMESTAMP when all
	 * are dates, otherwise VARCHAR.
	 */
	private void loadSheet(Connection con, Sheet sheet) throws SQLException {
		FormulaEvaluator evaluator = sheet.getWorkbook().getCreationHelper().createFormulaEvaluator();
		Row header = sheet.getRow(sheet.getFirstRowNum());
		if (header == null) {
			logger.debug("Sheet " + sheet.getSheetName() + " is empty.");
			return;
		}
		List<Integer> columns = new ArrayList<Integer>();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < header.getLastCellNum(); i++) {
			String name = formatter.formatCellValue(header.getCell(i), evaluator).trim();
			if (name.length() > 0) {
				columns.add(i);
				names.add(name);
			}
		}
		if (columns.isEmpty())
			return;

		String[] types = new String[columns.size()];
		for (int c = 0; c < columns.size(); c++) {
			for (int r = header.getRowNum() + 1; r <= sheet.getLastRowNum(); r++) {
				Row row = sheet.getRow(r);
				Cell cell = row == null ? null : row.getCell(columns.get(c));
				if (cell == null || cellType(cell) == CellType.BLANK)
					continue;
				String type = VARCHAR;
				if (cellType(cell) == CellType.NUMERIC)
					type = DateUtil.isCellDateFormatted(cell) ? TIMESTAMP : DOUBLE;
				if (types[c] == null)
					types[c] = type;
				else if (!types[c].equals(type))
					types[c] = VARCHAR;
			}
			if (types[c] == null)
				types[c] = VARCHAR;
		}

		String table = quote(sheet.getSheetName() + "$");
		StringBuilder create = new StringBuilder("CREATE TABLE " + table + " (");
		StringBuilder insert = new StringBuilder("INSERT INTO " + table + " VALUES (");
		for (int c = 0; c < columns.size(); c++) {
			create.append(c > 0 ? ", " : "").append(quote(names.get(c))).append(' ').append(types[c]);
			insert.append(c > 0 ? ", ?" : "?");
		}
		con.createStatement().execute(create.append(')').toString());

		try (PreparedStatement statement = con.prepareStatement(insert.append(')').toString())) {
			for (int r = header.getRowNum() + 1; r <= sheet.getLastRowNum(); r++) {
				Row row = sheet.getRow(r);
				if (row == null)
					continue;
				boolean empty = true;
				for (int c = 0; c < columns.size(); c++) {
					Cell cell = row.getCell(columns.get(c));
					if (cell == null || cellType(cell) == CellType.BLANK) {
						statement.setObject(c + 1, null);
						continue;
					}
					empty = false;
					if (types[c].equals(DOUBLE))
						statement.setDouble(c + 1, cell.getNumericCellValue());
					else if (types[c].equals(TIMESTAMP))
						statement.setTimestamp(c + 1, new Timestamp(cell.getDateCellValue().getTime()));
					else
						statement.setString(c + 1, formatter.formatCellValue(cell, evaluator));
				}
				if (!empty)
					statement.executeUpdate();
			}
		}
	}

	/**
	 * The type of the cell's value; for a formula, that of its cached result.
	 */
	private CellType cellType(Cell cell) {
		CellType type = cell.getCellType();
		return type == CellType.FORMULA ? cell.getCachedFormulaResultType() : type;
	}

	private String quote(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}
}
