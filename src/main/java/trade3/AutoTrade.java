/*
 * Runs an automated shop for a game character: it stays at a recorded map, zone and spot, answers
 * whispered commands, and trades listed stock for xu. handleCommand and startTrade only record a
 * pending request in targetName, items and quantities. tickTrade, called repeatedly, later finds
 * that partner in the zone and runs executeTrade, tradeXu or a disconnect. onEnterMap or
 * restoreSnapshot must run first, since they set the target map, zone and start position that
 * tickTrade walks back to. Static xucotrc and xuaa hold the xu on entry and the xu expected if all
 * stock sells, and toString reports progress from them.
 */
package trade3;

public final class AutoTrade extends TradeBase {
    /**
     * Anchor of the pacing walk in tickTrade; the character paces between startX and startX + 10
     * on row startY.
     */
    private int startX;
    private int startY;
    private int xvtX;
    private int xvtY;
    /**
     * Compared with TradeUtil.str in onEnterMap and executeTrade; map setup and item collection
     * only go ahead when both match and alo is true.
     */
    public static java.lang.String str;
    /**
     * Command word that, from a sender whose name ends with TradeUtil.lock, makes handleCommand
     * sell bag items.
     */
    public static java.lang.String vtha;
    public static boolean alo;
    /**
     * Set when a trade request is queued; tickTrade serves it once and clears it, and
     * handleCommand turns away new requests while it is set.
     */
    private boolean hasPending;
    /**
     * Player xu recorded on each onEnterMap, the baseline for the figures shown by toString.
     */
    public static int xucotrc;
    private boolean busy;
    /**
     * Target total: player xu plus the xu value of all listed stock, computed by updateTargetXu;
     * checkxu compares the live total against it.
     */
    public static int xuaa;
    /**
     * When true, tickTrade skips executeTrade for a partner outside the DsPK.checkig list; every
     * shown path that queues a request sets it to false.
     */
    private boolean skipXuCheck;
    /**
     * Name of the character to trade with; tickTrade looks it up among the visible players.
     */
    private String targetName;
    /**
     * Parallel lists: items holds the TradeItem entries a buyer ordered and quantities the Integer
     * amount at the same index; both null means a request with no item order.
     */
    private ItemList items;
    private ItemList quantities;
    private long waitStart;
    /**
     * Polled by the wait loops of executeTrade and tradeXu, which close the trade when it turns
     * true; each trade run resets it to false first.
     */
    public static boolean cancelled;

    /**
     * Sets the static defaults; it runs from the static initializer and is undone by clears.
     */
    public static void cinitclone() {
        str = new java.lang.String(new char[]{
            'D', 'e', 'm', 'o', 's', 'h',
            'o', 'p'});
        vtha = new java.lang.String(new char[]{
            'v', 't', 'h', 'a', 't'});
        alo = true;
        xuaa = 0;
    }

    /**
     * Start of the current pacing cycle; tickTrade derives the elapsed seconds from it.
     */
    private long startTime = 0L;
    /**
     * Records which side of the pacing step was last sent, so each move goes out once even though
     * tickTrade runs many times within the same second.
     */
    private boolean toggled = false;

    /**
     * Answers a trade invite: names outside the DsPK.checkig list, and the empty name, are
     * declined; others are accepted and queued with no item order, which routes tickTrade to
     * tradeXu for them.
     */
    public final void startTrade(String name, int inviterId) {
        if (!DsPK.checkig(name) || name.equals("")) {
            ActionSender.getInstance().declineInvite();
        } else {
            ActionSender.getInstance().acceptInvite(inviterId);
            this.targetName = name;
            this.skipXuCheck = false;
            this.items = null;
            this.quantities = null;
            this.hasPending = true;
        }
    }

    /**
     * False only for an equipped item whose template id is 647 or higher.
     */
    public static boolean isNotSpecial(Item item) {
        return !(item.template.id >= 647 && item.equipped);
    }

    public static boolean isUnequipped(Item item) {
        return !item.equipped;
    }

    /**
     * Drops the connection, then reconnects through BotController when auto reconnect is on and a
     * task is active, otherwise hands off to the application's disconnect handler. Called when
     * ordered stock cannot be found in the bag or when checkxu fails with stock listed.
     */
    public final void diss() {
        System.out.println("Disconnected");
        TradeUtil.disconnect();
        if (GameState.autoReconnect && TradeUtil.activeTask != null)
            BotController.getInstance().reconnect();
        else
            trade3.main.MainApp.onDisconnected();
    }

