package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One signer certificate as listed by CertificateSelector and shown by
 * CertificateSelectionDialog: its alias, issuer and subject DN, hex serial and notAfter date.
 */
public class Article {

	private String alias;
	private String issuerName;
	private String serialNumber;
	private String subjectName;
	private Date expirationDate;

	public Article() {
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getIssuerName() {
		return issuerName;
	}

	public void setIssuerName(String issuerName) {
		this.issuerName = issuerName;
	}

	/**
	 * The serial number in hex.
	 */
	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	/**
	 * The expiry date as yyyy-MM-dd in the default time zone, or null when no date is set.
	 */
	public String getExpirationDate() {
		if (expirationDate == null)
			return null;
		return new SimpleDateFormat("yyyy-MM-dd").format(expirationDate);
	}
}
