/*
 * Loads a catalogue of shop entries from a text file into the shared static items vector. It then
 * answers lookups by name or by template id and builds the price text sent to players. load
 * appends to items without clearing it, and both lookups return the first match in file order.
 * sendList sends a player one private line per available entry. listing joins the entries that are
 * available and report positive stock into one comma-separated string. Both format each entry
 * through line.
 */
package game.trade;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Vector;

public final class TradeList {
    /**
     * Shared by every caller. Only load fills it, and the lookups scan it from the front.
     */
    public static Vector items = new Vector();
    public static int selected = -1;

    public static void load(String file) throws IOException {
        List<String> lines = Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
        for (int i = 0; i < lines.size(); ++i) {
            // The split limit of 6 keeps any spaces inside the sixth field, so "12 50 10 1 1 Big
            // Red Potion" gives the name "Big Red Potion". Lines with fewer than six fields, blank
            // lines included, are skipped.
            String[] f = lines.get(i).trim().split(" ", 6);
            if (f.length < 6) continue;
            ShopItem shopItem = new ShopItem();
            shopItem.template = new ItemTemplate();
            // A non-numeric id, price or unit size throws NumberFormatException out of load. The
            // entries read before that line stay in items.
            shopItem.template.id = Short.parseShort(f[0]);
            shopItem.price = Integer.parseInt(f[1]);
            shopItem.unitSize = Integer.parseInt(f[2]);
            // Only the exact text "1" counts as true, so "0", "yes" or "true" all give false.
            shopItem.template.stackable = f[3].equals("1");
            shopItem.enabled = f[4].equals("1");
            shopItem.name = f[5];
            TradeList.items.addElement(shopItem);
        }
    }

    public static ShopItem find(String name) {
        for (int i = 0; i < TradeList.items.size(); ++i) {
            ShopItem shopItem = (ShopItem)TradeList.items.elementAt(i);
            // The match ignores case, so "potion" finds an entry loaded as "Potion".
            if (!shopItem.name.equalsIgnoreCase(name)) continue;
            return shopItem;
        }
        return null;
    }

    public static ShopItem findById(short id) {
        for (int i = 0; i < TradeList.items.size(); ++i) {
            ShopItem shopItem = (ShopItem)TradeList.items.elementAt(i);
            if (shopItem.template.id != id) continue;
            return shopItem;
        }
        return null;
    }

    public static void sendList(String name) {
        for (int i = 0; i < TradeList.items.size(); ++i) {
            ShopItem shopItem = (ShopItem)TradeList.items.elementAt(i);
            // Each available entry goes out as its own private message rather than as one joined
            // line.
            if (!shopItem.isAvailable()) continue;
            TradeUtil.tell(name, TradeList.line(shopItem));
        }
    }

    public static String listing() {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < TradeList.items.size(); ++i) {
            ShopItem shopItem = (ShopItem)TradeList.items.elementAt(i);
            // Unlike sendList, this also drops entries whose stock is zero or less. If nothing
            // qualifies, the result is the empty string.
            if (!shopItem.isAvailable() || shopItem.stock() <= 0) continue;
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(TradeList.line(shopItem));
        }
        return text.toString();
    }

    private static String line(ShopItem shopItem) {
        // Formats an entry as "<name> <price>k/<unitSize>". For example, name Potion, price 50 and
        // unit size 10 give "Potion 50k/10".
        return new StringBuffer().append(shopItem.name).append(" ").append(shopItem.price).append("k/").append(shopItem.unitSize).toString();
    }
}
