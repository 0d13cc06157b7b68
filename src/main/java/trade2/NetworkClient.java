/*
 * A lazily created singleton that turns each game action into one text line and writes it through
 * out. While out is null, every send is dropped without error. Each helper only builds its command
 * text and calls send.
 */
package trade2;

import java.io.PrintWriter;

public final class NetworkClient
{

	private static NetworkClient instance;
	/**
	 * Package-private, so other classes in the package assign it.
	 */
	PrintWriter out;

	public static NetworkClient getInstance()
	{
		if (instance == null)
		{
			instance = new NetworkClient();
		}
		return instance;
	}

	public final void send(String line)
	{
		// The field is read once, so the null check and println use the same writer.
		PrintWriter w = out;
		if (w != null)
		{
			w.println(line);
		}
	}

	public final void acceptTrade(int id)
	{
		send(new StringBuffer().append("accept ").append(id).toString());
	}

	public final void declineTrade()
	{
		send("decline");
	}

	public final void sellItem(int index, int qty)
	{
		send(new StringBuffer().append("sell ").append(index).append(" ")
				.append(qty).toString());
	}

	public final void chatTo(String to, String text)
	{
		send(new StringBuffer().append("chat ").append(to).append(" ")
				.append(text).toString());
	}

	public final void splitItem(int index, int qty)
	{
		send(new StringBuffer().append("split ").append(index).append(" ")
				.append(qty).toString());
	}

	public final void requestTrade(int id)
	{
		send(new StringBuffer().append("invite ").append(id).toString());
	}

	/**
	 * Joins the indexes of non-null slots with commas. For 100 coins with slots at indexes 2 and 5
	 * it sends "lock 100 2,5"; with no items it sends "lock 100 -".
	 */
	public final void lockTrade(int xu, InventorySlot[] slots)
	{
		StringBuffer indexes = new StringBuffer();
		for (int i = 0; i < slots.length; i++)
		{
			if (slots[i] != null)
			{
				if (indexes.length() > 0)
				{
					indexes.append(",");
				}
				indexes.append(slots[i].index);
			}
		}
		send(new StringBuffer().append("lock ").append(xu).append(" ")
				.append(indexes.length() == 0 ? "-" : indexes.toString())
				.toString());
	}

	public final void cancelTrade()
	{
		send("cancel");
	}

	public final void requestInventory()
	{
		send("bag");
	}

	public final void confirmTrade()
	{
		send("confirm");
	}

	public final void takeFromBox(int index)
	{
		send(new StringBuffer().append("take ").append(index).toString());
	}
}
