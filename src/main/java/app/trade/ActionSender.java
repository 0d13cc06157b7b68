/*
 * Turns each trade, chat, bag and box action into one space-separated text line and writes it to
 * the server through a shared writer. ConnectionManager sets that writer when it connects and
 * nulls it on close, so while disconnected every method here sends nothing and raises no error.
 */
package app.trade;

import java.io.PrintWriter;

public final class ActionSender {
	
	private static ActionSender instance;
	PrintWriter out;
	
	public static ActionSender getInstance()
	{
		if (instance == null) {
			instance = new ActionSender();
		}
		return instance;
	}
	
	public final void send(String line)
	{
		// The field is read once into a local, so a close on another thread between the null check
		// and println can't leave a null to print to.
		PrintWriter w = out;
		if (w != null) {
			w.println(line);
		}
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
	
	public final void sendChat(String to, String text)
	{
		send("chat " + to + " " + text);
	}
	
	public final void splitItem(int index, int qty)
	{
		send("split " + index + " " + qty);
	}
	
	public final void inviteTrade(int charId)
	{
		send("invite " + charId);
	}
	
	/**
	 * Item indexes are joined with commas, and "-" is sent when no slot is filled; with xu 500 and
	 * items in slots 0 and 3 the line is "lock 500 0,3".
	 */
	public final void lockTrade(int xu, Item[] items)
	{
		String indexes = "";
		for (int i = 0; i < items.length; i++)
		{
			if (items[i] != null) {
				indexes += (indexes.equals("") ? "" : ",") + items[i].index;
			}
		}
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
}
