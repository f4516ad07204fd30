/*
 * Declares a class whose only constructor takes a String and has an empty body.
 */
package b.in_apps;

public class Skus
{
    public Skus(String app)
	{
	}

}