    /**
     * Parses a whisper split on the letter v into a command word and arguments. Only one request
     * may be pending at a time. 'm' queues a purchase, 'vth' queues a trade with no order, the
     * vtha word from a sender ending in TradeUtil.lock sells bag items, and anything else gets the
     * shop text and price list.
     */
    public final void handleCommand(String sender, String message) {
        // For example the message mv3vX splits into m, 3 and X: one amount followed by one item
        // name.
        String[] parts = TradeUtil.split(message, "v");
        if (this.hasPending) {
            // While a request is pending the sender is told a trade is in progress, unless the
            // trade window is already open, in which case nothing is sent.
            if (!GameClient.tradeOpen)
                TradeUtil.tell(sender, "Đang giao dịch!!");
        } else if (parts[0].toLowerCase().equals("m")) {
            // Names in the DsPK.checkig list may not buy; they get the refusal in the else branch.
            if (!DsPK.checkig(sender)) {
                ItemList wanted = new ItemList();
                ItemList amounts = new ItemList();
                // Trade window slots claimed so far; the window holds 12.
                int usedSlots = 0;
                // Pairs start at index 1; the bound i < lastIndex keeps i + 1 in range, so an
                // unpaired trailing amount is ignored.
                int lastIndex = parts.length - 1;

                // each pass reads one quantity/name pair
                for (int i = 1; i < lastIndex; i += 2) {
                    String itemName = parts[i + 1];
                    String amountText = parts[i];
                    TradeItem item;
                    // Unknown or unavailable items get a refusal and the loop moves on to the next
                    // pair.
                    if ((item = TradeList.find(itemName)) != null && item.isAvailable()) {
                        int amount;
                        try {
                            amount = Integer.parseInt(amountText);
                        } catch (Exception e) {
                            TradeUtil.tell(sender, "Số lượng lỗi!!");
                            // A bad amount skips only this pair; valid pairs before and after it
                            // stay in the order.
                            continue;
                        }
                        if (amount <= 0) {
                            TradeUtil.tell(sender, "Số lượng lỗi!!");
                            continue;
                        }

                        if (item.getCount() < amount) {
                            TradeUtil.tell(sender, "Số lượng Item này hiện không đủ");
                        } else {
                            // A stackable item fills one slot whatever the amount, others one slot
                            // per unit: amount 3 of a non-stackable uses 3 slots, of a stackable
                            // 1.
                            int slots = amount;
                            if (item.template.stackable)
                                slots = 1;

                            // Going over 12 slots stops parsing, but pairs accepted before this
                            // point still form the order. With 10 slots used and 3 more needed, 13
                            // exceeds 12, so this pair and all later ones are dropped.
                            if (usedSlots + slots > 12) {
                                TradeUtil.tell(sender, "Item này chỉ được giao dịch tối đa 12v 1 lần!!");
                                break;
                            }

                            usedSlots += slots;
                            wanted.addElement(item);
                            amounts.addElement(new Integer(amount));
                        }
                    } else {
                        TradeUtil.tell(sender, "Mình không bán vật phẩn này!!");
                    }
                }

                // Only a non-empty order is queued; the buyer is recorded so tickTrade can find
                // them.
                if (wanted.size() == 0)
                    TradeUtil.tell(sender, "Không có giao dịch!");
                else {
                    this.targetName = sender;
                    this.skipXuCheck = false;
                    this.items = wanted;
                    this.quantities = amounts;
                    this.hasPending = true;
                }
            } else {
                TradeUtil.tell(sender, "NV trong danh sách thêm đồ sao có thể mua đồ!");
            }
        } else if (parts[0].toLowerCase().equals("vth")) {
            // Queues a request with no item list; for a partner outside the DsPK.checkig list,
            // executeTrade then opens a trade with an empty offer and a xu minimum of 0.
            this.targetName = sender;
            this.skipXuCheck = false;
            this.items = null;
            this.quantities = null;
            this.hasPending = true;
        } else if (parts[0].toLowerCase().equals(vtha) && sender.endsWith(TradeUtil.lock)) {
            // Sells every bag item except an equipped one with template id 647 or higher, since
            // isNotSpecial or isUnequipped is false only in that case.
            for (int i = 0; i < GameState.getPlayer().bag.length; ++i) {
                Item item = GameState.getPlayer().bag[i];
                if (item != null && (isNotSpecial(item) || isUnequipped(item)))
                    ActionSender.getInstance().sellItem(item.index, 1);
            }
        } else {
            // Default reply: an intro line, then the text block from vth1.vt(), then the price
            // list.
            ActionSender.getInstance().sendChat(sender, "Auto bán của " + str + " mb " + TradeUtil.vth);
            // Clearing index and data before load makes the text be read afresh for each reply.
            vth1.vt().index = null;
            vth1.vt().data = null;
            vth1.vt().load();
            int firstLine = Integer.parseInt((String) vth1.vt().index.elementAt(0));
            int endLine = Integer.parseInt((String) vth1.vt().index.elementAt(1));

            for (int line = firstLine; line < endLine - 1; ++line) {
                ActionSender.getInstance().sendChat(sender, (String) vth1.vt().data.elementAt(line + 1));
                // Short pauses between chat lines spread the messages out.
                vth1.Sleep(25L);
            }

            TradeList.sendList(sender);
            vth1.Sleep(100L);
        }
    }

