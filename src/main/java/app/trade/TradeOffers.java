/*
 * Loads priced offers from a text file into a shared Vector and answers lookups by name, ignoring
 * case, or by id, each returning the first match. It also builds the price lines and advert text.
 * load appends to the Vector, so loading the same file twice stores every offer twice.
 */
package app.trade;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Vector;

public final class TradeOffers {
	
	public static Vector items = new Vector();
	public static int selectedIndex = -1;
	
	public static void load(String file) throws IOException
	{
		List<String> lines = Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
		for (int i = 0; i < lines.size(); i++)
		{
			// A line holds id, price, priceUnit, stackable flag, enabled flag and a name. The
			// split limit of 6 lets the name keep its spaces, so "12 50 1 1 1 Red Potion" is id 12
			// at 50k per 1. A line with fewer fields is skipped, but a non-numeric number field
			// throws and stops the load.
			String[] f = lines.get(i).trim().split(" ", 6);
			if (f.length < 6) {
				continue;
			}
			OfferItem offer = new OfferItem();
			offer.template = new ItemTemplate();
			offer.template.id = Short.parseShort(f[0]);
			offer.price = Integer.parseInt(f[1]);
			offer.priceUnit = Integer.parseInt(f[2]);
			offer.template.stackable = f[3].equals("1");
			offer.enabled = f[4].equals("1");
			offer.name = f[5];
			items.addElement(offer);
		}
	}
	
	public static OfferItem findByName(String name)
	{
		for (int i = 0; i < items.size(); i++)
		{
			OfferItem offer = (OfferItem)items.elementAt(i);
			if (offer.name.equalsIgnoreCase(name)) {
				return offer;
			}
		}
		return null;
	}
	
	public static OfferItem findById(short id)
	{
		for (int i = 0; i < items.size(); i++)
		{
			OfferItem offer = (OfferItem)items.elementAt(i);
			if (offer.template.id == id) {
				return offer;
			}
		}
		return null;
	}
	
	public static void sendPriceList(String name)
	{
		for (int i = 0; i < items.size(); i++)
		{
			OfferItem offer = (OfferItem)items.elementAt(i);
			if (offer.isAvailable()) {
				// Sends one chat line per enabled offer, such as "Red Potion 50k/1".
				Utils.reply(name, offer.name + " " + offer.price + "k/" + offer.priceUnit);
			}
		}
	}
	
	public static String getAdvertText()
	{
		String text = "";
		for (int i = 0; i < items.size(); i++)
		{
			OfferItem offer = (OfferItem)items.elementAt(i);
			// Only enabled offers with stock in the bag are listed, joined with ", ". The text
			// stays empty when none qualify.
			if (offer.isAvailable() && offer.getStock() > 0) {
				text += (text.equals("") ? "" : ", ") + offer.name + " " + offer.price + "k/" + offer.priceUnit;
			}
		}
		return text;
	}
}
