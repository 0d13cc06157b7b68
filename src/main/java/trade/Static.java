/*
 * Keeps a list of registered class ids. clear calls TradeManager.clears once for each registered
 * 15 and then empties the list. For example, two calls to regClass(15) make clear run clears
 * twice.
 */
package trade;

import java.util.Vector;

public final class Static {
    private static Vector classes = new Vector();

    public static void regClass(int id) {
        Static.classes.addElement(new Integer(id));
    }

    public static void clear() {
        for (int i = 0; i < Static.classes.size(); i++) {
            if (((Integer) Static.classes.elementAt(i)).intValue() == 15) {
                TradeManager.clears();
            }
        }
        Static.classes.removeAllElements();
    }
}