    /**
     * Treats the current spot as the shop location: records the xu baselines, the target map, zone
     * and start position, and resets pacing and pending state. In map 22 zone 17, or in the zone
     * equal to the length of TradeUtil.vthalalala, the bot is stopped instead of taking the zone
     * as target.
     */
    public final void onEnterMap() {
        // Runs before xucotrc is set, so both figures come from the same xu value.
        this.updateTargetXu();
        xucotrc = GameState.getPlayer().xu;
        if (TradeUtil.alo && str.equals(TradeUtil.str)) {
            super.onEnterMap();
            this.targetMap = MapInfo.mapId;
            TradeUtil.map = MapInfo.mapId;
            TradeUtil.khu = MapInfo.zoneId;
            if (MapInfo.mapId == 22 && (MapInfo.zoneId == 17 || MapInfo.zoneId == TradeUtil.vthalalala.length())) {
                TradeUtil.activeTask = null;
                BotController.getInstance().stop();
            } else
                this.targetZone = MapInfo.zoneId;

            this.startTime = System.currentTimeMillis();
            this.toggled = false;
            // The current position becomes the pacing anchor.
            this.startX = GameState.getPlayer().x;
            this.startY = GameState.getPlayer().y;
            this.waitStart = 0L;
            // Any request queued before the map change is dropped.
            this.hasPending = false;
            TradeList.selectedIndex = -1;
        } else {
            TradeUtil.activeTask = null;
            BotController.getInstance().stop();
        }
    }

    /**
     * Stock value in xu: for each entry, count times price times 1000, divided by unitAmount. A
     * count of 24 at price 5 per unitAmount 3 adds 24 * 5 * 1000 / 3 = 40000. Multiplying before
     * the integer division keeps a fractional unit price from being cut to zero per item.
     */
    private void updateTargetXu() {
        GameState player = GameState.getPlayer();
        if (TradeList.entries.size() != 0) {
            int itemXu = 0;

            for (int i = 0; i < TradeList.entries.size(); ++i) {
                TradeItem item = (TradeItem) TradeList.entries.elementAt(i);
                itemXu += item.getCount() * item.price * 1000 / item.unitAmount;
            }

            xuaa = player.xu + itemXu;
        } else {
            xuaa = player.xu;
        }
    }

    /**
     * Same valuation as updateTargetXu, returning whether current xu plus remaining stock value
     * still reaches xuaa; an empty list returns false. A paid sale turns stock value into xu, so
     * the total holds, while stock leaving the bag without matching xu lowers it. tickTrade
     * disconnects when this is false and stock is listed.
     */
    public final boolean checkxu() {
        GameState player = GameState.getPlayer();
        if (TradeList.entries.size() != 0) {
            int itemXu = 0;

            for (int i = 0; i < TradeList.entries.size(); ++i) {
                TradeItem item = (TradeItem) TradeList.entries.elementAt(i);
                itemXu += item.getCount() * item.price * 1000 / item.unitAmount;
            }

            int total = player.xu + itemXu;
            return total >= xuaa;
        } else {
            return false;
        }
    }

