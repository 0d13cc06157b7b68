/*
 * Stand-in for the game's server, which can't be had: a plain line-protocol server
 * over TCP that holds characters, bags, boxes, maps, invitations and trades, so that
 * the bot variants can run against it. The other players are played from its console.
 * It is not the real server and does no more than the bot's client needs.
 */
package server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GameServer {

	static final int MAPS = 30;

	static class Item {
		int template;
		int quantity;
		boolean locked;
		boolean stackable;

		Item(int template, int quantity, boolean stackable, boolean locked) {
			this.template = template;
			this.quantity = quantity;
			this.stackable = stackable;
			this.locked = locked;
		}
	}

	static class Char {
		int id;
		String name;
		int xu;
		int hp = 100;
		int map = 1;
		int zone = 0;
		int x = 100;
		int y = 100;
		boolean present;
		Item[] bag = new Item[20];
		Item[] box = new Item[30];
		Client client;
		String invitedBy;
		Trade trade;
	}

	static class Trade {
		Char[] side = new Char[2];
		int[] xu = new int[2];
		List<List<Item>> items = new ArrayList<>();
		int[] state = new int[2];

		int of(Char c) {
			return side[0] == c ? 0 : 1;
		}
	}

	class Client extends Thread {
		final Socket socket;
		final PrintWriter out;
		Char ch;

		Client(Socket socket) throws IOException {
			this.socket = socket;
			this.out = new PrintWriter(new java.io.OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
			setDaemon(true);
		}

		public void run() {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
				String line;
				while ((line = in.readLine()) != null) {
					handle(this, line);
				}
			} catch (IOException e) {
				// the client is gone
			}
			logout(this);
		}

		void send(String line) {
			out.println(line);
		}
	}

	private final ServerSocket listener;
	private final Map<String, Char> chars = new LinkedHashMap<>();
	private final List<String> events = new ArrayList<>();
	private final String[] mapNames = new String[MAPS];
	private String lastLogin;
	private int nextId = 1;

	public GameServer(int port) throws IOException {
		for (int i = 0; i < MAPS; i++) {
			mapNames[i] = "Map" + i;
		}
		listener = new ServerSocket(port);
		Thread accepter = new Thread(() -> {
			try {
				while (true) {
					new Client(listener.accept()).start();
				}
			} catch (IOException e) {
				// closed
			}
		});
		accepter.setDaemon(true);
		accepter.start();
	}

	public int port() {
		return listener.getLocalPort();
	}

	public void close() throws IOException {
		listener.close();
		synchronized (this) {
			for (Char c : chars.values()) {
				if (c.client != null) {
					c.client.socket.close();
				}
			}
		}
	}

	public List<String> events() {
		synchronized (events) {
			return new ArrayList<>(events);
		}
	}

	void print(String event) {
		synchronized (events) {
			events.add(event);
		}
		System.out.println(event);
	}

	Char ch(String name) {
		Char c = chars.get(name);
		if (c == null) {
			c = new Char();
			c.id = nextId++;
			c.name = name;
			chars.put(name, c);
		}
		return c;
	}

	Char byId(int id) {
		for (Char c : chars.values()) {
			if (c.id == id) {
				return c;
			}
		}
		return null;
	}

	static String slots(Item[] items) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.length; i++) {
			if (i > 0) {
				sb.append(';');
			}
			Item it = items[i];
			sb.append(it == null ? "-" : it.template + "," + it.quantity + "," + (it.locked ? 1 : 0) + "," + (it.stackable ? 1 : 0));
		}
		return sb.toString();
	}

	static int free(Item[] items) {
		for (int i = 0; i < items.length; i++) {
			if (items[i] == null) {
				return i;
			}
		}
		return -1;
	}

	static Item at(Item[] items, int index) {
		return index >= 0 && index < items.length ? items[index] : null;
	}

	void send(Char c, String line) {
		if (c.client != null) {
			c.client.send(line);
		}
	}

	void sendMe(Char c) {
		send(c, "me " + c.id + " " + c.xu + " " + c.hp + " " + c.x + " " + c.y + " " + c.name);
	}

	void sendBag(Char c) {
		send(c, "bag " + slots(c.bag));
		sendMe(c);
	}

	/** Sends a line to every client in the zone of c but c itself. */
	void zone(Char c, String line) {
		for (Char o : chars.values()) {
			if (o != c && o.present && o.map == c.map && o.zone == c.zone) {
				send(o, line);
			}
		}
	}

	void enter(Char c) {
		c.present = true;
		zone(c, "enter " + c.id + " " + c.x + " " + c.y + " " + c.name);
	}

	void leave(Char c) {
		if (c.present) {
			zone(c, "leave " + c.id);
		}
		c.present = false;
	}

	/** Moves c to a map and zone; a client gets map, the zone's players and me. */
	void moveTo(Char c, int map, int zone, int x, int y) {
		leave(c);
		c.map = map;
		c.zone = zone;
		c.x = x < 0 ? 100 : x;
		c.y = y < 0 ? 100 : y;
		enter(c);
		if (c.client != null) {
			send(c, "map " + map + " " + zone);
			for (Char o : chars.values()) {
				if (o != c && o.present && o.map == map && o.zone == zone) {
					send(c, "enter " + o.id + " " + o.x + " " + o.y + " " + o.name);
				}
			}
			sendMe(c);
		}
	}

	void chat(Char from, String to, String text) {
		print("chat " + from.name + " -> " + to + ": " + text);
		send(ch(to), "chat " + from.name + " " + text);
	}

	void invite(Char from, Char to) {
		to.invitedBy = from.name;
		print("invite " + from.name + " -> " + to.name);
		send(to, "invite " + from.id + " " + from.name);
	}

	void accept(Char c, Char from) {
		if (from == null || !from.name.equals(c.invitedBy) || c.trade != null || from.trade != null) {
			print("error " + c.name + " has no invitation to accept");
			return;
		}
		c.invitedBy = null;
		Trade t = new Trade();
		t.side[0] = from;
		t.side[1] = c;
		t.items.add(new ArrayList<>());
		t.items.add(new ArrayList<>());
		from.trade = t;
		c.trade = t;
		print("trade open " + from.name + " " + c.name);
		send(from, "trade open");
		send(c, "trade open");
	}

	void lock(Char c, int xu, List<Item> items) {
		Trade t = c.trade;
		if (t == null) {
			print("error " + c.name + " is not trading");
			return;
		}
		int i = t.of(c);
		t.xu[i] = xu;
		t.items.set(i, items);
		t.state[i] = 1;
		Item[] given = items.toArray(new Item[12]);
		print("trade lock " + c.name + " " + xu + " " + slots(given));
		send(t.side[1 - i], "trade lock " + xu + " " + slots(given));
	}

	void confirm(Char c) {
		Trade t = c.trade;
		if (t == null) {
			print("error " + c.name + " is not trading");
			return;
		}
		int i = t.of(c);
		t.state[i] = 2;
		print("trade confirm " + c.name);
		send(t.side[1 - i], "trade confirm");
		if (t.state[1 - i] == 2) {
			finish(t);
		}
	}

	void cancel(Char c) {
		Trade t = c.trade;
		if (t == null) {
			return;
		}
		print("trade cancel " + c.name);
		end(t, "trade cancel");
	}

	void end(Trade t, String line) {
		for (Char s : t.side) {
			s.trade = null;
			send(s, line);
		}
	}

	/** Both sides confirmed: the locked items and xu really change hands. */
	void finish(Trade t) {
		for (int i = 0; i < 2; i++) {
			Char giver = t.side[i];
			Char taker = t.side[1 - i];
			int room = 0;
			for (Item it : taker.bag) {
				room += it == null ? 1 : 0;
			}
			if (giver.xu < t.xu[i] || room + t.items.get(1 - i).size() < t.items.get(i).size()) {
				print("trade cancel " + giver.name + " (not enough xu or bag room)");
				end(t, "trade cancel");
				return;
			}
		}
		for (int i = 0; i < 2; i++) {
			Char giver = t.side[i];
			for (Item it : t.items.get(i)) {
				for (int j = 0; j < giver.bag.length; j++) {
					if (giver.bag[j] == it) {
						giver.bag[j] = null;
					}
				}
			}
		}
		for (int i = 0; i < 2; i++) {
			Char giver = t.side[i];
			Char taker = t.side[1 - i];
			giver.xu -= t.xu[i];
			taker.xu += t.xu[i];
			for (Item it : t.items.get(i)) {
				taker.bag[free(taker.bag)] = it;
			}
		}
		print("trade done " + t.side[0].name + " " + t.side[1].name);
		end(t, "trade done");
		for (Char s : t.side) {
			sendBag(s);
		}
	}

	void split(Char c, int index, int qty) {
		Item it = at(c.bag, index);
		int slot = free(c.bag);
		if (it == null || qty <= 0 || it.quantity <= qty || slot < 0) {
			print("split " + c.name + " " + index + " " + qty + " (nothing to split)");
		} else {
			it.quantity -= qty;
			c.bag[slot] = new Item(it.template, qty, it.stackable, it.locked);
			print("split " + c.name + " " + it.template + " x" + qty);
		}
		sendBag(c);
	}

	void sell(Char c, int index, int qty) {
		Item it = at(c.bag, index);
		if (it != null && qty > 0) {
			int sold = Math.min(qty, it.quantity);
			it.quantity -= sold;
			if (it.quantity == 0) {
				c.bag[index] = null;
			}
			print("sell " + c.name + " " + it.template + " x" + sold);
		}
		sendBag(c);
	}

	void take(Char c, int boxIndex) {
		Item it = at(c.box, boxIndex);
		int slot = free(c.bag);
		if (it != null && slot >= 0) {
			c.box[boxIndex] = null;
			c.bag[slot] = it;
			print("take " + c.name + " " + it.template + " x" + it.quantity);
		}
		send(c, "box " + slots(c.box));
		sendBag(c);
	}

	/** Finds the items of a tester's lock, "<templateId>x<qty>", splitting a stack where needed. */
	List<Item> pick(Char c, String[] specs, int from) {
		List<Item> items = new ArrayList<>();
		for (int s = from; s < specs.length; s++) {
			String[] p = specs[s].split("x");
			int template = Integer.parseInt(p[0]);
			int qty = Integer.parseInt(p[1]);
			for (int j = 0; j < c.bag.length && qty > 0; j++) {
				Item it = c.bag[j];
				if (it == null || it.template != template || items.contains(it)) {
					continue;
				}
				if (it.stackable && it.quantity > qty) {
					int slot = free(c.bag);
					if (slot < 0) {
						return null;
					}
					it.quantity -= qty;
					it = new Item(template, qty, true, it.locked);
					c.bag[slot] = it;
				}
				if (!it.stackable || it.quantity == qty) {
					items.add(it);
					qty -= it.quantity;
				}
			}
			if (qty > 0) {
				return null;
			}
		}
		return items;
	}

	synchronized void handle(Client cl, String line) {
		String[] a = line.split(" ");
		Char c = cl.ch;
		try {
			if (a[0].equals("login")) {
				c = ch(a[1]);
				if (c.client != null && c.client != cl) {
					c.client.socket.close();
				}
				c.client = cl;
				cl.ch = c;
				lastLogin = c.name;
				print("login " + c.name);
				sendMe(c);
				send(c, "bag " + slots(c.bag));
				send(c, "maps " + String.join("|", mapNames));
				moveTo(c, c.map, c.zone, c.x, c.y);
				return;
			}
			if (c == null) {
				return;
			}
			switch (a[0]) {
			case "chat":
				chat(c, a[1], line.substring(a[0].length() + a[1].length() + 2));
				break;
			case "invite":
				invite(c, byId(Integer.parseInt(a[1])));
				break;
			case "accept":
				accept(c, byId(Integer.parseInt(a[1])));
				break;
			case "decline":
				print("decline " + c.name + " <- " + c.invitedBy);
				c.invitedBy = null;
				break;
			case "lock":
				List<Item> items = new ArrayList<>();
				if (!a[2].equals("-")) {
					for (String i : a[2].split(",")) {
						Item it = at(c.bag, Integer.parseInt(i));
						if (it != null) {
							items.add(it);
						}
					}
				}
				lock(c, Integer.parseInt(a[1]), items);
				break;
			case "confirm":
				confirm(c);
				break;
			case "cancel":
				cancel(c);
				break;
			case "bag":
				sendBag(c);
				break;
			case "split":
				split(c, Integer.parseInt(a[1]), Integer.parseInt(a[2]));
				break;
			case "sell":
				sell(c, Integer.parseInt(a[1]), Integer.parseInt(a[2]));
				break;
			case "take":
				take(c, Integer.parseInt(a[1]));
				break;
			case "panel":
				print("panel " + c.name + " " + a[1]);
				if (a[1].equals("4")) {
					send(c, "box " + slots(c.box));
				}
				break;
			case "menu":
				print("menu " + c.name + " " + a[1] + " " + a[2] + " " + a[3]);
				break;
			case "move":
				c.x = Integer.parseInt(a[1]);
				c.y = Integer.parseInt(a[2]);
				print("move " + c.name + " " + c.x + " " + c.y);
				break;
			case "goto":
				print("goto " + c.name + " " + a[1] + " " + a[2]);
				moveTo(c, Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]));
				break;
			case "revive":
				c.hp = 100;
				print("revive " + c.name);
				sendMe(c);
				break;
			case "ping":
				send(c, "pong");
				break;
			default:
				print("error unknown message from " + c.name + ": " + line);
			}
		} catch (RuntimeException | IOException e) {
			print("error bad message from " + (c == null ? "?" : c.name) + ": " + line);
		}
	}

	synchronized void logout(Client cl) {
		Char c = cl.ch;
		if (c == null || c.client != cl) {
			return;
		}
		if (c.trade != null) {
			cancel(c);
		}
		c.client = null;
		print("logout " + c.name);
		leave(c);
	}

	/** Runs one tester command, as typed at the console. */
	public synchronized void command(String line) {
		String[] a = line.trim().split(" +");
		try {
			Char c = ch(a[1]);
			switch (a[0]) {
			case "join":
				Char host = lastLogin == null ? null : chars.get(lastLogin);
				if (a.length > 2) {
					c.xu = Integer.parseInt(a[2]);
				}
				leave(c);
				if (host != null) {
					c.map = host.map;
					c.zone = host.zone;
					c.x = host.x + 20;
					c.y = host.y;
				}
				print("join " + c.name + " map " + c.map + " zone " + c.zone);
				enter(c);
				break;
			case "say":
				chat(c, a[2], line.trim().split(" +", 4)[3]);
				break;
			case "invite":
				invite(c, ch(a[2]));
				break;
			case "accept":
				accept(c, c.invitedBy == null ? null : chars.get(c.invitedBy));
				break;
			case "lock":
				List<Item> items = pick(c, a, 3);
				if (items == null) {
					print("error " + c.name + " lacks the items to lock");
				} else {
					lock(c, Integer.parseInt(a[2]), items);
				}
				break;
			case "confirm":
				confirm(c);
				break;
			case "cancel":
				cancel(c);
				break;
			case "give":
				Item[] into = a[2].equals("box") ? c.box : c.bag;
				int template = Integer.parseInt(a[3]);
				int qty = Integer.parseInt(a[4]);
				boolean stackable = line.matches(".* s( .*)?");
				boolean locked = line.matches(".* l( .*)?");
				for (int n = stackable ? 1 : qty; n > 0 && free(into) >= 0; n--) {
					into[free(into)] = new Item(template, stackable ? qty : 1, stackable, locked);
				}
				print("give " + c.name + " " + a[2] + " " + template + " x" + qty);
				if (into == c.box) {
					send(c, "box " + slots(c.box));
				} else {
					sendBag(c);
				}
				break;
			case "xu":
				c.xu = Integer.parseInt(a[2]);
				print("xu " + c.name + " " + c.xu);
				sendMe(c);
				break;
			case "hp":
				c.hp = Integer.parseInt(a[2]);
				print("hp " + c.name + " " + c.hp);
				sendMe(c);
				break;
			case "warp":
				print("warp " + c.name + " " + a[2] + " " + a[3]);
				moveTo(c, Integer.parseInt(a[2]), Integer.parseInt(a[3]),
						a.length > 5 ? Integer.parseInt(a[4]) : -1, a.length > 5 ? Integer.parseInt(a[5]) : -1);
				break;
			case "leave":
				print("leave " + c.name);
				leave(c);
				break;
			case "show":
				print("show " + c.name + " id=" + c.id + " xu=" + c.xu + " hp=" + c.hp + " map=" + c.map + " zone=" + c.zone
						+ " x=" + c.x + " y=" + c.y + " bag=" + slots(c.bag) + " box=" + slots(c.box));
				break;
			default:
				print("error unknown command: " + line);
			}
		} catch (RuntimeException e) {
			print("error bad command: " + line);
		}
	}

	public static void main(String[] args) throws Exception {
		GameServer server = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 7001);
		System.out.println("game server stand-in on port " + server.port());
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = console.readLine()) != null) {
			if (!line.trim().isEmpty()) {
				server.command(line);
			}
		}
		Thread.currentThread().join();
	}
}
