/*
 * Owns the server connection. connect records host, port and name, opens the socket and gives
 * ActionSender an auto-flushing UTF-8 writer. It then starts a daemon thread that reads lines and
 * sends login. Each incoming line goes to apply, which updates player, inventory, map, nearby
 * players and trade state. apply also forwards chat and invites to the active AutoTrade and pongs
 * to TradeUtil. These fields are written on the reader thread and read on the bot's thread.
 */
package trade3;

public final class GameClient {
    private static GameClient instance;
    /**
     * Set true by "trade open" and false by "trade cancel" or "trade done".
     */
    public static boolean tradeOpen = false;
    public static Item[] myItems = new Item[12];
    /**
     * Replaced with a fresh 12-slot array on open and with the parsed list on lock.
     */
    public static Item[] partnerItems = new Item[12];
    public static java.util.Vector players = new java.util.Vector();
    public int myXu;
    public int partnerXu;
    public int myState;
    /**
     * 0 after open, 1 after the partner locks, 2 after the partner confirms.
     */
    public int partnerState;
    String host;
    int port;
    private java.net.Socket socket;

    public static GameClient getInstance() {
        if (instance == null)
            instance = new GameClient();
        return instance;
    }

    public final void requestPanel(int panel) {
        ActionSender.getInstance().send("panel " + panel);
    }

    public final void menuAction(int a, int b, int c) {
        ActionSender.getInstance().send("menu " + a + " " + b + " " + c);
    }

    public final void connect(String host, int port, String name) throws java.io.IOException {
        this.host = host;
        this.port = port;
        TradeUtil.str = name;
        // host, port and str are already updated if this constructor throws.
        final java.net.Socket s = new java.net.Socket(host, port);
        this.socket = s;
        // Auto-flush sends each println right away.
        ActionSender.getInstance().out = new java.io.PrintWriter(new java.io.OutputStreamWriter(
                s.getOutputStream(), java.nio.charset.StandardCharsets.UTF_8), true);
        Thread reader = new Thread() {
            public void run() {
                GameClient.this.read(s);
            }
        };
        // A daemon thread does not keep the JVM alive after main exits.
        reader.setDaemon(true);
        reader.start();
        ActionSender.getInstance().send("login " + name);
    }

    public final void close() {
        java.net.Socket s = this.socket;
        this.socket = null;
        ActionSender.getInstance().out = null;
        if (s != null) {
            try {
                s.close();
            } catch (java.io.IOException e) {
            }
        }
    }

    /**
     * Reads until end of stream or an IO error. It exits the process only if s is still the
     * current socket, so close() or a reconnect stops the exit.
     */
    private void read(java.net.Socket s) {
        try {
            java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(
                    s.getInputStream(), java.nio.charset.StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null)
                this.apply(line);
        } catch (java.io.IOException e) {
        }

        if (this.socket == s) {
            System.out.println("Mất kết nối máy chủ");
            System.exit(0);
        }
    }

    /**
     * Fields are separated by ';'. Each is "id,qty,equipped,stackable", or "-" or empty for an
     * empty slot, and its position becomes the slot index. "5,10,0,1;-;7,1,1,0" gives slot 0 (id
     * 5, qty 10, stackable), slot 1 null, slot 2 (id 7, equipped). split drops trailing empties,
     * so "5,1,0,0;;" gives a one-slot array.
     */
    private static Item[] items(String slots) {
        String[] fields = slots.split(";");
        Item[] items = new Item[fields.length];
        for (int i = 0; i < fields.length; ++i) {
            if (fields[i].equals("-") || fields[i].equals(""))
                continue;
            String[] v = fields[i].split(",");
            Item item = new Item();
            item.template = new ItemTemplate();
            item.template.id = Short.parseShort(v[0]);
            item.quantity = Integer.parseInt(v[1]);
            item.equipped = v[2].equals("1");
            item.template.stackable = v[3].equals("1");
            item.index = i;
            items[i] = item;
        }

        return items;
    }

    private void apply(String line) {
        String[] a = line.split(" ");
        // activeTask must be an AutoTrade or null, or this cast throws for every line.
        AutoTrade bot = (AutoTrade) TradeUtil.activeTask;
        // Format is "me id xu hp x y name". Limit 7 keeps spaces in the name, so "me 9 500 100 30
        // 40 Big Bob" gives the name "Big Bob". The first me line creates the player.
        if (a[0].equals("me")) {
            if (GameState.player == null)
                GameState.player = new GameState();
            GameState me = GameState.player;
            me.charId = Integer.parseInt(a[1]);
            me.xu = Integer.parseInt(a[2]);
            me.hp = Integer.parseInt(a[3]);
            me.x = Integer.parseInt(a[4]);
            me.y = Integer.parseInt(a[5]);
            me.name = line.split(" ", 7)[6];
        } else if (a[0].equals("bag")) {
            // Needs a prior "me" line, since player starts null.
            GameState.player.bag = items(a[1]);
        } else if (a[0].equals("box")) {
            GameState.player.box = items(a[1]);
        } else if (a[0].equals("maps")) {
            // substring(5) skips "maps " and the names are split on '|'.
            MapInfo.mapNames = line.substring(5).split("\\|");
        } else if (a[0].equals("map")) {
            MapInfo.mapId = Integer.parseInt(a[1]);
            MapInfo.zoneId = Integer.parseInt(a[2]);
            // A new map empties the nearby players list; "enter" lines refill it.
            players.removeAllElements();
        } else if (a[0].equals("enter")) {
            GameState other = new GameState();
            other.charId = Integer.parseInt(a[1]);
            other.x = Integer.parseInt(a[2]);
            other.y = Integer.parseInt(a[3]);
            // Format is "enter id x y name"; limit 5 keeps spaces in the name.
            other.name = line.split(" ", 5)[4];
            players.addElement(other);
        } else if (a[0].equals("leave")) {
            // Iterates backwards so removals don't shift unvisited elements. Every entry with that
            // id is removed.
            for (int i = players.size() - 1; i >= 0; --i) {
                if (((GameState) players.elementAt(i)).charId == Integer.parseInt(a[1]))
                    players.removeElementAt(i);
            }
        } else if (a[0].equals("chat")) {
            if (bot != null)
                bot.handleCommand(a[1], line.split(" ", 3)[2]);
        } else if (a[0].equals("invite")) {
            if (bot != null)
                bot.startTrade(a[2], Integer.parseInt(a[1]));
        } else if (a[0].equals("trade")) {
            if (a[1].equals("open")) {
                this.partnerState = 0;
                this.partnerXu = 0;
                partnerItems = new Item[12];
                tradeOpen = true;
            } else if (a[1].equals("lock")) {
                this.partnerXu = Integer.parseInt(a[2]);
                partnerItems = items(a[3]);
                this.partnerState = 1;
            } else if (a[1].equals("confirm")) {
                this.partnerState = 2;
            } else if (a[1].equals("cancel")) {
                tradeOpen = false;
                // Also raises AutoTrade's cancelled flag, which a plain "done" does not.
                AutoTrade.cancelled = true;
            } else if (a[1].equals("done")) {
                tradeOpen = false;
            }
        } else if (a[0].equals("pong")) {
            TradeUtil.pong();
        }
    }
}