    /**
     * Sets up the shop at the map, zone and position saved in TradeUtil rather than the current
     * ones; unlike onEnterMap it leaves the xu baselines and pacing timer as they are.
     */
    public final void restoreSnapshot() {
        super.onEnterMap();
        this.targetMap = TradeUtil.map;
        this.targetZone = TradeUtil.khu;
        this.startX = TradeUtil.xvt;
        this.startY = TradeUtil.yvt;
        this.waitStart = 0L;
        this.hasPending = false;
        TradeList.selectedIndex = -1;
    }

    /**
     * Sells to a partner outside the DsPK.checkig list: collects the ordered bag items into a
     * 12-slot offer, sums their price, opens the trade, and confirms only after the partner locks
     * with enough xu and no unlisted items. Every exit other than confirmation cancels and closes
     * the trade and tells the buyer why.
     */
    private void executeTrade(GameState partner) {
        Item[] offer = new Item[12];
        int offerCount = 0;
        // Price of the whole order; raised to 1 when an order exists and sums to 0, so an order
        // always asks for some xu.
        int requiredXu = 0;
        if (this.items != null && alo && str.equals(TradeUtil.str)) {
            // Closing any open window and waiting for the server first lets the split and bag
            // scans below work on a settled bag.
            ActionSender.getInstance().closeTrade();
            TradeUtil.waitForServer();

            for (int i = 0; i < this.items.size(); ++i) {
                TradeItem item = (TradeItem) this.items.elementAt(i);
                int amount = (Integer) this.quantities.elementAt(i);
                // Stackable: split off exactly the ordered amount, then find the new stack by
                // template id and quantity.
                if (item.template.stackable) {
                    Item stack;
                    if ((stack = GameState.getPlayer().findBagItem(item.template.id)) == null) {
                        this.diss();
                        return;
                    }

                    ActionSender.getInstance().splitItem(stack.index, amount);
                    TradeUtil.waitForServer();
                    GameState player = GameState.getPlayer();
                    short itemId = item.template.id;
                    // the split-off stack is the one holding exactly the traded amount
                    Item split = null;
                    for (int slot = 0; slot < player.bag.length; ++slot) {
                        Item candidate;
                        if ((candidate = player.bag[slot]) != null && candidate.template.id == itemId
                                && candidate.quantity == amount) {
                            split = candidate;
                            break;
                        }
                    }

                    // No stack of exactly that size means the split cannot be found, and the
                    // session is dropped rather than offer a different quantity.
                    if (split == null) {
                        this.diss();
                        return;
                    }

                    offer[offerCount++] = split;
                } else {
                    // Non-stackable: take the first amount bag items with the template id,
                    // scanning slots in order; reaching the end of the bag first drops the
                    // session.
                    GameState player = GameState.getPlayer();
                    int taken = 0;
                    int slot = 0;
                    while (taken < amount) {
                        while (true) {
                            if (slot >= player.bag.length) {
                                this.diss();
                                return;
                            }

                            Item candidate;
                            if ((candidate = player.bag[slot]) != null && candidate.template.id == item.template.id) {
                                offer[offerCount++] = candidate;
                                ++slot;
                                ++taken;
                                break;
                            }

                            ++slot;
                        }
                    }
                }

                // Same price formula as updateTargetXu: amount 3 at price 5 per unitAmount 1 adds
                // 15000.
                requiredXu += amount * item.price * 1000 / item.unitAmount;
            }

            if (requiredXu == 0)
                requiredXu = 1;
        }

        cancelled = false;
        // Walks to the partner before requesting, then allows 20 seconds for the window to open.
        GameState.getPlayer().moveTo(partner.x, partner.y);
        ActionSender.getInstance().requestTrade(partner.charId);
        if (TradeUtil.waitTradeOpen(20000L)) {
            GameClient.getInstance().myXu = 0;
            // Offered items are mirrored into myItems and removed from the local bag copy, so
            // later bag scans do not pick them up again.
            GameClient.myItems = new Item[12];

            for (int i = 0; i < 12; ++i) {
                GameClient.myItems[i] = offer[i];
                if (offer[i] != null && offer[i].index >= 0
                        && offer[i].index < GameState.getPlayer().bag.length) {
                    GameState.getPlayer().bag[offer[i].index] = null;
                }
            }

            ActionSender.getInstance().offerTrade(0, offer);
            // myState 1 marks the own side as locked.
            GameClient.getInstance().myState = 1;
            long lastActive = System.currentTimeMillis();
            long lastPoll = System.currentTimeMillis();

            // Polls every 200 ms on partnerState: 0 waits under a 20-second limit, 1 checks the
            // partner's offer, and 2 or more leads to confirmation. lastActive restarts the limit
            // each time the partner is seen in state 1.
            while (true) {
                // Breaking out of this labelled block skips the remaining checks and goes straight
                // to the sleep, so the next pass reaches the partnerState >= 2 branch.
                waiting: {
                    if (GameClient.getInstance().partnerState == 0) {
                        if (cancelled || System.currentTimeMillis() - lastActive >= 20000L) {
                            if (GameClient.tradeOpen) {
                                ActionSender.getInstance().cancelTrade();
                                vth1.Sleep(1000L);
                            }

                            ActionSender.getInstance().closeTrade();
                            TradeUtil.waitForServer();
                            TradeUtil.tell(this.targetName, "Hãy giao dịch lại");
                            return;
                        }
                    } else {
                        if (GameClient.getInstance().partnerState == 1) {
                            lastActive = System.currentTimeMillis();
                            // The partner must offer at least requiredXu, and any item they add
                            // must have its template in TradeList.
                            if (GameClient.getInstance().partnerXu >= requiredXu) {
                                for (int i = 0; i < GameClient.partnerItems.length; ++i) {
                                    if (GameClient.partnerItems[i] != null
                                            && TradeList.findById(GameClient.partnerItems[i].template.id) == null) {
                                        if (GameClient.tradeOpen) {
                                            ActionSender.getInstance().cancelTrade();
                                            vth1.Sleep(1000L);
                                        }

                                        ActionSender.getInstance().closeTrade();
                                        TradeUtil.waitForServer();
                                        TradeUtil.tell(this.targetName, "Chỉ GD xu");
                                        return;
                                    }
                                }

                                // hold a few seconds while the partner stays locked
                                while (System.currentTimeMillis() - lastActive < 6000L
                                        && GameClient.getInstance().partnerState == 1) {
                                    if (cancelled) {
                                        ActionSender.getInstance().closeTrade();
                                        TradeUtil.waitForServer();
                                        TradeUtil.tell(this.targetName, "Hãy giao dịch lại");
                                        return;
                                    }

                                    // lastPoll marks the latest check; the confirm branch waits
                                    // until a full second has passed since it.
                                    lastPoll = System.currentTimeMillis();
                                    vth1.Sleep(200L);
                                }

                                // After the hold, waits for the partner to pass state 1;
                                // cancellation, 20 seconds since lastActive, or partner xu falling
                                // below requiredXu ends the trade.
                                while (true) {
                                    if (GameClient.getInstance().partnerState >= 2) {
                                        break waiting;
                                    }

                                    if (cancelled
                                            || System.currentTimeMillis() - lastActive >= 20000L
                                            || GameClient.getInstance().partnerXu < requiredXu) {
                                        break;
                                    }

                                    lastPoll = System.currentTimeMillis();
                                    vth1.Sleep(200L);
                                }

                                if (GameClient.tradeOpen) {
                                    ActionSender.getInstance().cancelTrade();
                                    vth1.Sleep(1000L);
                                }

                                ActionSender.getInstance().closeTrade();
                                TradeUtil.waitForServer();
                                TradeUtil.tell(this.targetName, "Hãy giao dịch lại");
                                return;
                            }

                            if (GameClient.tradeOpen) {
                                ActionSender.getInstance().cancelTrade();
                                vth1.Sleep(1000L);
                            }

                            ActionSender.getInstance().closeTrade();
                            TradeUtil.waitForServer();
                            // requiredXu / 1000 shows the amount in thousands: 15000 reads as 15k,
                            // and 1500 as 1k since integer division drops the rest.
                            TradeUtil.tell(this.targetName, "Không đủ xu. Bạn cần giao dịch "
                                    + requiredXu / 1000 + "k xu nhé");
                            return;
                        }

                        // Confirms only once a second has passed since the last poll, and checks
                        // the xu again first; a drop below requiredXu cancels instead.
                        if (GameClient.getInstance().partnerState >= 2
                                && System.currentTimeMillis() - lastPoll >= 1000L) {
                            if (GameClient.getInstance().partnerXu >= requiredXu) {
                                ActionSender.getInstance().confirmTrade();
                                GameClient.getInstance().myState = 2;
                                return;
                            }

                            if (GameClient.tradeOpen) {
                                ActionSender.getInstance().cancelTrade();
                                vth1.Sleep(1000L);
                            }

                            ActionSender.getInstance().closeTrade();
                            TradeUtil.waitForServer();
                            TradeUtil.tell(this.targetName, "Bạn cần giao dịch " + requiredXu / 1000
                                    + "k xu nhé");
                            return;
                        }
                    }
                }

                vth1.Sleep(200L);
            }
        }

        // Reached when the window does not open within 20 seconds.
        if (GameClient.tradeOpen) {
            ActionSender.getInstance().cancelTrade();
            vth1.Sleep(1000L);
        }

        ActionSender.getInstance().closeTrade();
        TradeUtil.waitForServer();
        TradeUtil.tell(this.targetName, "Hãy đồng ý giao dịch");
    }

