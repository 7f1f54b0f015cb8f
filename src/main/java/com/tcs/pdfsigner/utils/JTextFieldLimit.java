/*
 * Document for text fields that rejects any insertion which would push the text past maxLength,
 * optionally upper-casing the accepted text.
 */
package com.tcs.pdfsigner.utils;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class JTextFieldLimit extends PlainDocument {

	private int maxLength;
	private boolean upperCase=false;
		
	public JTextFieldLimit(int limit){
		
		this.maxLength = limit;
				
	}
	
	JTextFieldLimit(int limit,boolean upperCase){
		
		this.maxLength = limit;
		this.upperCase= upperCase;
		
	}
	
	@Override
	public void insertString(int offset, String textString, AttributeSet attributeSet) throws BadLocationException 
	{
		if (textString == null)
			return;

		// An over-long insert is dropped whole, not cut: with limit 5 and 3 characters present,
		// pasting 'abc' inserts nothing.
		if ((getLength() + textString.length()) <= maxLength)
			{
			if(upperCase)
				textString = textString.toUpperCase();
			
			super.insertString(offset, textString, attributeSet);
			}
	}

}
