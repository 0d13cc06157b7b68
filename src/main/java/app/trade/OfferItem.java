/*
 * A priced offer read from the offers file. getStock adds up quantity over every bag slot with the
 * same template id, so a stack split across slots counts in full. It needs Player.me and its bag
 * to be set.
 */
package app.trade;

public final class OfferItem {
	
	public ItemTemplate template;
	public String name;
	public int price;
	public int priceUnit;
	public boolean enabled;
	
	public final int getStock()
	{
		int stock = 0;
		Item[] bag = Player.getMe().bag;
		for (int i = 0; i < bag.length; i++)
		{
			if (bag[i] != null && bag[i].template.id == template.id) {
				stock += bag[i].quantity;
			}
		}
		return stock;
	}
	
	public final boolean isAvailable()
	{
		return enabled;
	}
}
