/*
 * Records registered integer ids. clear() calls AutoTrade.clears once for each registered 15 and
 * then empties the list.
 */
package trade3;

public final class Static {
    private static java.util.Vector classes = new java.util.Vector();

    public static void regClass(int id) {
        classes.addElement(new Integer(id));
    }

    public static void clear() {
        for (int i = 0; i < classes.size(); ++i) {
            if (((Integer) classes.elementAt(i)).intValue() == 15)
                AutoTrade.clears();
        }

        classes.removeAllElements();
    }
}
