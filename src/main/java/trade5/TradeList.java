/*
 * Static catalogue of items for sale, read from a text file. It offers lookups by name or by id,
 * one chat line per enabled item for a requester, and a comma-joined summary of enabled items
 * currently in the bag. summary and stock need a bag line first, because they read GameState's
 * bag.
 */
package trade5;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Vector;

public final class TradeList {
    public static Vector items = new Vector();
    /**
     * Not read or written in these methods.
     */
    public static int selectedIndex = -1;

    public static void load(final String file) throws IOException {
        List<String> lines = Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
        // Appends without clearing, so loading twice duplicates every entry.
        for (int i = 0; i < lines.size(); i++) {
            // Each line is id price unitCount stackable enabled name, and the name is the rest of
            // the line after the fifth space, so it may hold spaces. Lines with fewer than six
            // fields are skipped, and a non-numeric number field throws NumberFormatException.
            String[] f = lines.get(i).trim().split(" ", 6);
            if (f.length < 6) {
                continue;
            }
            TradeItem tradeItem = new TradeItem();
            tradeItem.template = new ItemTemplate();
            tradeItem.template.id = Short.parseShort(f[0]);
            tradeItem.price = Integer.parseInt(f[1]);
            tradeItem.unitCount = Integer.parseInt(f[2]);
            tradeItem.template.stackable = f[3].equals("1");
            tradeItem.enabled = f[4].equals("1");
            tradeItem.name = f[5];
            items.addElement(tradeItem);
        }
    }

    public static TradeItem findByName(final String name) {
        for (int i = 0; i < items.size(); i++) {
            TradeItem tradeItem = (TradeItem) items.elementAt(i);
            // The match ignores case, and the first entry wins when names repeat.
            if (tradeItem.name.equalsIgnoreCase(name)) {
                return tradeItem;
            }
        }
        return null;
    }

    public static TradeItem findById(final short id) {
        for (int i = 0; i < items.size(); i++) {
            TradeItem tradeItem = (TradeItem) items.elementAt(i);
            // The first entry with this id wins, and null means it is not listed.
            if (tradeItem.template.id == id) {
                return tradeItem;
            }
        }
        return null;
    }

    public static void sendList(final String name) {
        for (int i = 0; i < items.size(); i++) {
            TradeItem tradeItem = (TradeItem) items.elementAt(i);
            if (tradeItem.isAvailable()) {
                // Formatted as name, price, a literal k, then /unitCount; e.g. Gem 50k/10.
                TradeUtil.reply(name, tradeItem.name + " " + tradeItem.price + "k/" + tradeItem.unitCount);
            }
        }
    }

    public static String summary() {
        String text = "";
        for (int i = 0; i < items.size(); i++) {
            TradeItem tradeItem = (TradeItem) items.elementAt(i);
            // Items with zero stock are left out, so an empty string means nothing on the list is
            // in the bag.
            if (tradeItem.isAvailable() && tradeItem.stock() > 0) {
                text += (text.equals("") ? "" : ", ") + tradeItem.name + " " + tradeItem.price + "k/" + tradeItem.unitCount;
            }
        }
        return text;
    }
}
