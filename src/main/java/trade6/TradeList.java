/*
 * Holds the offer catalogue read from a text file, answers lookups by name or id, and builds the
 * text shown to buyers. Entries stay in file order and each lookup returns the first match, so a
 * repeated name or id is found only in its first line. load appends, so loading twice duplicates
 * every entry.
 */
package trade6;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Vector;

public final class TradeList {
    public static Vector items = new Vector();
    public static int selectedIndex = -1;

    public static void load(String file) throws IOException {
        List<String> lines = Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
        for (int i = 0; i < lines.size(); i++) {
            // Each trimmed line is split into at most six fields: id, price, unit, stackable flag,
            // enabled flag and a name that keeps its spaces. "101 50 1 1 1 Red Potion" gives id
            // 101, price 50, unit 1, stackable, enabled, name "Red Potion". Shorter lines are
            // skipped, but a bad number throws NumberFormatException and stops the load.
            String[] f = lines.get(i).trim().split(" ", 6);
            if (f.length < 6) {
                continue;
            }
            TradeItem item = new TradeItem();
            item.template = new ItemTemplate();
            item.template.id = Short.parseShort(f[0]);
            item.price = Integer.parseInt(f[1]);
            item.unit = Integer.parseInt(f[2]);
            item.template.stackable = f[3].equals("1");
            item.enabled = f[4].equals("1");
            item.name = f[5];
            items.addElement(item);
        }
    }

    public static TradeItem findByName(String name) {
        for (int i = 0; i < items.size(); i++) {
            TradeItem item = (TradeItem)items.elementAt(i);
            // Compares the whole name, ignoring case.
            if (item.name.equalsIgnoreCase(name)) {
                return item;
            }
        }
        return null;
    }

    public static TradeItem findById(short id) {
        for (int i = 0; i < items.size(); i++) {
            TradeItem item = (TradeItem)items.elementAt(i);
            if (item.template.id == id) {
                return item;
            }
        }
        return null;
    }

    public static void sendList(String name) {
        for (int i = 0; i < items.size(); i++) {
            TradeItem item = (TradeItem)items.elementAt(i);
            if (item.isAvailable()) {
                // One chat line per enabled offer, for example "Red Potion 50k/1", whether or not
                // the bag holds any.
                TradeUtil.reply(name, item.name + " " + item.price + "k/" + item.unit);
            }
        }
    }

    public static String getAdvert() {
        String text = "";
        for (int i = 0; i < items.size(); i++) {
            TradeItem item = (TradeItem)items.elementAt(i);
            // Unlike sendList, an offer also needs at least one matching item in the bag; the
            // matches are joined with ", " into one line.
            if (item.isAvailable() && item.getCount() > 0) {
                text += (text.equals("") ? "" : ", ") + item.name + " " + item.price + "k/" + item.unit;
            }
        }
        return text;
    }
}
