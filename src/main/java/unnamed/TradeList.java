/*
 * Loads sale offers from a text file into a shared static Vector and finds them by name, ignoring
 * case, or by template id. sendPriceList chats each enabled offer to one player. getAdvertText
 * joins the enabled offers that are in stock into one comma-separated line.
 */
package unnamed;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Vector;

public final class TradeList {

    public static Vector items = new Vector();
    public static int selectedIndex = -1;

    /**
     * Appends to items, so loading twice lists every offer twice. A bad number throws
     * NumberFormatException and keeps the lines already added.
     */
    public static void load(final String file) throws IOException {
        final List<String> lines = Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
        for (int i = 0; i < lines.size(); ++i) {
            // The limit of 6 keeps spaces inside the name. For example, "10 5 1 1 1 Mana Potion"
            // gives id 10, price 5, unit 1, stackable, enabled and the name "Mana Potion". Lines
            // with fewer than six fields are skipped.
            final String[] f = lines.get(i).trim().split(" ", 6);
            if (f.length < 6) continue;
            final TradeItem ti = new TradeItem();
            ti.template = new ItemTemplate();
            ti.template.id = Short.parseShort(f[0]);
            ti.price = Integer.parseInt(f[1]);
            ti.unitAmount = Integer.parseInt(f[2]);
            // Only the exact text "1" counts as true, for both flags.
            ti.template.stackable = f[3].equals("1");
            ti.enabled = f[4].equals("1");
            ti.name = f[5];
            items.addElement(ti);
        }
    }

    /**
     * The first match in file order wins. No match gives null.
     */
    public static TradeItem findByName(final String name) {
        for (int i = 0; i < items.size(); ++i) {
            final TradeItem ti = (TradeItem) items.elementAt(i);
            if (ti.name.equalsIgnoreCase(name)) return ti;
        }
        return null;
    }

    public static TradeItem findById(final short id) {
        for (int i = 0; i < items.size(); ++i) {
            final TradeItem ti = (TradeItem) items.elementAt(i);
            if (ti.template.id == id) return ti;
        }
        return null;
    }

    public static void sendPriceList(final String name) {
        for (int i = 0; i < items.size(); ++i) {
            final TradeItem ti = (TradeItem) items.elementAt(i);
            if (ti.isEnabled()) {
                // Each line reads like "Potion 5k/1": the name, the price followed by a literal k,
                // then the unit amount.
                TradeUtil.sendMessage(name, new StringBuffer(ti.name).append(" ").append(ti.price).append("k/").append(ti.unitAmount).toString());
            }
        }
    }

    public static String getAdvertText() {
        final StringBuffer text = new StringBuffer();
        for (int i = 0; i < items.size(); ++i) {
            final TradeItem ti = (TradeItem) items.elementAt(i);
            // An enabled offer with no matching bag stock is left out. If no offer qualifies, the
            // result is "".
            if (ti.isEnabled() && ti.getStock() > 0) {
                if (text.length() > 0) text.append(", ");
                text.append(ti.name).append(" ").append(ti.price).append("k/").append(ti.unitAmount);
            }
        }
        return text.toString();
    }
}
