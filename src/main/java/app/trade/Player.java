/*
 * Each Player is one character record: the player's own in the static me, and others added to
 * GameState.players. bag and box are slot arrays filled from server lines. find returns the first
 * slot with a matching template id, or null if the array is unset. getFreeSlots counts the null
 * slots in the bag, which must be set.
 */
package app.trade;

public final class Player {
	
	static Player me;
	public static boolean reconnectEnabled = false;
	public Item[] bag;
	public Item[] box;
	public int xu;
	public int hp;
	public int x;
	public int y;
	public int charId;
	public String name;
	
	public static Player getMe()
	{
		return me;
	}
	
	public final void moveTo(int x, int y)
	{
		this.x = x;
		this.y = y;
		ActionSender.getInstance().send("move " + x + " " + y);
	}
	
	public final Item findInBag(short id)
	{
		return find(bag, id);
	}
	
	public final Item findInBox(short id)
	{
		return find(box, id);
	}
	
	private static Item find(Item[] items, short id)
	{
		if (items == null) {
			return null;
		}
		for (int i = 0; i < items.length; i++)
		{
			if (items[i] != null && items[i].template.id == id) {
				return items[i];
			}
		}
		return null;
	}
	
	public final int getFreeSlots()
	{
		int free = 0;
		for (int i = 0; i < bag.length; i++)
		{
			if (bag[i] == null) {
				free++;
			}
		}
		return free;
	}
}
