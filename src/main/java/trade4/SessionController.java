/*
 * Owns the server connection. connect opens the socket, gives NetworkSender an autoflushing UTF-8
 * writer, starts a daemon reader thread and sends the login line. The reader passes each received
 * line to apply, which parses space-separated commands into GameState, MapData, PlayerData and the
 * current TradeSession, so all of that state is written on the reader thread. When the stream ends
 * or fails, the process exits, unless close or reconnect has already swapped the socket out.
 */
package trade4;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public final class SessionController
{

    public static SessionController getInstance()
    {
        if(instance == null)
            instance = new SessionController();
        return instance;
    }

    public final void connect(String host, int port, String nick) throws IOException
    {
        this.host = host;
        this.port = port;
        // Stores the nick in TradeHelper.str so reconnect can log in again under the same name.
        TradeHelper.str = nick;
        final Socket s = new Socket(host, port);
        socket = s;
        // Autoflush is on, so each println in NetworkSender.send reaches the server at once.
        NetworkSender.getInstance().out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
        Thread reader = new Thread()
        {
            public void run()
            {
                read(s);
            }
        };
        // A daemon thread, so the reader alone does not keep the JVM running.
        reader.setDaemon(true);
        reader.start();
        NetworkSender.getInstance().send("login " + nick);
    }

    public final void close()
    {
        Socket s = socket;
        // Clearing the field before closing marks this socket as abandoned, so the old reader sees
        // socket != s and returns without exiting the process.
        socket = null;
        // Later sends become no-ops until the next connect installs a writer.
        NetworkSender.getInstance().out = null;
        if(s != null)
        {
            try {
                s.close();
            }
            catch(IOException e) {
            }
        }
    }

    public final void stopTask()
    {
        TradeHelper.currentTask = null;
        close();
    }

    public final void reconnect()
    {
        close();
        try {
            connect(host, port, TradeHelper.str);
        }
        catch(IOException e) {
            // If reconnecting fails, the process ends with status 1.
            System.out.println("Không kết nối được: " + e.getMessage());
            System.exit(1);
        }
        // Waits up to five seconds for the ping reply, which comes after the login on the same
        // connection, before restoreSnapshot runs.
        TradeHelper.waitServer();
        ((TradeSession)TradeHelper.currentTask).restoreSnapshot();
    }

    private void read(Socket s)
    {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while((line = in.readLine()) != null)
                apply(line);
        }
        catch(IOException e) {
        }
        // Exits only when this socket is still the current one; a deliberate close or reconnect
        // has already replaced it.
        if(socket == s)
        {
            System.out.println("Mất kết nối máy chủ");
            System.exit(0);
        }
    }

    private static InventorySlot[] slots(String text)
    {
        // Fields are separated by ;, and each field is id,quantity,bound,stackable, or - or empty
        // for an empty slot. For example, 12,3,0,1;-;40,1,1,0 fills slots 0 and 2 and leaves slot
        // 1 null. split drops trailing empty fields, so a line ending in ;; gives a shorter array.
        String[] f = text.split(";");
        InventorySlot[] slots = new InventorySlot[f.length];
        for(int i = 0; i < f.length; i++)
        {
            if(f[i].equals("-") || f[i].equals(""))
                continue;
            String[] v = f[i].split(",");
            InventorySlot slot = new InventorySlot();
            slot.template = new ItemTemplate();
            slot.template.id = Short.parseShort(v[0]);
            slot.quantity = Integer.parseInt(v[1]);
            slot.bound = v[2].equals("1");
            slot.template.stackable = v[3].equals("1");
            // Keeps the slot's position in the line, which offerTrade later sends back to the
            // server.
            slot.index = i;
            slots[i] = slot;
        }
        return slots;
    }

    private void apply(String line)
    {
        String[] a = line.split(" ");
        // Null before any session starts; only the chat and invite branches check for it.
        TradeSession bot = (TradeSession)TradeHelper.currentTask;
        if(a[0].equals("me"))
        {
            if(GameState.me == null)
                GameState.me = new GameState();
            GameState me = GameState.me;
            me.charId = Integer.parseInt(a[1]);
            me.xu = Integer.parseInt(a[2]);
            me.hp = Integer.parseInt(a[3]);
            me.x = Integer.parseInt(a[4]);
            me.y = Integer.parseInt(a[5]);
            // The name is everything after the sixth space, so it may contain spaces.
            me.name = line.split(" ", 7)[6];
        } else
        if(a[0].equals("bag"))
            GameState.me.bag = slots(a[1]);
        else
        if(a[0].equals("box"))
            GameState.me.box = slots(a[1]);
        else
        if(a[0].equals("maps"))
            MapData.mapNames = line.substring(5).split("\\|");
        else
        if(a[0].equals("map"))
        {
            // A map change empties the nearby-player list, and later enter lines fill it again.
            MapData.mapId = Integer.parseInt(a[1]);
            MapData.zoneId = Integer.parseInt(a[2]);
            PlayerData.players.removeAllElements();
        } else
        if(a[0].equals("enter"))
        {
            GameState p = new GameState();
            p.charId = Integer.parseInt(a[1]);
            p.x = Integer.parseInt(a[2]);
            p.y = Integer.parseInt(a[3]);
            // The name is the rest of the line after the fourth space.
            p.name = line.split(" ", 5)[4];
            PlayerData.players.addElement(p);
        } else
        if(a[0].equals("leave"))
        {
            // Walks backwards so that removing an element does not skip the next one; every entry
            // with that id is removed.
            for(int i = PlayerData.players.size() - 1; i >= 0; i--)
            {
                if(((GameState)PlayerData.players.elementAt(i)).charId == Integer.parseInt(a[1]))
                    PlayerData.players.removeElementAt(i);
            }
        } else
        if(a[0].equals("chat"))
        {
            // The sender comes first, and the message is the rest of the line after the second
            // space.
            if(bot != null)
                bot.handleCommand(a[1], line.split(" ", 3)[2]);
        } else
        if(a[0].equals("invite"))
        {
            // The line carries the inviter's id before the name, while beginTrade takes the name
            // first.
            if(bot != null)
                bot.beginTrade(a[2], Integer.parseInt(a[1]));
        } else
        if(a[0].equals("trade"))
        {
            PlayerData data = PlayerData.getInstance();
            if(a[1].equals("open"))
            {
                // Opening a trade resets the partner's offer to twelve empty slots, zero xu and
                // state 0.
                data.partnerState = 0;
                data.partnerXu = 0;
                PlayerData.partnerItems = new InventorySlot[12];
                PlayerData.tradeOpen = true;
            } else
            if(a[1].equals("lock"))
            {
                // lock replaces the partner's offer with the parsed slots, which can hold more or
                // fewer than twelve entries.
                data.partnerXu = Integer.parseInt(a[2]);
                PlayerData.partnerItems = slots(a[3]);
                data.partnerState = 1;
            } else
            if(a[1].equals("confirm"))
                data.partnerState = 2;
            else
            if(a[1].equals("cancel"))
            {
                // Clears the open flag and raises TradeSession's cancelled flag for the running
                // task to see.
                PlayerData.tradeOpen = false;
                TradeSession.cancelled = true;
            } else
            if(a[1].equals("done"))
                PlayerData.tradeOpen = false;
        } else
        if(a[0].equals("pong"))
            TradeHelper.pong();
    }

    private static SessionController instance;
    private String host;
    private int port;
    private Socket socket;
}
