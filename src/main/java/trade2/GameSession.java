/*
 * Owns the server connection together with the trade-window state. connect saves host, port and
 * name, installs a UTF-8 writer in NetworkClient, starts a daemon reader and sends "login <name>".
 * The reader hands each line to apply. apply updates Player.me, World, the player list and this
 * object's trade fields, or forwards chat and invites to the current TradeSession. close clears
 * the socket field before closing, so the reader exits the process only when the server drops the
 * link.
 */
package trade2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

public final class GameSession
{

	private static GameSession instance;
	/**
	 * Set by "trade open" and cleared by "trade cancel" or "trade done".
	 */
	public static boolean tradeOpen = false;
	public static InventorySlot[] myTradeItems = new InventorySlot[12];
	/**
	 * Twelve empty slots at start and on each open. After a lock, the length follows the server's
	 * slot list.
	 */
	public static InventorySlot[] partnerTradeItems = new InventorySlot[12];
	public static Vector players = new Vector();
	public int myTradeXu;
	public int partnerTradeXu;
	public int myTradeState;
	/**
	 * 0 after open, 1 after the partner locks, 2 after the partner confirms.
	 */
	public int partnerTradeState;
	/**
	 * Saved only so reconnect can use them again.
	 */
	private String host;
	private int port;
	private Socket socket;

	public static GameSession getInstance()
	{
		if (instance == null)
		{
			instance = new GameSession();
		}
		return instance;
	}

	public final void openPanel(int panel)
	{
		NetworkClient.getInstance().send(new StringBuffer().append("panel ")
				.append(panel).toString());
	}

	public final void openMenu(int a, int b, int c)
	{
		NetworkClient.getInstance().send(new StringBuffer().append("menu ")
				.append(a).append(" ").append(b).append(" ").append(c)
				.toString());
	}

	public final void connect(String host, int port, String name)
			throws IOException
	{
		this.host = host;
		this.port = port;
		// The name is kept in GameUtil.str, which reconnect reads back.
		GameUtil.str = name;
		final Socket s = new Socket(host, port);
		socket = s;
		// Autoflush means each println in NetworkClient.send leaves at once.
		NetworkClient.getInstance().out = new PrintWriter(
				new OutputStreamWriter(s.getOutputStream(),
						StandardCharsets.UTF_8), true);
		Thread reader = new Thread()
		{
			public void run()
			{
				read(s);
			}
		};
		// As a daemon, the reader never keeps the JVM alive by itself.
		reader.setDaemon(true);
		reader.start();
		NetworkClient.getInstance().send(new StringBuffer().append("login ")
				.append(name).toString());
	}

	final void reconnect() throws IOException
	{
		connect(host, port, GameUtil.str);
	}

