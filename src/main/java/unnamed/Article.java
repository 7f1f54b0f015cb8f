package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One signer certificate as listed by CertificateSelector: alias as title, issuer DN as author,
 * hex serial as source, subject DN as category and notAfter as date. CertificateSelectionDialog
 * reads the same values through the certificate-named getters.
 */
public class Article {

	private String title;
	private String author;
	private String source;
	private String category;
	private Date date;

	public Article() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * The subject DN, held as the category.
	 */
	public String getSubjectName() {
		return category;
	}

	/**
	 * The issuer DN, held as the author.
	 */
	public String getIssuerName() {
		return author;
	}

	/**
	 * The hex serial number, held as the source.
	 */
	public String getSerialNumber() {
		return source;
	}

	/**
	 * The expiry date as yyyy-MM-dd in the default time zone, or null when no date is set.
	 */
	public String getExpirationDate() {
		if (date == null)
			return null;
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}
}
