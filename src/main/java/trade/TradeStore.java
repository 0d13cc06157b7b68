/*
 * Loads the shop catalogue from a text file into the shared items vector and answers lookups by
 * name, case-insensitive, or by template id. Both return the first match. load appends without
 * clearing. sendItemList privately sends one line per enabled entry. getAdText joins the enabled
 * entries that have stock in the bag into one comma-separated line. Both format entries through
 * line.
 */
package trade;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Vector;

public final class TradeStore {
    /**
     * Filled only by load and scanned linearly by every lookup.
     */
    public static Vector items = new Vector();
    public static int selectedIndex = -1;

    // Mỗi dòng: <templateId> <giá> <đơn vị> <xếp chồng 0|1> <bật 0|1> <tên>
    public static void load(String file) throws IOException {
        List<String> lines = Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
        for (int i = 0; i < lines.size(); i++) {
            // The limit of 6 keeps spaces in the name. Lines with fewer than six fields, blank
            // ones included, are skipped.
            String[] f = lines.get(i).trim().split(" ", 6);
            if (f.length < 6) {
                continue;
            }
            TradeItem item = new TradeItem();
            item.template = new ItemTemplate();
            // Non-numeric numbers throw NumberFormatException, and the entries already added stay
            // in items.
            item.template.id = Short.parseShort(f[0]);
            item.price = Integer.parseInt(f[1]);
            item.unitSize = Integer.parseInt(f[2]);
            // Only the exact text "1" counts as true.
            item.template.stackable = f[3].equals("1");
            item.enabled = f[4].equals("1");
            item.name = f[5];
            TradeStore.items.addElement(item);
        }
    }

    public static TradeItem findByName(String name) {
        for (int i = 0; i < TradeStore.items.size(); i++) {
            TradeItem item = (TradeItem) TradeStore.items.elementAt(i);
            // For example, "potion" matches an entry named "Potion".
            if (item.name.equalsIgnoreCase(name)) {
                return item;
            }
        }
        return null;
    }

    public static TradeItem findById(short id) {
        for (int i = 0; i < TradeStore.items.size(); i++) {
            TradeItem item = (TradeItem) TradeStore.items.elementAt(i);
            if (item.template.id == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * For example, name Potion, price 50 and unit size 10 give "Potion 50k/10".
     */
    private static String line(TradeItem item) {
        return new StringBuffer().append(item.name).append(" ").append(item.price).append("k/").append(item.unitSize).toString();
    }

    public static void sendItemList(String name) {
        for (int i = 0; i < TradeStore.items.size(); i++) {
            TradeItem item = (TradeItem) TradeStore.items.elementAt(i);
            // Stock is not checked here, so enabled entries with nothing in the bag are still
            // listed.
            if (item.isEnabled()) {
                ChatHelper.reply(name, TradeStore.line(item));
            }
        }
    }

    public static String getAdText() {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < TradeStore.items.size(); i++) {
            TradeItem item = (TradeItem) TradeStore.items.elementAt(i);
            // Needs positive stock as well as the enabled flag. If none qualify, the result is the
            // empty string.
            if (item.isEnabled() && item.getStock() > 0) {
                if (text.length() > 0) {
                    text.append(", ");
                }
                text.append(TradeStore.line(item));
            }
        }
        return text.toString();
    }
}
