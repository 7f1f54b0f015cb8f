/*
 * Shows a modal dialog that lists the supplied certificates in a read-only table and records which
 * one the user picks. The constructor builds the whole layout and fills one row per Article from
 * its subject, issuer, serial number and expiry. It registers itself as the listener for the
 * buttons, the table selection and mouse clicks, then calls setVisible(true) last. valueChanged
 * keeps OK enabled only while the selected row holds a real certificate. actionPerformed turns an
 * OK click into selectedIndex and selectedCertificate before hiding the dialog, which ends the
 * constructor's wait.
 */
package com.tcs.pdfsigner.signer;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import com.tcs.pdfsigner.utils.FileCopier;

import unnamed.Article;

/**
 * Modal picker for a signer certificate. When the constructor returns, cancelled tells whether
 * the dialog was left without OK (Cancel or the window's close button). Otherwise
 * getSelectedCertificate and getSelectedIndex hold the choice.
 */
public class CertificateSelectionDialog extends JDialog implements ActionListener ,MouseListener,ListSelectionListener{

	private static final long serialVersionUID = -5592952454634200034L;

	/**
	 * A CertificateTable, so no cell can be edited in place.
	 */
	private JTable certTable = null;
	/**
	 * Stays -1 until OK is pressed; it then holds the chosen table row, which is also the index
	 * into certificates.
	 */
	private int selectedIndex = -1;
	/**
	 * Raw list whose elements are cast to Article; table row i shows element i.
	 */
	private List certificates;
	private JButton viewButton;
	private JButton okButton;
	private JButton cancelButton;	
	public boolean cancelled = false;
	private DefaultTableModel tableModel;
	/**
	 * Cached size of certificates, used to tell filled rows from the blank placeholder rows that
	 * the model starts with.
	 */
	private long certificateCount ;
	
