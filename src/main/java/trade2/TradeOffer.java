/*
 * One catalogue entry. getStock adds up the quantities of every bag slot with this template id, so
 * slots holding 3 and 7 give 10. It requires Player.getInstance() and its bag to be non-null.
 */
package trade2;

public final class TradeOffer
{

	public SlotTemplate template;
	public String name;
	public int price;
	public int unitSize;
	public boolean enabled;

	public final int getStock()
	{
		int stock = 0;
		InventorySlot[] bag = Player.getInstance().bag;
		for (int i = 0; i < bag.length; i++)
		{
			if (bag[i] != null && bag[i].template.id == template.id)
			{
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
