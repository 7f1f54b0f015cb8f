/*
 * Checked exception that only carries an optional detail message.
 */
package unnamed;

public class SigningException extends Exception 
{
    private static final long serialVersionUID = 1L;

	public SigningException(String s) 
    {
        super(s);
    }
    public SigningException() 
    {
        super();
    }
     
}