	public final void close()
	{
		Socket s = socket;
		// read compares this field with its own socket. Clearing it first marks the close as
		// deliberate, so read returns without exiting.
		socket = null;
		NetworkClient.getInstance().out = null;
		if (s != null)
		{
			try
			{
				s.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	private void read(Socket s)
	{
		try
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(
					s.getInputStream(), StandardCharsets.UTF_8));
			String line;
			// Ends on end of stream (null) or, through the empty catch, on an IOException.
			while ((line = in.readLine()) != null)
			{
				apply(line);
			}
		}
		catch (IOException e)
		{
		}
		if (socket == s)
		{
			System.out.println("Mất kết nối máy chủ");
			System.exit(0);
		}
	}

	/**
	 * Parses slots such as "5,3,0,1;-;7,1,1,0", where each slot is id, quantity, bound and
	 * stackable. That example gives length 3, with slot 1 null. split drops trailing empty
	 * strings, so "5,3,0,1;;" gives length 1.
	 */
	private static InventorySlot[] slots(String list)
	{
		String[] f = list.split(";");
		InventorySlot[] slots = new InventorySlot[f.length];
		for (int i = 0; i < f.length; i++)
		{
			if (f[i].equals("-") || f[i].equals(""))
			{
				continue;
			}
			String[] v = f[i].split(",");
			InventorySlot slot = new InventorySlot();
			slot.template = new SlotTemplate();
			slot.template.id = Short.parseShort(v[0]);
			slot.quantity = Integer.parseInt(v[1]);
			slot.bound = v[2].equals("1");
			slot.template.stackable = v[3].equals("1");
			// Keeps the slot position the server used.
			slot.index = i;
			slots[i] = slot;
		}
		return slots;
	}

	private void apply(String line)
	{
		// Single-space split. Fields that may hold spaces are split again below with a limit.
		String[] a = line.split(" ");
		// Null when no task is set; only the chat and invite branches use it, and both check.
		TradeSession bot = (TradeSession) GameUtil.currentTask;
		if (a[0].equals("me"))
		{
			// Player.me is created on the first "me" line. The "bag" and "box" branches write into
			// it, so they need that line first.
			if (Player.me == null)
			{
				Player.me = new Player();
			}
			Player me = Player.me;
			me.id = Integer.parseInt(a[1]);
			me.xu = Integer.parseInt(a[2]);
			me.hp = Integer.parseInt(a[3]);
			me.x = Integer.parseInt(a[4]);
			me.y = Integer.parseInt(a[5]);
			// The limit of 7 keeps spaces in the name. For example, "me 1 500 100 10 20 Big Bob"
			// gives "Big Bob".
			me.name = line.split(" ", 7)[6];
		}
		else if (a[0].equals("bag"))
		{
			Player.me.bag = slots(a[1]);
		}
		else if (a[0].equals("box"))
		{
			Player.me.box = slots(a[1]);
		}
		else if (a[0].equals("maps"))
		{
			// substring(5) skips the "maps " prefix, and names are separated by "|".
			World.mapNames = line.substring(5).split("\\|");
		}
		else if (a[0].equals("map"))
		{
			World.mapId = Integer.parseInt(a[1]);
			World.zoneId = Integer.parseInt(a[2]);
			// Players seen on the previous map are dropped, and later "enter" lines rebuild the
			// list.
			players.removeAllElements();
		}
		else if (a[0].equals("enter"))
		{
			Player p = new Player();
			p.id = Integer.parseInt(a[1]);
			p.x = Integer.parseInt(a[2]);
			p.y = Integer.parseInt(a[3]);
			p.name = line.split(" ", 5)[4];
			players.addElement(p);
		}
		else if (a[0].equals("leave"))
		{
			// Walking backwards keeps removals from skipping elements, and every entry with the id
			// is removed.
			for (int i = players.size() - 1; i >= 0; i--)
			{
				if (((Player) players.elementAt(i)).id == Integer
						.parseInt(a[1]))
				{
					players.removeElementAt(i);
				}
			}
		}
		else if (a[0].equals("chat"))
		{
			if (bot != null)
			{
				// The limit of 3 keeps the whole message. For example, "chat Bob hi all" passes
				// "Bob" and "hi all".
				bot.handleChat(a[1], line.split(" ", 3)[2]);
			}
		}
		else if (a[0].equals("invite"))
		{
			if (bot != null)
			{
				// The line carries the character id first and the name second; the call takes them
				// in the opposite order.
				bot.startTrade(a[2], Integer.parseInt(a[1]));
			}
		}
		else if (a[0].equals("trade"))
		{
			if (a[1].equals("open"))
			{
				// These are fields of the instance whose reader runs this method, not necessarily
				// of the getInstance singleton.
				partnerTradeState = 0;
				partnerTradeXu = 0;
				partnerTradeItems = new InventorySlot[12];
				tradeOpen = true;
			}
			else if (a[1].equals("lock"))
			{
				partnerTradeXu = Integer.parseInt(a[2]);
				partnerTradeItems = slots(a[3]);
				partnerTradeState = 1;
			}
			else if (a[1].equals("confirm"))
			{
				partnerTradeState = 2;
			}
			else if (a[1].equals("cancel"))
			{
				tradeOpen = false;
				// A cancel also raises TradeSession.cancelled; "done" only closes the window.
				TradeSession.cancelled = true;
			}
			else if (a[1].equals("done"))
			{
				tradeOpen = false;
			}
		}
		else if (a[0].equals("pong"))
		{
			// Wakes any GameUtil.waitResponse call waiting on this pong.
			GameUtil.pong();
		}
	}
}
