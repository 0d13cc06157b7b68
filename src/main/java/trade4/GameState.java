/*
 * Character state with bag and box slot arrays, coins, hit points, position, id and name. Its
 * fields are declared after the methods. getInstance returns whatever me holds, which may be null.
 */
package trade4;

public final class GameState
{

    public static GameState getInstance()
    {
        return me;
    }

    /**
     * Local coordinates change before the move line is sent through NetworkSender.
     */
    public final void moveTo(int x, int y)
    {
        this.x = x;
        this.y = y;
        NetworkSender.getInstance().send("move " + x + " " + y);
    }

    public final InventorySlot findItem(short id)
    {
        return find(bag, id);
    }

    public final InventorySlot findInBox(short id)
    {
        return find(box, id);
    }

    /**
     * A null array yields null rather than an exception. The first slot with a matching template
     * id wins.
     */
    private static InventorySlot find(InventorySlot[] slots, short id)
    {
        if(slots == null)
            return null;
        for(int i = 0; i < slots.length; i++)
        {
            if(slots[i] != null && slots[i].template.id == id)
                return slots[i];
        }
        return null;
    }

    /**
     * Counts null bag entries. bag must be non-null or this throws.
     */
    public final int countFreeSlots()
    {
        int free = 0;
        for(int i = 0; i < bag.length; i++)
        {
            if(bag[i] == null)
                free++;
        }
        return free;
    }

    static GameState me;
    public static boolean autoReconnect = false;
    public InventorySlot[] bag;
    public InventorySlot[] box;
    public int xu;
    public int hp;
    public int x;
    public int y;
    public int charId;
    public String name;
}
