/*
 * Character state: bag and box slot arrays, coins, hit points, position, id and name. getInstance
 * returns whatever me holds, which may be null. Lookups scan a slot array for the first template
 * id match.
 */
package trade2;

public final class Player
{

	/**
	 * The single current character, assigned outside this class.
	 */
	static Player me;
	public static boolean autoRestart = false;
	public InventorySlot[] bag;
	public InventorySlot[] box;
	public int xu;
	public int hp;
	public int x;
	public int y;
	public int id;
	public String name;

	public static Player getInstance()
	{
		return me;
	}

	/**
	 * Local coordinates change before the move line is sent, whether or not the server accepts it.
	 */
	public final void moveTo(int x, int y)
	{
		this.x = x;
		this.y = y;
		NetworkClient.getInstance().send(new StringBuffer().append("move ")
				.append(x).append(" ").append(y).toString());
	}

	public final InventorySlot findInBag(short id)
	{
		return find(bag, id);
	}

	public final InventorySlot findInBox(short id)
	{
		return find(box, id);
	}

	/**
	 * A null array yields null rather than an exception. The first slot whose template id matches
	 * wins.
	 */
	private static InventorySlot find(InventorySlot[] slots, short id)
	{
		if (slots == null)
		{
			return null;
		}
		for (int i = 0; i < slots.length; i++)
		{
			if (slots[i] != null && slots[i].template.id == id)
			{
				return slots[i];
			}
		}
		return null;
	}

	/**
	 * Counts null entries. bag must be non-null.
	 */
	public final int freeBagSlots()
	{
		int free = 0;
		for (int i = 0; i < bag.length; i++)
		{
			if (bag[i] == null)
			{
				free++;
			}
		}
		return free;
	}
}
