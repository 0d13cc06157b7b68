/*
 * Holds shared trade-window state on a lazily created singleton. Static fields keep the open flag,
 * a 12-slot item array for each side and the visible players list, while instance fields keep
 * coins and trade progress. openPanel and selectMenu only send "panel" and "menu" lines.
 */
package app.trade;

import java.util.Vector;

public final class GameState {
	
	private static GameState instance;
	public static boolean trading = false;
	public static Item[] myItems = new Item[12];
	public static Item[] theirItems = new Item[12];
	public static Vector players = new Vector();
	public int myXu;
	public int theirXu;
	public int myState;
	public int theirState;
	
	public static GameState getInstance()
	{
		if (instance == null) {
			instance = new GameState();
		}
		return instance;
	}
	
	public final void openPanel(int panel)
	{
		ActionSender.getInstance().send("panel " + panel);
	}
	
	public final void selectMenu(int a, int b, int c)
	{
		ActionSender.getInstance().send("menu " + a + " " + b + " " + c);
	}
}
