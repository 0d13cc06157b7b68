/*
 * Keeps a list of registered integer ids. clear() calls TradeSession.clears once for each
 * registered 15 and then empties the list.
 */
package trade2;

import java.util.Vector;

public final class Static
{

	private static Vector classes = new Vector();

	public static void regClass(int id)
	{
		classes.addElement(new Integer(id));
	}

	public static void clear()
	{
		for (int i = 0; i < classes.size(); i++)
		{
			if (((Integer) classes.elementAt(i)).intValue() == 15)
			{
				TradeSession.clears();
			}
		}
		classes.removeAllElements();
	}
}
