/*
 * Owns the one socket to the server. connect opens it, hands its output to ActionSender, starts a
 * daemon reader thread and sends the login line. The reader passes each received line to apply,
 * which parses space-separated commands into shared static state in Player, MapData and GameState,
 * or hands chat and trade invites to the current TradeBot session. close detaches the socket
 * before closing it, so the reader can tell a deliberate close from a lost connection; only a lost
 * connection ends the process.
 */
package app.trade;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public final class ConnectionManager {
	
	private static ConnectionManager instance;
	private String host;
	private int port;
	private Socket socket;
	
	public static ConnectionManager getInstance()
	{
		if (instance == null) {
			instance = new ConnectionManager();
		}
		return instance;
	}
	
	public final void connect(String host, int port, String name) throws IOException
	{
		// Host, port and name are kept so reconnect can call connect again with the same values.
		this.host = host;
		this.port = port;
		Utils.str = name;
		final Socket s = new Socket(host, port);
		socket = s;
		// Autoflush is on, so each println in ActionSender reaches the socket at once. The writer
		// is installed before the reader starts and before login is sent.
		ActionSender.getInstance().out = new PrintWriter(new OutputStreamWriter(
				s.getOutputStream(), StandardCharsets.UTF_8), true);
		Thread reader = new Thread()
		{
			public void run()
			{
				read(s);
			}
		};
		reader.setDaemon(true);
		reader.start();
		ActionSender.getInstance().send("login " + name);
	}
	
	public final void close()
	{
		Socket s = socket;
		// Clearing the field first makes read's socket == s test fail for this socket, so its
		// reader thread ends quietly instead of exiting the process.
		socket = null;
		ActionSender.getInstance().out = null;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}
	
	public final void stop()
	{
		Utils.session = null;
		close();
	}
	
	public final void reconnect()
	{
		close();
		try {
			connect(host, port, Utils.str);
		} catch (IOException e) {
			System.out.println("Không kết nối được: " + e.getMessage());
			System.exit(1);
		}
		// Waits for the ping reply, up to 5 seconds, before restoreSnapshot runs on the current
		// session.
		Utils.waitServer();
		((TradeBot)Utils.session).restoreSnapshot();
	}
	
	private void read(Socket s)
	{
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					s.getInputStream(), StandardCharsets.UTF_8));
			String line;
			while ((line = in.readLine()) != null)
			{
				apply(line);
			}
		} catch (IOException e) {
		}
		// Reached at end of stream or on an I/O error. The process exits only if this is still the
		// current socket; a socket that close cleared or replaced just ends its thread.
		if (socket == s)
		{
			System.out.println("Mất kết nối máy chủ");
			System.exit(0);
		}
	}
	
	/**
	 * Fields are separated by ';'. "-" or an empty field is an empty slot, and any other field is
	 * id,quantity,locked,stackable, where a flag is true only for "1". Each item's index is its
	 * slot position, so "12,5,0,1;-;7,1,1,0" gives id 12 at index 0, null at 1 and id 7 at 2.
	 * String.split drops trailing empty fields, so the array can be shorter than the line's slot
	 * count.
	 */
	private static Item[] items(String slots)
	{
		String[] f = slots.split(";");
		Item[] items = new Item[f.length];
		for (int i = 0; i < f.length; i++)
		{
			if (f[i].equals("-") || f[i].equals("")) {
				continue;
			}
			String[] v = f[i].split(",");
			Item item = new Item();
			item.template = new ItemTemplate();
			item.template.id = Short.parseShort(v[0]);
			item.quantity = Integer.parseInt(v[1]);
			item.locked = v[2].equals("1");
			item.template.stackable = v[3].equals("1");
			item.index = i;
			items[i] = item;
		}
		return items;
	}
	
	private void apply(String line)
	{
		// Names and chat text may contain spaces, so they are split again with a limit that keeps
		// the tail whole; "me 5 100 50 10 20 Big Bob" yields the name "Big Bob".
		String[] a = line.split(" ");
		TradeBot bot = (TradeBot)Utils.session;
		if (a[0].equals("me"))
		{
			if (Player.me == null) {
				Player.me = new Player();
			}
			Player me = Player.me;
			me.charId = Integer.parseInt(a[1]);
			me.xu = Integer.parseInt(a[2]);
			me.hp = Integer.parseInt(a[3]);
			me.x = Integer.parseInt(a[4]);
			me.y = Integer.parseInt(a[5]);
			me.name = line.split(" ", 7)[6];
		}
		else if (a[0].equals("bag")) {
			Player.me.bag = items(a[1]);
		}
		else if (a[0].equals("box")) {
			Player.me.box = items(a[1]);
		}
		else if (a[0].equals("maps")) {
			// substring(5) skips "maps " and the names are '|'-separated.
			MapData.mapNames = line.substring(5).split("\\|");
		}
		else if (a[0].equals("map"))
		{
			MapData.mapId = Integer.parseInt(a[1]);
			MapData.zoneId = Integer.parseInt(a[2]);
			// A map change empties the visible players list, which later enter and leave lines
			// rebuild.
			GameState.players.removeAllElements();
		}
		else if (a[0].equals("enter"))
		{
			Player p = new Player();
			p.charId = Integer.parseInt(a[1]);
			p.x = Integer.parseInt(a[2]);
			p.y = Integer.parseInt(a[3]);
			p.name = line.split(" ", 5)[4];
			GameState.players.addElement(p);
		}
		else if (a[0].equals("leave"))
		{
			// The loop walks backward so a removal doesn't shift elements it has not visited yet,
			// and every entry with that id is removed.
			for (int i = GameState.players.size() - 1; i >= 0; i--)
			{
				if (((Player)GameState.players.elementAt(i)).charId == Integer.parseInt(a[1])) {
					GameState.players.removeElementAt(i);
				}
			}
		}
		else if (a[0].equals("chat"))
		{
			if (bot != null) {
				bot.processTradeCommand(a[1], line.split(" ", 3)[2]);
			}
		}
		else if (a[0].equals("invite"))
		{
			if (bot != null) {
				bot.startTrade(a[2], Integer.parseInt(a[1]));
			}
		}
		else if (a[0].equals("trade"))
		{
			GameState state = GameState.getInstance();
			if (a[1].equals("open"))
			{
				// theirState is 0 after open, 1 after the partner locks an offer and 2 after they
				// confirm.
				state.theirState = 0;
				state.theirXu = 0;
				GameState.theirItems = new Item[12];
				GameState.trading = true;
			}
			else if (a[1].equals("lock"))
			{
				state.theirXu = Integer.parseInt(a[2]);
				GameState.theirItems = items(a[3]);
				state.theirState = 1;
			}
			else if (a[1].equals("confirm")) {
				state.theirState = 2;
			}
			else if (a[1].equals("cancel"))
			{
				GameState.trading = false;
				// Only cancel raises TradeBot.tradeCancelled; done just clears the trading flag.
				TradeBot.tradeCancelled = true;
			}
			else if (a[1].equals("done")) {
				GameState.trading = false;
			}
		}
		else if (a[0].equals("pong")) {
			Utils.pong();
		}
	}
}
