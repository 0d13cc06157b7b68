/*
 * Loads the offer catalogue from a text file into the shared offers Vector. It looks offers up by
 * name or template id. It formats enabled offers as one chat line each, and enabled in-stock
 * offers as one joined advert string.
 */
package trade2;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Vector;

public final class TradeManager
{

	public static Vector offers = new Vector();
	public static int selectedIndex = -1;

	/**
	 * Appends to offers, so loading twice duplicates entries. A bad number throws
	 * NumberFormatException and stops the load.
	 */
	public static void load(String file) throws IOException
	{
		List<String> lines = Files.readAllLines(Paths.get(file),
				StandardCharsets.UTF_8);
		for (int i = 0; i < lines.size(); i++)
		{
			// The limit of 6 lets the last field, the name, keep its spaces. "12 50 10 1 1 Red
			// potion" gives id 12, price 50, unit 10, stackable, enabled, name "Red potion". Lines
			// with fewer fields are skipped.
			String[] f = lines.get(i).trim().split(" ", 6);
			if (f.length < 6)
			{
				continue;
			}
			TradeOffer offer = new TradeOffer();
			offer.template = new SlotTemplate();
			offer.template.id = Short.parseShort(f[0]);
			offer.price = Integer.parseInt(f[1]);
			offer.unitSize = Integer.parseInt(f[2]);
			offer.template.stackable = f[3].equals("1");
			offer.enabled = f[4].equals("1");
			offer.name = f[5];
			offers.addElement(offer);
		}
	}

	/**
	 * Matches names case-insensitively and returns the first hit, or null.
	 */
	public static TradeOffer findOffer(String name)
	{
		for (int i = 0; i < offers.size(); i++)
		{
			TradeOffer offer = (TradeOffer) offers.elementAt(i);
			if (offer.name.equalsIgnoreCase(name))
			{
				return offer;
			}
		}
		return null;
	}

	public static TradeOffer findOfferById(short id)
	{
		for (int i = 0; i < offers.size(); i++)
		{
			TradeOffer offer = (TradeOffer) offers.elementAt(i);
			if (offer.template.id == id)
			{
				return offer;
			}
		}
		return null;
	}

	/**
	 * For the example offer this builds "Red potion 50k/10".
	 */
	private static String line(TradeOffer offer)
	{
		return new StringBuffer().append(offer.name).append(" ")
				.append(offer.price).append("k/").append(offer.unitSize)
				.toString();
	}

	public static void sendPriceList(String name)
	{
		for (int i = 0; i < offers.size(); i++)
		{
			TradeOffer offer = (TradeOffer) offers.elementAt(i);
			if (offer.isAvailable())
			{
				GameUtil.sendMessage(name, line(offer));
			}
		}
	}

	/**
	 * Returns "" when no enabled offer has stock. getStock needs the player's bag to be loaded.
	 */
	public static String getAdvertText()
	{
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < offers.size(); i++)
		{
			TradeOffer offer = (TradeOffer) offers.elementAt(i);
			if (offer.isAvailable() && offer.getStock() > 0)
			{
				if (text.length() > 0)
				{
					text.append(", ");
				}
				text.append(line(offer));
			}
		}
		return text.toString();
	}
}