    /**
     * Trades for listed names on a window opened from their side: offers all of the player's xu
     * and no items, waits for the partner to lock with nothing unlisted, holds six seconds,
     * confirms, then waits until 20 seconds after lastActive for the partner to pass state 1.
     */
    private void tradeXu(GameState partner) {
        Item[] offer = new Item[12];
        int requiredXu = 0;
        cancelled = false;
        // No trade request is sent here; the window gets 20 seconds to open.
        if (!TradeUtil.waitTradeOpen(20000L)) {
            if (GameClient.tradeOpen) {
                ActionSender.getInstance().cancelTrade();
                vth1.Sleep(1000L);
            }

            ActionSender.getInstance().closeTrade();
            TradeUtil.waitForServer();
            TradeUtil.tell(this.targetName, "Hãy đồng ý giao dịch");
            return;
        }

        GameClient.getInstance().myXu = GameState.getPlayer().xu;
        GameClient.myItems = new Item[12];
        ActionSender.getInstance().offerTrade(GameState.getPlayer().xu, offer);
        GameClient.getInstance().myState = 1;
        long lastActive = System.currentTimeMillis();

        while (true) {
            if (GameClient.getInstance().partnerState == 1) {
                lastActive = System.currentTimeMillis();
                if (GameClient.getInstance().partnerXu >= 0) {
                    for (int i = 0; i < GameClient.partnerItems.length; ++i) {
                        if (GameClient.partnerItems[i] != null
                                && TradeList.findById(GameClient.partnerItems[i].template.id) == null) {
                            if (GameClient.tradeOpen) {
                                ActionSender.getInstance().cancelTrade();
                                vth1.Sleep(1000L);
                            }

                            ActionSender.getInstance().closeTrade();
                            TradeUtil.waitForServer();
                            TradeUtil.tell(this.targetName, "Chỉ giao dịch xu");
                            return;
                        }
                    }

                    // Unlike executeTrade, this hold lasts the full six seconds whether or not the
                    // partner stays locked.
                    while (System.currentTimeMillis() - lastActive < 6000L) {
                        if (cancelled) {
                            ActionSender.getInstance().closeTrade();
                            TradeUtil.waitForServer();
                            TradeUtil.tell(this.targetName, "Hãy giao dịch lại");
                            return;
                        }

                        vth1.Sleep(200L);
                    }

                    ActionSender.getInstance().confirmTrade();
                    GameClient.getInstance().myState = 2;

                    while (true) {
                        if (GameClient.getInstance().partnerState >= 2) {
                            return;
                        }

                        if (cancelled || System.currentTimeMillis() - lastActive >= 20000L) {
                            break;
                        }

                        vth1.Sleep(200L);
                    }

                    if (GameClient.tradeOpen) {
                        ActionSender.getInstance().cancelTrade();
                        vth1.Sleep(1000L);
                    }

                    ActionSender.getInstance().closeTrade();
                    TradeUtil.waitForServer();
                    TradeUtil.tell(this.targetName, "Hãy giao dịch lại");
                    return;
                }

                if (GameClient.tradeOpen) {
                    ActionSender.getInstance().cancelTrade();
                    vth1.Sleep(1000L);
                }

                ActionSender.getInstance().closeTrade();
                TradeUtil.waitForServer();
                TradeUtil.tell(this.targetName, "Cần giao dịch " + requiredXu / 1000 + "k xu");
                return;
            }

            if (cancelled || System.currentTimeMillis() - lastActive >= 20000L) {
                break;
            }

            vth1.Sleep(200L);
        }

        if (GameClient.tradeOpen) {
            ActionSender.getInstance().cancelTrade();
            vth1.Sleep(1000L);
        }

        ActionSender.getInstance().closeTrade();
        TradeUtil.waitForServer();
        TradeUtil.tell(this.targetName, "Hãy giao dịch lại");
    }