	private Article selectedCertificate;
	/**
	 * certificates must not be null, since its size is read at once; an empty list still shows the
	 * table, with View and OK disabled.
	 */
	public CertificateSelectionDialog(JFrame parent, List certificates, CertificateSelector selector) {

		super(parent, "Select Signer Certificate", true);
		this.setAlwaysOnTop(true);
		this.certificates = certificates;
		cancelled = true;		
		certificateCount = this.certificates.size();		
		
	    ImageIcon icon = null;		
		
		//Deploy the certificate image to users home directory
		String home = System.getProperty("user.home");
		String certImage = File.separatorChar+"cert.jpg";	
		String imagePath=home+certImage;		
		// cert.jpg is copied into the user's home directory only when it is absent there; the icon
		// label below loads it from that path.
		if(!(new File(home+certImage).exists())) {		
			FileCopier.copyFile(CertificateSelectionDialog.class,"images"+certImage, home+certImage);
		}
		String dhruvam = File.separatorChar+"dhruvam.jpg";	
		// dhruvam.jpg is copied on every construction, with no existence check.
		FileCopier.copyFile(CertificateSelectionDialog.class,"images"+dhruvam, home+dhruvam);
		
		JPanel all = new JPanel(new GridBagLayout());
		GridBagConstraints certConstraints = new GridBagConstraints();
		
		certConstraints.gridx = 0; certConstraints.gridy = 0;
		certConstraints.gridwidth = 2; certConstraints.gridheight = 2;	
		JLabel certIcon = new JLabel(new ImageIcon(imagePath));
		certConstraints.insets = new Insets(5, 5, 5, 5);
		all.add(certIcon,certConstraints);

		
		certConstraints.gridx =2; certConstraints.gridy = 1;
		certConstraints.gridheight = 1;certConstraints.gridwidth =8;				
		certConstraints.insets = new Insets(5, 5, 5, 5);
		certConstraints.anchor = GridBagConstraints.WEST;
		
		JLabel selectText = new JLabel("Select your digital certificate to digitally sign file(s)");
		selectText.setFont(new Font("Dialog", Font.PLAIN, 11));
		all.add(selectText,certConstraints);
          
		certConstraints.gridx =2; certConstraints.gridy = 1;			
		certConstraints.insets = new Insets(4, 5, 5, 5);
		certConstraints.anchor = GridBagConstraints.WEST;
		
		JLabel viewText = new JLabel("Click [View Certificate] to view more details of the certificate");		
		viewText.setFont(new Font("Dialog", Font.PLAIN, 11));

		JPanel certPanel = new JPanel(new GridBagLayout());		
		certConstraints.gridx =0; certConstraints.gridy = 0;
		
		// Internal padding of 430 by 100 pixels makes the scroll pane much larger than the table's
		// own preferred size.
		certConstraints.ipadx = 430;
		certConstraints.ipady = 100;
		certConstraints.anchor = GridBagConstraints.CENTER;
		certConstraints.insets = new Insets(5, 2, 5, 2);
		
				
		// The model starts with seven blank rows. DefaultTableModel pads each four-slot row out to
		// the five headings, so every cell starts null. Example: with three certificates, rows 0-2
		// are filled and rows 3-6 stay blank.
		final Object[][] data = new Object[7][4];
         
		final String[] columnHeadings = new String[5];
		columnHeadings[0] = "Issued To";
		columnHeadings[1] = "Issued By";
		columnHeadings[2] = "Serial No";
		columnHeadings[3] = "Expiration Date";
		columnHeadings[4] = "Issuer Details";
	
		tableModel = new DefaultTableModel(data, columnHeadings);
      	certTable = new CertificateTable(this,tableModel);

		for(int certCt = 0;certCt < certificates.size();certCt++)
		{
			Article cert = (Article)certificates.get(certCt);
			String issuedTo= cert.getSubjectName();
			// Keeps the text from two characters past the first "CN" up to the next comma, so
			// "CN=Signer One, O=Org" gives "Signer One". Without a comma, the rest of the string
			// is kept.
			issuedTo = issuedTo.substring(issuedTo.indexOf("CN")+3);
			if(issuedTo.indexOf(",")!=-1)
			{	
				issuedTo = issuedTo.substring(0,issuedTo.indexOf(","));
			}
			
			String issuedBy= cert.getIssuerName();
			issuedBy = issuedBy.substring(issuedBy.indexOf("CN")+3);
			if(issuedBy.indexOf(",")!=-1)
			{	
				issuedBy = issuedBy.substring(0,issuedBy.indexOf(","));
			}
			// The fifth column gets the full issuer name, not the trimmed CN shown in the second
			// column.
			String issuerDetails =cert.getIssuerName();
			String serialNumber = cert.getSerialNumber();
			String expirationDate = cert.getExpirationDate();

			
			// The first seven certificates overwrite placeholder rows and any further ones are
			// appended, so the row index always equals the list index.
			if(certCt < certTable.getRowCount())
            {
        		certTable.getModel().setValueAt(issuedTo,certCt,0);
        		certTable.getModel().setValueAt(issuedBy,certCt,1);        		
        		certTable.getModel().setValueAt(serialNumber,certCt,2);
        		certTable.getModel().setValueAt(expirationDate,certCt,3);
        		certTable.getModel().setValueAt(issuerDetails,certCt,4);	
            } 
            else
            {
               	Object[] rowdata = {issuedTo,issuedBy,serialNumber,expirationDate,issuerDetails};
            	tableModel.addRow(rowdata);
            }
		}
		
		TableColumnModel columnModel = certTable.getColumnModel();
		// Every column starts at 98 pixels and the serial column is then narrowed to 68. Because
		// auto-resize is off, these widths hold, and the 460-pixel total scrolls sideways if the
		// view is narrower.
		for(int colCount = 0; colCount < columnHeadings.length; colCount++) {
			columnModel.getColumn(colCount).setPreferredWidth(98);
		}		
		columnModel.getColumn(2).setPreferredWidth(68);
		certConstraints.gridheight = 4;
		certConstraints.gridwidth = 5;
  		
		certTable.getTableHeader().setReorderingAllowed(false);
		certTable.setRowSelectionAllowed(true);
		certTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Row 0 always exists because of the placeholder rows, so this works even with no
		// certificates. It runs before the selection listener is added, so it does not call
		// valueChanged.
		certTable.setRowSelectionInterval(0,0);
		certTable.setFont(new Font("Dialog", Font.PLAIN, 11));
		JScrollPane certScroll = new JScrollPane(certTable);	
		   
		certTable.setToolTipText("List of signer certificates.");
		certPanel.add(certScroll,certConstraints);	
				
		viewButton = new JButton("View Certificate");
		certConstraints.gridx=0;
		certConstraints.gridy = 5;
		certConstraints.ipadx =0;
		certConstraints.ipady = -3;
		certConstraints.gridheight = 1;
		certConstraints.gridwidth = 1;
		viewButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		certConstraints.insets = new Insets(5, 2, 5, 0);		
		viewButton.setMnemonic(KeyEvent.VK_V);
		viewButton.setToolTipText("Click to view the selected certificate.");

		okButton = new JButton("OK");
		certConstraints.gridx=3;
		certConstraints.ipadx = 40;
		// The 272-pixel left inset pushes OK and Cancel toward the right of the panel.
		certConstraints.insets = new Insets(5, 272, 5, 5);
		
		okButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		okButton.setMnemonic(KeyEvent.VK_O);
		okButton.setToolTipText("Click to select the certificate for signing.");
		certPanel.add(okButton,certConstraints);
		
		cancelButton = new JButton("Cancel");
		certConstraints.gridx=4;
		certConstraints.ipadx = 20;
		certConstraints.insets = new Insets(5, 0, 5, 0);
		cancelButton.setFont(new Font("Dialog", Font.PLAIN, 11));
		cancelButton.setMnemonic(KeyEvent.VK_C);
		cancelButton.setToolTipText("Click to close the dialog.");
		certPanel.add(cancelButton,certConstraints);
		
		certPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), ""));
        
        certConstraints.gridx = 0; certConstraints.gridy = 2;
		certConstraints.ipadx = 0; certConstraints.ipady = 0;
		certConstraints.insets = new Insets(10, 5, 5, 5);
		certConstraints.gridheight = 3;			
		certConstraints.gridwidth = 12;
		all.add(certPanel,certConstraints);

		certConstraints.gridx =3; certConstraints.gridy = 5;
		certConstraints.gridheight = 1; certConstraints.gridwidth =3;		
		certConstraints.insets = new Insets(5, 5, 5, 5);
		
		JLabel copyRight = new JLabel("                      Copyright(c) 2002 - 2008 Example Systems Inc.");
		certConstraints.gridx = 8; certConstraints.gridwidth = 1;
		copyRight.setFont(new Font("Dialog", Font.PLAIN, 11));
		certConstraints.anchor = GridBagConstraints.CENTER;	
		all.add(copyRight,certConstraints);

		
		getContentPane().add(all);
		// Single selection makes getSelectedRow the only chosen row.
		certTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		viewButton.addActionListener(this);
		certTable.getSelectionModel().addListSelectionListener(this);
		certTable.addMouseListener(this);
		
		// With no certificates every row is blank, so nothing can be returned and the user can
		// only cancel.
		if(certificateCount == 0)
		{
			viewButton.setEnabled(false);
			okButton.setEnabled(false);
		}
		Toolkit toolbox = Toolkit.getDefaultToolkit();
		Dimension size = toolbox.getScreenSize();
		// Centres the fixed 500 by 320 dialog; on a 1920 by 1080 screen it sits at x 710, y 380.
		setBounds(size.width/2 - 250,size.height/2 - 160,500,320);
		setResizable(false);
		// Because the dialog is modal, this call blocks until OK or Cancel hides it; callers read
		// the result after the constructor returns.
		setVisible(true);
		
	}
	
	
	
	public void actionPerformed(ActionEvent e) {

		Object source = e.getSource();
		Article selectedArticle =null;
		if(source == viewButton)
		{
			int selectedRow = certTable.getSelectedRow();
			if(selectedRow == -1)
			{	
				selectedRow = 0;
			}
			if(selectedRow >= 0 && selectedRow < certificateCount)
			{	
				selectedArticle=(Article)certificates.get(selectedRow);
			}
		}
		else if(source==okButton)
		{
			
			// With no selection, the first row is taken. OK is enabled only while the selected row
			// is a filled one, or at start with row 0 and at least one certificate, so this index
			// is valid for certificates.
			selectedIndex = certTable.getSelectedRow();
			if(selectedIndex == -1)
			{	
				selectedIndex = 0;
			}
			
			setSelectedCertificate((Article)certificates.get(selectedIndex));
			// Cleared before hiding, so the result is complete by the time setVisible returns in
			// the constructor.
			cancelled = false;
			setVisible(false);			
		}
		else if (source==cancelButton)
		{
			this.cancelled = true;
			this.setVisible(false);
		}
	}
	
	

	private void setSelectedCertificate(Article selectedCertificate) {
		this.selectedCertificate = selectedCertificate;
		
	}
	
	public Article getSelectedCertificate() {
		return selectedCertificate;
	}
	
	public int getSelectedIndex() {
		return selectedIndex;
	}


	/**
	 * Runs on every selection change. Example: with three certificates, selecting row 4 (a
	 * placeholder) disables OK, selecting row 1 enables it, and clearing the selection gives -1
	 * and disables it.
	 */
	public void valueChanged(ListSelectionEvent e) {

		int selectedRowIndex = certTable.getSelectedRow();
		if(selectedRowIndex >= 0 && selectedRowIndex < certificateCount)
		{			
				okButton.setEnabled(true);
		}
		else
		{
				okButton.setEnabled(false);
		}	
	}	

	

	/**
	 * A double click stores the row's certificate in selectedCertificate, falling back to row 0
	 * when nothing is selected. It does not close the dialog or change selectedIndex or cancelled.
	 */
	public void mouseClicked(MouseEvent evt) {
		   
		if (evt.getClickCount() == 2) {
			int selectedRow = certTable.getSelectedRow();
			if(selectedRow == -1)
			{	
				selectedRow = 0;
			}
			if(selectedRow >= 0 && selectedRow < certificateCount )
			{	
			selectedCertificate=(Article)certificates.get(selectedRow);
			}
			
    }
	}


	public void mousePressed(MouseEvent arg0) { }
	public void mouseReleased(MouseEvent arg0) { }
	public void mouseEntered(MouseEvent arg0) { }
	public void mouseExited(MouseEvent arg0) { }

}
