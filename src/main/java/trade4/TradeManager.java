/*
 * Static catalogue of items for sale, read from a text file. It offers lookups by name or by id
 * and two text forms: one chat line per enabled item, or a single comma-joined advert listing the
 * enabled items that are in the bag.
 */
package trade4;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Vector;

public final class TradeManager
{

    public static void load(String file) throws IOException
    {
        List<String> lines = Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
        // Appends without clearing, so loading twice duplicates every entry.
        for(int i = 0; i < lines.size(); i++)
        {
            // Each line is id price unit stackable enabled name, and the name is the rest of the
            // line after the fifth space. Lines with fewer than six fields are skipped, and a
            // non-numeric number field throws NumberFormatException.
            String[] f = lines.get(i).trim().split(" ", 6);
            if(f.length < 6)
                continue;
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

    public static TradeItem findByName(String name)
    {
        for(int i = 0; i < items.size(); i++)
        {
            TradeItem item = (TradeItem)items.elementAt(i);
            // The match ignores case, and the first entry wins when names repeat.
            if(item.name.equalsIgnoreCase(name))
                return item;
        }
        return null;
    }

    public static TradeItem findById(short id)
    {
        for(int i = 0; i < items.size(); i++)
        {
            TradeItem item = (TradeItem)items.elementAt(i);
            if(item.template.id == id)
                return item;
        }
        return null;
    }

    public static void sendItemList(String nick)
    {
        for(int i = 0; i < items.size(); i++)
        {
            TradeItem item = (TradeItem)items.elementAt(i);
            if(item.isAvailable())
                TradeHelper.reply(nick, item.name + " " + item.price + "k/" + item.unit);
        }
    }

    public static String getAdvertText()
    {
        String text = "";
        for(int i = 0; i < items.size(); i++)
        {
            TradeItem item = (TradeItem)items.elementAt(i);
            // Items with zero stock are left out, so an empty result means nothing on the list is
            // in the bag.
            if(item.isAvailable() && item.getStock() > 0)
                text += (text.equals("") ? "" : ", ") + item.name + " " + item.price + "k/" + item.unit;
        }
        return text;
    }

    public static Vector items = new Vector();
    public static int currentIndex = -1;
}