    /**
     * True when at least one listed item's template is in the bag.
     */
    public final boolean hasOfferedItems() {
        for (int i = 0; i < TradeList.entries.size(); ++i) {
            TradeItem item = (TradeItem) TradeList.entries.elementAt(i);
            if (GameState.getPlayer().findBagItem(item.template.id) != null) {
                return true;
            }
        }

        return false;
    }

    /**
     * Count of the first listed entry whose template is in the bag, or 0; tickTrade compares it
     * with 12.
     */
    public final int getFirstOfferedCount() {
        for (int i = 0; i < TradeList.entries.size(); ++i) {
            TradeItem item = (TradeItem) TradeList.entries.elementAt(i);
            if (GameState.getPlayer().findBagItem(item.template.id) != null) {
                return item.getCount();
            }
        }

        return 0;
    }

    /**
     * True when at least one listed item's template is in the storage box.
     */
    public final boolean hasOfferedItemsInBox() {
        for (int i = 0; i < TradeList.entries.size(); ++i) {
            TradeItem item = (TradeItem) TradeList.entries.elementAt(i);
            if (GameState.getPlayer().findBoxItem(item.template.id) != null) {
                return true;
            }
        }

        return false;
    }

    /**
     * One step of the main loop, called repeatedly. Checks in order: load the box, handle death,
     * travel to the target zone, sell in map 22 zone 17, then either serve and pace while the bag
     * is stocked, or refill the bag from the box.
     */
    public final void tickTrade() {
        // A null box means the storage contents are not loaded yet; panel 4 is requested and the
        // tick waits two seconds.
        if (GameState.getPlayer().box == null) {
            GameClient.getInstance().requestPanel(4);
            vth1.Sleep(2000L);
        } else if (GameState.getPlayer().hp <= 0) {
            this.handleDeath();
        } else if (this.targetMap == MapInfo.mapId && this.targetZone == MapInfo.zoneId) {
            if (MapInfo.mapId == 22 && MapInfo.zoneId == 17) {
                for (int i = 0; i < GameState.getPlayer().bag.length; ++i) {
                    Item item = GameState.getPlayer().bag[i];
                    // In map 22 zone 17, bag items accepted by TradeUtil.canSellItem or
                    // TradeUtil.isFreeItem are sold, one each.
                    if (TradeUtil.canSellItem(item) || TradeUtil.isFreeItem(item))
                        ActionSender.getInstance().sellItem(item.index, 1);
                }
            } else if (this.getFirstOfferedCount() > 12 || !this.hasOfferedItemsInBox()
                    || GameClient.tradeOpen) {
                // Serving and pacing happen when the bag holds more than 12 of the first listed
                // item, the box has no listed stock left, or a trade window is open; otherwise the
                // else branch refills from the box.
                if (this.hasPending) {
                    GameState partner = null;
                    String name = this.targetName;
                    int index = 0;

                    // Linear search of visible players for targetName; partner stays null when no
                    // name matches.
                    while (true) {
                        if (index < GameClient.players.size()) {
                            GameState other;
                            if (!(other = (GameState) GameClient.players.elementAt(index)).name
                                    .equals(name)) {
                                ++index;
                                continue;
                            }

                            partner = other;
                        }

                        // An absent buyer is told the map and zone to come to, and the request is
                        // dropped.
                        if (partner == null) {
                            if (this.targetName != null)
                                TradeUtil.tell(this.targetName, "Đến "
                                        + MapInfo.mapNames[MapInfo.mapId] + " khu "
                                        + MapInfo.zoneId
                                        + " để giao dịch nào bạn ơi!!");
                            this.hasPending = false;
                            return;
                        }
                        break;
                    }

                    // Names in the DsPK.checkig list get tradeXu; others get executeTrade only
                    // while checkxu holds, and a failed check with stock listed disconnects.
                    if (DsPK.checkig(this.targetName)
                            && !this.targetName.equals("")) {
                        this.tradeXu(partner);
                        this.hasPending = false;
                    } else {
                        if (!this.skipXuCheck && this.checkxu())
                            this.executeTrade(partner);
                        else if (TradeList.entries.size() > 0)
                            this.diss();

                        vth1.Sleep(500L);
                        this.hasPending = false;
                    }
                } else if (GameState.getPlayer().x >= this.startX
                        && GameState.getPlayer().x <= this.startX + 10
                        && GameState.getPlayer().y == this.startY) {
                    // Pacing runs only with a non-empty sale text, and only while the character is
                    // on row startY within ten units right of startX; elsewhere the else branch
                    // walks back and restarts the cycle.
                    if (!TradeList.getSaleInfo().equals("")) {
                        // Seconds since startTime, capped at 22 so any later value reaches a reset
                        // case.
                        int seconds = (int) Math.min((System.currentTimeMillis() - this.startTime) / 1000L, 22L);
                        // pace back and forth beside the start point
                        switch (seconds) {
                            // Second 5 moves to startX + 5, 10 to startX + 10, 15 back to startX +
                            // 5, and 20 to startX; toggled alternates so each move is sent once.
                            // Seconds 21 and 22 restart the cycle.
                            case 5:
                                if (!this.toggled) {
                                    GameState.getPlayer().moveTo(this.startX + 5, this.startY);
                                    this.toggled = true;
                                }
                                break;
                            case 10:
                                if (this.toggled) {
                                    GameState.getPlayer().moveTo(this.startX + 10, this.startY);
                                    this.toggled = false;
                                }
                                break;
                            case 15:
                                if (!this.toggled) {
                                    GameState.getPlayer().moveTo(this.startX + 5, this.startY);
                                    this.toggled = true;
                                }
                                break;
                            case 20:
                                if (this.toggled) {
                                    GameState.getPlayer().moveTo(this.startX + 0, this.startY);
                                    this.toggled = false;
                                }
                                break;
                            case 21:
                                this.toggled = false;
                                this.startTime = System.currentTimeMillis();
                                break;
                            case 22:
                                this.toggled = false;
                                this.startTime = System.currentTimeMillis();
                                break;
                            default:
                        }
                    }
                } else {
                    // Off the pacing strip: walk back to the anchor and restart the timer.
                    GameState.getPlayer().moveTo(this.startX, this.startY);
                    this.toggled = false;
                    this.startTime = System.currentTimeMillis();
                    vth1.Sleep(1000L);
                }
            } else {
                // Refill: menuAction(5, 0, 0) is sent, then each box item whose template is listed
                // is taken while free bag slots remain, counting down a local copy of the free
                // slot count.
                GameClient.getInstance().menuAction(5, 0, 0);

                for (int i = 0; i < TradeList.entries.size(); ++i) {
                    TradeItem item = (TradeItem) TradeList.entries.elementAt(i);
                    int freeSlots = GameState.getPlayer().getFreeSlots();
                    int slot = 0;

                    for (; slot < GameState.getPlayer().box.length; ++slot) {
                        Item stored;
                        if ((stored = GameState.getPlayer().box[slot]) != null
                                && stored.template.id == item.template.id && freeSlots > 0) {
                            ActionSender.getInstance().takeFromBox(stored.index);
                            --freeSlots;
                        }
                    }
                }

                vth1.Sleep(250L);
            }
        } else {
            // Outside the target map or zone, travel there, passing -1 for the last two arguments.
            this.goTo(this.targetMap, this.targetZone, -1, -1);
        }
    }

    /**
     * Reports xu earned since entering the map and the total that selling all stock would bring,
     * both relative to xucotrc. With xucotrc 100000, xuaa 160000 and current xu 130000, earned is
     * 30000 and possible 60000.
     */
    public final String toString() {
        int possible = xuaa - xucotrc;
        int earned = GameState.getPlayer().xu - xucotrc;
        return "Bán đc " + earned + " có thể đc " + possible + "xu";
    }

    public AutoTrade() {
    }

    /**
     * Resets every static field to null, zero or false; with alo false, executeTrade no longer
     * collects an item order.
     */
    public static void clears() {
        str = null;
        vtha = null;
        alo = false;
        xucotrc = 0;
        xuaa = 0;
        cancelled = false;
    }

    static {
        // Registration runs before cinitclone sets the static defaults.
        Static.regClass(15);
        cinitclone();
    }
}
