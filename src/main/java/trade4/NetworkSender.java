/*
 * Singleton that turns trade, chat and inventory actions into single text lines written to the
 * server. Every method goes through send. send uses the writer that SessionController installs on
 * connect and clears on close, so any call made while disconnected is dropped without error. Each
 * line starts with a command word followed by space-separated arguments.
 */
package trade4;

import java.io.PrintWriter;

public final class NetworkSender
{

    public static NetworkSender getInstance()
    {
        if(instance == null)
            instance = new NetworkSender();
        return instance;
    }

    public final void send(String line)
    {
        // Reads the field once, so a concurrent close that nulls it between the check and println
        // cannot cause a NullPointerException.
        PrintWriter w = out;
        if(w != null)
            w.println(line);
    }

    public final void acceptTrade(int charId)
    {
        send("accept " + charId);
    }

    public final void declineTrade()
    {
        send("decline");
    }

    public final void sellItem(int index, int qty)
    {
        send("sell " + index + " " + qty);
    }

    public final void chatTo(String nick, String text)
    {
        send("chat " + nick + " " + text);
    }

    public final void splitItem(int index, int qty)
    {
        send("split " + index + " " + qty);
    }

    public final void inviteTrade(int charId)
    {
        send("invite " + charId);
    }

    public final void offerTrade(int xu, InventorySlot[] slots)
    {
        String indexes = "";
        for(int i = 0; i < slots.length; i++)
        {
            if(slots[i] != null)
                indexes += (indexes.equals("") ? "" : ",") + slots[i].index;
        }
        // Sends the xu amount and the comma-joined indexes of the non-null slots, or - when there
        // are none; e.g. xu 500 with slots at indexes 2 and 7 sends lock 500 2,7.
        send("lock " + xu + " " + (indexes.equals("") ? "-" : indexes));
    }

    public final void cancelTrade()
    {
        send("cancel");
    }

    public final void closeTrade()
    {
        send("bag");
    }

    public final void confirmTrade()
    {
        send("confirm");
    }

    public final void takeFromBox(int index)
    {
        send("take " + index);
    }

    private static NetworkSender instance;
    /**
     * Package-private so SessionController can set it and clear it; null means not connected.
     */
    PrintWriter out;
}
