/*
 * Loads the sale catalogue into the shared entries Vector. It finds entries by name or template
 * id. It sends enabled entries as chat lines and joins enabled in-stock entries into one sale
 * string.
 */
package trade3;

public final class TradeList {
    public static java.util.Vector entries = new java.util.Vector();
    public static int selectedIndex = -1;

    /**
     * Appends, so a second load duplicates entries. Bad numbers throw NumberFormatException.
     */
    public static void load(String file) throws java.io.IOException {
        java.util.List<String> lines = java.nio.file.Files.readAllLines(java.nio.file.Paths.get(file),
                java.nio.charset.StandardCharsets.UTF_8);
        for (int i = 0; i < lines.size(); ++i) {
            // Limit 6 lets the name keep its spaces: "12 50 10 1 1 Red potion" gives id 12, price
            // 50, unit 10, stackable, enabled, name "Red potion". Shorter lines are skipped.
            String[] fields = lines.get(i).trim().split(" ", 6);
            if (fields.length < 6)
                continue;
            TradeItem item = new TradeItem();
            item.template = new ItemTemplate();
            item.template.id = Short.parseShort(fields[0]);
            item.price = Integer.parseInt(fields[1]);
            item.unitAmount = Integer.parseInt(fields[2]);
            item.template.stackable = fields[3].equals("1");
            item.enabled = fields[4].equals("1");
            item.name = fields[5];
            entries.addElement(item);
        }
    }

    /**
     * Matches names case-insensitively; returns the first hit or null.
     */
    public static TradeItem find(String name) {
        for (int i = 0; i < entries.size(); ++i) {
            TradeItem item = (TradeItem) entries.elementAt(i);
            if (item.name.equalsIgnoreCase(name))
                return item;
        }

        return null;
    }

    public static TradeItem findById(short id) {
        for (int i = 0; i < entries.size(); ++i) {
            TradeItem item = (TradeItem) entries.elementAt(i);
            if (item.template.id == id)
                return item;
        }

        return null;
    }

    /**
     * Sends one chat line per enabled entry, such as "Red potion 50k/10".
     */
    public static void sendList(String name) {
        for (int i = 0; i < entries.size(); ++i) {
            TradeItem item = (TradeItem) entries.elementAt(i);
            if (item.isAvailable())
                TradeUtil.tell(name, item.name + " " + item.price + "k/" + item.unitAmount);
        }
    }

    /**
     * Entries joined with ", ". Empty when none is enabled with stock.
     */
    public static String getSaleInfo() {
        String text = "";
        for (int i = 0; i < entries.size(); ++i) {
            TradeItem item = (TradeItem) entries.elementAt(i);
            if (item.isAvailable() && item.getCount() > 0)
                text += (text.equals("") ? "" : ", ") + item.name + " " + item.price + "k/" + item.unitAmount;
        }

        return text;
    }
}
