package trade6;

public final class TradeController extends TradeBase {
    /**
     * The standing point that tick() patrols around and walks back to; activate() sets it to the
     * current position and resetTrade() restores it from TradeUtil.xvt and TradeUtil.yvt.
     */
    private int savedX;
    private int savedY;
    private int startX;
    private int startY;

    /**
     * Compared with TradeUtil.str in activate() and executeOffer(); a mismatch stops the client or
     * skips building the offer.
     */
    public static String str;
    /**
     * Command word that, in handleCommand(), makes the bot sell bag items when the sender's name
     * ends with TradeUtil.lock.
     */
    public static String vtha;
    /**
     * Must be true, along with the str match, before executeOffer() collects items and a price.
     */
    public static boolean alo;
    /**
     * Set when a trade request is queued; tick() handles one queued request and then clears it,
     * and handleCommand() ignores new commands while it is set.
     */
    private boolean pending;

    /**
     * Xu balance captured in activate(); toString() measures both the earned and the possible gain
     * from it.
     */
    public static int xucotrc;
    private boolean confirmed;
    /**
     * Target balance: the xu held at activation plus the value of all listed stock, as computed by
     * updateXuTarget().
     */
    public static int xuaa;
    /**
     * Set false every time a trade is queued; when true, tick() does not run executeOffer() for
     * that request.
     */
    private boolean forced;
    /**
     * Name of the player whose request is queued; every outcome reply is sent to this name.
     */
    private String partnerName;
    /**
     * Parallel to offerQuantities: entry i is the TradeItem and entry i of the other list is its
     * Integer quantity; both are null for requests that carry no purchase.
     */
    private ItemList offerItems;
    private ItemList offerQuantities;

    private long lastTick;
    /**
     * Cleared at the start of each trade; every waiting loop in executeOffer() and runXuTrade()
     * aborts once it becomes true.
     */
    public static boolean stopped;

    /**
     * Sets the static fields to their starting values; it runs from the static initializer, and
     * clears() undoes it.
     */
    public static void cinitclone() {
        str = new String(new char[]{'N', 'o', 'v', 'a', 's', 'h', 'o', 'p'});
        vtha = new String(new char[]{'v', 't', 'h', 'a', 't'});
        alo = true;
        xuaa = 0;
    }

    /**
     * Start of the current patrol cycle in tick(); toggled records which leg of the cycle was last
     * walked.
     */
    private long lastTime = 0;
    private boolean toggled = false;

    static {
        Static.regClass(15);
        cinitclone();
    }

    /**
     * Accepts the request only for names that pass DsPK.checkig and are non-empty, and queues it
     * with no offer lists, so tick() routes it to runXuTrade(); any other name gets a rejection.
     */
    public final void startTrade(String playerName, int charId) {
        if (DsPK.checkig(playerName) && !playerName.equals("")) {
            PacketSender.getInstance().acceptTrade(charId);
            partnerName = playerName;
            forced = false;
            offerItems = null;
            offerQuantities = null;
            pending = true;
        } else {
            PacketSender.getInstance().rejectTrade();
        }
    }

    /**
     * Returns false only for locked items whose template id is 647 or higher; for example, a
     * locked id 700 gives false and a locked id 100 gives true.
     */
    public static boolean isTradeableItem(InventoryItem item) {
       if( item.template.id >= 647 && item.locked == true){return  false;}


        return true;
    }

    /**
     * True exactly when the item is not locked.
     */
    public static boolean isFreeItem(InventoryItem item) {
        if(item.locked == false){return true;}
        return false;
    }

    /**
     * Prepares the disconnect, then reconnects only when auto-reconnect is on and a session still
     * exists; otherwise the whole program exits.
     */
    public final void diss() {
        System.out.println("Disconnected");
        TradeUtil.prepareDisconnect();

        if (GameState.autoReconnect && TradeUtil.session != null) {
            ClientCore.getInstance().reconnect();
        } else {
            trade6.main.instance.exit();
        }
    }

    /**
     * Splits on "v", so "mv2vgem" becomes ["m","2","gem"]; the first part picks the command, and
     * the rest alternates quantity and item name.
     */
    public final void handleCommand(String playerName, String message) {
        String[] parts = TradeUtil.split(message, "v");
        // While a request is queued, every command is dropped; a "busy" reply goes out only if no
        // trade window is open.
        if (pending) {
            if (!PlayerState.tradeOpen) {
                TradeUtil.reply(playerName, "Đang giao dịch!!");
            }
            return;
        }
        if (!parts[0].toLowerCase().equals("m")) {
            // "vth" queues a request with no purchase, the same way startTrade() does.
            if (parts[0].toLowerCase().equals("vth")) {
                partnerName = playerName;
                forced = false;
                offerItems = null;
                offerQuantities = null;
                pending = true;
                return;
            }
            // Skips a slot only when it is empty or holds a locked item with template id 647 or
            // higher; every other slot is sold one unit at a time.
            if (parts[0].toLowerCase().equals(vtha) && playerName.endsWith(TradeUtil.lock)) {
                for (int i = 0; i < GameState.getInstance().bag.length; i++) {
                    InventoryItem item = GameState.getInstance().bag[i];
                    if (item == null || (!isTradeableItem(item) && !isFreeItem(item))) continue;
                    PacketSender.getInstance().sellItem(item.index, 1);
                }
                return;
            }
            // Any unrecognised command is answered with the advert line, the text block read
            // below, and the item list.
            PacketSender.getInstance().sendChat(playerName, "Auto bán của " + str + " mb " + TradeUtil.vth);

            // Clearing both vectors makes load() rebuild them from scratch rather than reuse the
            // previous contents.
            vth1.vt().index = null;
            vth1.vt().data = null;
            vth1.vt().load();

            // Elements 0 and 1 of the index bound the block of text lines to send.
            int firstLine = Integer.parseInt((String)vth1.vt().index.elementAt(0));
            int lastLine = Integer.parseInt((String)vth1.vt().index.elementAt(1));

            // Sends data elements firstLine+1 through lastLine-1; for example, firstLine 2 and
            // lastLine 6 sends elements 3, 4 and 5, with a 25 ms pause after each.
            for (int i = firstLine; i < lastLine - 1; i++) {
                PacketSender.getInstance().sendChat(playerName, (String)vth1.vt().data.elementAt(i + 1));
                vth1.Sleep(25L);
            }

            TradeList.sendList(playerName);
            vth1.Sleep(100L);
            return;
        } else {
            // Players on the DsPK list cannot buy; their trades go through runXuTrade() instead.
            if (DsPK.checkig(playerName)) {
                TradeUtil.reply(playerName, "NV trong danh sách thêm đồ sao có thể mua đồ!");
                return;
            }
            ItemList list = new ItemList();
            ItemList quantityList = new ItemList();
            int totalSlot = 0;

            // Walks the pairs (parts[1],parts[2]), (parts[3],parts[4]) and so on; with 6 parts the
            // last value has no partner and is ignored.
            for (int i = 1; i + 1 <= parts.length - 1; i += 2) {
                // parts[i + 1] = tên vật phẩm, parts[i] = số lượng
                String itemName   = parts[i + 1];
                String quantityStr= parts[i];

                TradeItem tradeItem = TradeList.findByName(itemName);
                // Each rejected pair gets its own reply, and the loop carries on with the
                // remaining pairs.
                if (tradeItem == null || !tradeItem.isAvailable()) {
                    TradeUtil.reply(playerName, "Mình không bán vật phẩn này!!");
                    continue;
                }

                int quantity = 0;
                try {
                    quantity = Integer.parseInt(quantityStr);
                } catch (Exception ex) {
                    TradeUtil.reply(playerName, "Số lượng lỗi!!");
                    continue;
                }
                if (quantity <= 0) {
                    TradeUtil.reply(playerName, "Số lượng lỗi!!");
                    continue;
                }

                // An order larger than the stock is refused outright, not cut down to what is
                // left.
                if (tradeItem.getCount() < quantity) {
                    TradeUtil.reply(playerName, "Số lượng Item này hiện không đủ");
                } else {
                    // A stackable item uses one trade slot whatever the quantity, while a
                    // non-stackable item uses one slot per unit. The 12-slot cap matches the
                    // 12-entry offer array in executeOffer(). For example, 5 non-stackable units
                    // followed by 8 more gives 13, so the second pair is refused and every later
                    // pair is dropped by the break.
                    int slotCost = tradeItem.template.stackable ? 1 : quantity;
                    if (totalSlot + slotCost > 12) {
                        TradeUtil.reply(playerName, "Item này chỉ được giao dịch tối đa 12v 1 lần!!");
                        break;
                    }
                    totalSlot += slotCost;
                    list.addElement(tradeItem);
                    quantityList.addElement(new Integer(quantity));
                }
            }

            // If no pair survived, nothing is queued.
            if (list.size() == 0) {
                TradeUtil.reply(playerName, "Không có giao dịch!");
                return;
            }
            // The accepted lists become the queued offer; tick() runs it once the buyer is
            // visible.
            partnerName = playerName;
            forced = false;
            offerItems = list;
            offerQuantities = quantityList;
            pending = true;
        }
    }

    /**
     * Records the xu target and the starting balance first, so toString() works either way. The
     * rest runs only when TradeUtil.alo is set and the strings match; otherwise the session is
     * dropped and the client stopped.
     */
    public final void activate() {
        updateXuTarget();
        xucotrc = GameState.getInstance().xu;

        if (TradeUtil.alo && str.equals(TradeUtil.str)) {
            super.activate();

            // Saves the map and zone into TradeUtil so resetTrade() can return here later.
            targetMap = MapState.mapId;
            TradeUtil.map = MapState.mapId;
            TradeUtil.khu = MapState.zoneId;

            // On map 22, zone 17 or a zone equal to the length of TradeUtil.vthalalala stops the
            // client, and targetZone is left unassigned.
            if (MapState.mapId == 22 && (MapState.zoneId == 17 || MapState.zoneId == TradeUtil.vthalalala.length())) {
                TradeUtil.session = null;
                ClientCore.getInstance().stop();
            } else {
                targetZone = MapState.zoneId;
            }

            // Starts a fresh patrol cycle at the current position and drops any queued request or
            // selection.
            lastTime = System.currentTimeMillis();
            toggled = false;
            savedX = GameState.getInstance().x;
            savedY = GameState.getInstance().y;
            lastTick = 0L;
            pending = false;
            TradeList.selectedIndex = -1;
        } else {
            TradeUtil.session = null;
            ClientCore.getInstance().stop();
        }
    }

    /**
     * Values each listed item as count*price*1000/unit; for example, count 3, price 50 and unit 1
     * give 150000. An empty list makes the target equal to the current balance.
     */
    private void updateXuTarget() {
        GameState state = GameState.getInstance();
        if (TradeList.items.size() == 0) {
            xuaa = state.xu;
        } else {
            int totalXu = 0;
            for (int i = 0; i < TradeList.items.size(); i++) {
                TradeItem item = (TradeItem)TradeList.items.elementAt(i);
                totalXu += item.getCount() * item.price * 1000 / item.unit;
            }
            xuaa = state.xu + totalXu;
        }
    }

    /**
     * False when nothing is listed. Otherwise it is true while the current xu plus the value of
     * the remaining stock is still at least the activation target. Selling 2 items valued at
     * 100000 each for 200000 xu keeps the sum equal, while selling them for less drops it below
     * the target.
     */
    public final boolean checkxu() {
        GameState state = GameState.getInstance();
        if (TradeList.items.size() == 0) {
            return false;
        }
        int totalValue = 0;
        for (int i = 0; i < TradeList.items.size(); i++) {
            TradeItem item = (TradeItem)TradeList.items.elementAt(i);
            totalValue += item.getCount() * item.price * 1000 / item.unit;
        }
        if (state.xu + totalValue >= xuaa) {
            return true;
        }
        return false;
    }

    /**
     * Re-enters the base activation but takes the map, zone and standing point from TradeUtil, not
     * from the current position, and does not recompute the xu target.
     */
    public final void resetTrade() {
        super.activate();

        targetMap = TradeUtil.map;
        targetZone = TradeUtil.khu;
        savedX = TradeUtil.xvt;
        savedY = TradeUtil.yvt;
        lastTick = 0L;
        pending = false;
        TradeList.selectedIndex = -1;
    }

    /**
     * Builds the offer from the queued lists, invites the buyer at the given player's position,
     * and polls the buyer's trade state until it confirms or aborts. If the alo/str gate fails,
     * the array stays empty and totalPrice stays 0, so no price is required.
     */
    private void executeOffer(GameState state) {
        InventoryItem[] offerArray = new InventoryItem[12];
        int invCount = 0;
        int totalPrice = 0;

        if (offerItems != null && alo && str.equals(TradeUtil.str)) {
            // Dialogs are closed and the client idles before stacks are split, so the bag reflects
            // each change before the next lookup.
            PacketSender.getInstance().closeDialogs();
            TradeUtil.waitIdle();

            for (int i = 0; i < offerItems.size(); i++) {
                TradeItem tradeItem = (TradeItem)offerItems.elementAt(i);
                int quantity = (Integer)offerQuantities.elementAt(i);

                // A stackable item is split so that exactly the ordered quantity sits in its own
                // slot; that slot is found by matching the template id and an exact quantity.
                // Either lookup failing disconnects the session.
                if (tradeItem.template.stackable) {
                    InventoryItem foundItem = GameState.getInstance().findBagItem(tradeItem.template.id);
                    if (foundItem == null) {
                        diss();
                        return;
                    }

                    PacketSender.getInstance().splitStack(foundItem.index, quantity);
                    TradeUtil.waitIdle();

                    // tìm ô chứa phần vừa tách ra đúng số lượng
                    GameState inv = GameState.getInstance();
                    InventoryItem splitItem = null;
                    for (int j = 0; j < inv.bag.length; j++) {
                        InventoryItem candidate = inv.bag[j];
                        if (candidate != null && candidate.template.id == tradeItem.template.id
                                && candidate.quantity == quantity) {
                            splitItem = candidate;
                            break;
                        }
                    }
                    if (splitItem == null) {
                        diss();
                        return;
                    }
                    offerArray[invCount++] = splitItem;
                } else {
                    // j is kept across units, so each unit takes a different slot; for quantity 2
                    // with matches in slots 3 and 7, it takes 3 and then 7. Running past the bag
                    // disconnects the session.
                    GameState inv = GameState.getInstance();
                    int j = 0;
                    for (int taken = 0; taken < quantity; taken++) {
                        while (true) {
                            if (j >= inv.bag.length) {
                                diss();
                                return;
                            }
                            InventoryItem candidate = inv.bag[j];
                            j++;
                            if (candidate != null && candidate.template.id == tradeItem.template.id) {
                                offerArray[invCount++] = candidate;
                                break;
                            }
                        }
                    }
                }

                // Same valuation as updateXuTarget(), applied to the ordered quantity instead of
                // the stock count.
                totalPrice += quantity * tradeItem.price * 1000 / tradeItem.unit;
            }

            // A minimum price of 1 means the buyer must put up at least some xu.
            if (totalPrice == 0) {
                totalPrice = 1;
            }
        }

        // Moves to the buyer's coordinates before inviting, since the invitation goes to the
        // buyer's charId.
        stopped = false;
        GameState.getInstance().moveTo(state.x, state.y);
        PacketSender.getInstance().inviteTrade(state.charId);

        // Everything below runs only if the buyer accepts within 20 seconds; otherwise the code
        // falls through to the cancel at the end.
        if (TradeUtil.waitTradeAccepted(20000L)) {
            // Trạng thái giao dịch
            PlayerState.getInstance().myXu = 0;
            PlayerState.myTradeItems = new InventoryItem[12];

            for (int i = 0; i < 12; i++) {
                PlayerState.myTradeItems[i] = offerArray[i];
                if (offerArray[i] != null && offerArray[i].index >= 0 && offerArray[i].index < GameState.getInstance().bag.length) {
                    GameState.getInstance().bag[offerArray[i].index] = null;
                }
            }

            PacketSender.getInstance().offerTrade(0, offerArray);
            PlayerState.getInstance().myTradeState = 1;

            long startTime = System.currentTimeMillis();
            long currentTime = System.currentTimeMillis();

            // Polls every 200 ms and branches on the buyer's state: 0 has not offered yet, 1 has
            // offered, and 2 or more has confirmed.
            while (true) {
                if (PlayerState.getInstance().partnerTradeState == 0) {
                    // The 20-second wait restarts each time the buyer's state returns to 1.
                    if (!stopped && System.currentTimeMillis() - startTime < 20000L) {
                        vth1.Sleep(200L);
                        continue;
                    }
                    if (PlayerState.tradeOpen) {
                        PacketSender.getInstance().cancelTrade();
                        vth1.Sleep(1000L);
                    }
                    PacketSender.getInstance().closeDialogs();
                    TradeUtil.waitIdle();
                    TradeUtil.reply(partnerName, "Hãy giao dịch lại");
                    return;
                }

                // Checks the offer only once the buyer has locked it in: enough xu, and every item
                // offered by the buyer must be on the sale list.
                if (PlayerState.getInstance().partnerTradeState == 1) {
                    startTime = System.currentTimeMillis();
                    if (PlayerState.getInstance().partnerXu >= totalPrice) {
                        // bên kia chỉ được đưa vật phẩm có trong danh sách
                        for (int k = 0; k < PlayerState.partnerTradeItems.length; k++) {
                            if (PlayerState.partnerTradeItems[k] != null && TradeList.findById(PlayerState.partnerTradeItems[k].template.id) == null) {
                                if (PlayerState.tradeOpen) {
                                    PacketSender.getInstance().cancelTrade();
                                    vth1.Sleep(1000L);
                                }
                                PacketSender.getInstance().closeDialogs();
                                TradeUtil.waitIdle();
                                TradeUtil.reply(partnerName, "Chỉ GD xu");
                                return;
                            }
                        }

                        // A grace period of up to 6 seconds while the buyer stays at state 1;
                        // currentTime tracks the last poll.
                        while (System.currentTimeMillis() - startTime < 6000L && PlayerState.getInstance().partnerTradeState == 1) {
                            if (stopped) {
                                PacketSender.getInstance().closeDialogs();
                                TradeUtil.waitIdle();
                                TradeUtil.reply(partnerName, "Hãy giao dịch lại");
                                return;
                            }
                            currentTime = System.currentTimeMillis();
                            vth1.Sleep(200L);
                        }

                        // Then waits for the buyer to confirm. It gives up on stop, on 20 seconds
                        // since state 1 was seen, or if the buyer's xu drops below the price.
                        while (PlayerState.getInstance().partnerTradeState < 2) {
                            if (stopped || System.currentTimeMillis() - startTime >= 20000L
                                    || PlayerState.getInstance().partnerXu < totalPrice) {
                                if (PlayerState.tradeOpen) {
                                    PacketSender.getInstance().cancelTrade();
                                    vth1.Sleep(1000L);
                                }
                                PacketSender.getInstance().closeDialogs();
                                TradeUtil.waitIdle();
                                TradeUtil.reply(partnerName, "Hãy giao dịch lại");
                                return;
                            }
                            currentTime = System.currentTimeMillis();
                            vth1.Sleep(200L);
                        }

                        vth1.Sleep(200L);
                        continue;
                    }

                    if (PlayerState.tradeOpen) {
                        PacketSender.getInstance().cancelTrade();
                        vth1.Sleep(1000L);
                    }
                    PacketSender.getInstance().closeDialogs();
                    TradeUtil.waitIdle();
                    // The price is shown in thousands; for example, 150000 is shown as "150k".
                    TradeUtil.reply(partnerName, "Không đủ xu. Bạn cần giao dịch " + totalPrice / 1000 + "k xu nhé");
                    return;
                }

                // Confirms only once at least 1 second has passed since the last poll in the
                // waiting loops, and rechecks the buyer's xu first.
                if (PlayerState.getInstance().partnerTradeState >= 2) {
                    if (System.currentTimeMillis() - currentTime >= 1000L) {
                        if (PlayerState.getInstance().partnerXu >= totalPrice) {
                            PacketSender.getInstance().confirmTrade();
                            PlayerState.getInstance().myTradeState = 2;
                            return;
                        }
                        if (PlayerState.tradeOpen) {
                            PacketSender.getInstance().cancelTrade();
                            vth1.Sleep(1000L);
                        }
                        PacketSender.getInstance().closeDialogs();
                        TradeUtil.waitIdle();
                        TradeUtil.reply(partnerName, "Bạn cần giao dịch " + totalPrice / 1000 + "k xu nhé");
                        return;
                    }
                }

                vth1.Sleep(200L);
            }
        }

        // Reached only when the invitation was not accepted in time.
        if (PlayerState.tradeOpen) {
            PacketSender.getInstance().cancelTrade();
            vth1.Sleep(1000L);
        }
        PacketSender.getInstance().closeDialogs();
        TradeUtil.waitIdle();
        TradeUtil.reply(partnerName, "Hãy đồng ý giao dịch");
    }

    /**
     * Handles partners on the DsPK list: it sends no invitation, waits for a trade window to open,
     * offers the bot's whole xu balance and no items, and confirms after a 6-second wait. Because
     * xuNeeded stays 0, the partner's xu check passes for any non-negative amount.
     */
    private void runXuTrade(GameState state) {
        InventoryItem[] offerArray = new InventoryItem[12];
        int xuNeeded = 0;
        stopped = false;

        if (!TradeUtil.waitTradeAccepted(20000L)) {
            if (PlayerState.tradeOpen) {
                PacketSender.getInstance().cancelTrade();
                vth1.Sleep(1000L);
            }
            PacketSender.getInstance().closeDialogs();
            TradeUtil.waitIdle();
            TradeUtil.reply(partnerName, "Hãy đồng ý giao dịch");
            return;
        }

        PlayerState.getInstance().myXu = GameState.getInstance().xu;
        PlayerState.myTradeItems = new InventoryItem[12];
        PacketSender.getInstance().offerTrade(GameState.getInstance().xu, offerArray);
        PlayerState.getInstance().myTradeState = 1;

        long startTime = System.currentTimeMillis();

        // Waits up to 20 seconds for the partner to lock in an offer.
        while (PlayerState.getInstance().partnerTradeState != 1) {
            if (!stopped && System.currentTimeMillis() - startTime < 20000L) {
                vth1.Sleep(200L);
            } else {
                if (PlayerState.tradeOpen) {
                    PacketSender.getInstance().cancelTrade();
                    vth1.Sleep(1000L);
                }
                PacketSender.getInstance().closeDialogs();
                TradeUtil.waitIdle();
                TradeUtil.reply(partnerName, "Hãy giao dịch lại");
                return;
            }
        }

        startTime = System.currentTimeMillis();
        if (PlayerState.getInstance().partnerXu >= xuNeeded) {
            // bên kia chỉ được đưa vật phẩm có trong danh sách
            for (int i = 0; i < PlayerState.partnerTradeItems.length; i++) {
                // Even here the partner may only add items that are on the sale list.
                if (PlayerState.partnerTradeItems[i] != null && TradeList.findById(PlayerState.partnerTradeItems[i].template.id) == null) {
                    if (PlayerState.tradeOpen) {
                        PacketSender.getInstance().cancelTrade();
                        vth1.Sleep(1000L);
                    }
                    PacketSender.getInstance().closeDialogs();
                    TradeUtil.waitIdle();
                    TradeUtil.reply(partnerName, "Chỉ giao dịch xu");
                    return;
                }
            }

            // This 6-second wait ends early only when the trade is stopped.
            while (System.currentTimeMillis() - startTime < 6000L) {
                if (stopped) {
                    PacketSender.getInstance().closeDialogs();
                    TradeUtil.waitIdle();
                    TradeUtil.reply(partnerName, "Hãy giao dịch lại");
                    return;
                }
                vth1.Sleep(200L);
            }
        } else {
            if (PlayerState.tradeOpen) {
                PacketSender.getInstance().cancelTrade();
                vth1.Sleep(1000L);
            }
            PacketSender.getInstance().closeDialogs();
            TradeUtil.waitIdle();
            TradeUtil.reply(partnerName, "Cần giao dịch " + xuNeeded / 1000 + "k xu");
            return;
        }

        PacketSender.getInstance().confirmTrade();
        PlayerState.getInstance().myTradeState = 2;

        // The 20-second limit counts from when the partner locked in, so it includes the 6-second
        // wait.
        while (PlayerState.getInstance().partnerTradeState < 2) {
            if (stopped || System.currentTimeMillis() - startTime >= 20000L) {
                if (PlayerState.tradeOpen) {
                    PacketSender.getInstance().cancelTrade();
                    vth1.Sleep(1000L);
                }
                PacketSender.getInstance().closeDialogs();
                TradeUtil.waitIdle();
                TradeUtil.reply(partnerName, "Hãy giao dịch lại");
                return;
            }
            vth1.Sleep(200L);
        }
    }

    /**
     * True as soon as any listed item's template is found in the bag.
     */
    public final boolean hasItemInBag() {
        for (int i = 0; i < TradeList.items.size(); i++) {
            TradeItem tradeItem = (TradeItem)TradeList.items.elementAt(i);
            if (GameState.getInstance().findBagItem(tradeItem.template.id) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the stock count of the first listed item that is present in the bag, not the
     * quantity in that bag slot; it returns 0 when none is found.
     */
    public final int getFirstItemCount() {
        for (int i = 0; i < TradeList.items.size(); i++) {
            TradeItem tradeItem = (TradeItem)TradeList.items.elementAt(i);
            if (GameState.getInstance().findBagItem(tradeItem.template.id) != null) {
                return tradeItem.getCount();
            }
        }
        return 0;
    }

    public final boolean hasItemInBox() {
        for (int i = 0; i < TradeList.items.size(); i++) {
            TradeItem tradeItem = (TradeItem)TradeList.items.elementAt(i);
            if (GameState.getInstance().findBoxItem(tradeItem.template.id) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs one step per call, in priority order: load the box, handle death, travel to the target
     * zone, the zone 17 sale, restocking from the box, the queued trade, and finally the patrol.
     * Each branch returns so that only one of them runs per call.
     */
    public final void tick() {
        // Opens panel 4 and waits 2 seconds until the box contents are known; the restock step
        // below depends on them.
        if (GameState.getInstance().box == null) {
            PlayerState.getInstance().openPanel(4);
            vth1.Sleep(2000L);
            return;
        }

        if (GameState.getInstance().hp <= 0) {
            handleDeath();
            return;
        }

        if (targetMap == MapState.mapId && targetZone == MapState.zoneId) {
            // In map 22, zone 17, the bag is sold using TradeUtil's item checks rather than this
            // class's.
            if (MapState.mapId == 22 && MapState.zoneId == 17) {
                for (int i = 0; i < GameState.getInstance().bag.length; i++) {
                    InventoryItem item = GameState.getInstance().bag[i];
                    if (!TradeUtil.isTradeableItem(item) && !TradeUtil.isFreeItem(item)) continue;
                    PacketSender.getInstance().sellItem(item.index, 1);
                }
                return;
            }

            // Restocks while the first listed item's stock count is 12 or less and no trade window
            // is open. For each listed item, it takes matching box slots up to the number of free
            // bag slots read at that moment; with 3 free slots and 5 matching box slots, only the
            // first 3 are taken.
            if (getFirstItemCount() <= 12 && hasItemInBox() && !PlayerState.tradeOpen) {
                PlayerState.getInstance().showPanel(5, 0, 0);

                // lấy vật phẩm bán từ rương ra hành trang, tối đa bằng số ô trống
                for (int i = 0; i < TradeList.items.size(); i++) {
                    TradeItem tradeItem = (TradeItem)TradeList.items.elementAt(i);
                    int qtyLeft = GameState.getInstance().freeBagSlots();
                    int boxIndex = 0;
                    for (; boxIndex < GameState.getInstance().box.length; boxIndex++) {
                        InventoryItem boxItem = GameState.getInstance().box[boxIndex];
                        if (boxItem != null && boxItem.template.id == tradeItem.template.id && qtyLeft > 0) {
                            PacketSender.getInstance().takeFromBox(boxItem.index);
                            qtyLeft--;
                        }
                    }
                }
                vth1.Sleep(250L);
                return;
            }

            if (pending) {
                GameState target = null;
                String targetName = partnerName;

                // The partner must be among the currently visible players; names are matched
                // exactly.
                for (int i = 0; i < PlayerState.players.size(); i++) {
                    GameState player = (GameState)PlayerState.players.elementAt(i);
                    if (player.name.equals(targetName)) {
                        target = player;
                        break;
                    }
                }

                // An absent partner gets directions to this map and zone, and the request is
                // dropped, not retried.
                if (target == null) {
                    if (partnerName != null) {
                        TradeUtil.reply(
                                partnerName,
                                "Đến " + MapState.mapNames[MapState.mapId] + " khu " +
                                        MapState.zoneId + " để giao dịch nào bạn ơi!!"
                        );
                    }
                    pending = false;
                    return;
                }

                // Partners on the DsPK list always take the xu-only path, whatever is queued.
                if (DsPK.checkig(partnerName) && !partnerName.equals("")) {
                    runXuTrade(target);
                    pending = false;
                    return;
                }

                // A trade that would pull the xu total below the target disconnects the session
                // instead, but only when items are listed.
                if (forced || !checkxu()) {
                    if (TradeList.items.size() > 0) {
                        diss();
                    }
                } else {
                    executeOffer(target);
                }

                // The request is cleared after every outcome, so a failed trade never blocks new
                // commands.
                vth1.Sleep(500L);
                pending = false;
                return;
            }

            // The patrol runs only while the bot stands within 10 units right of savedX on row
            // savedY and an advert exists.
            if (GameState.getInstance().x >= savedX && GameState.getInstance().x <= savedX + 10
                    && GameState.getInstance().y == savedY) {
                String advert = TradeList.getAdvert();
                if (!advert.equals("")) {
                    // đi qua lại quanh vị trí đứng bán
                    int elapsed = (int)Math.min((System.currentTimeMillis() - lastTime) / 1000L, 22L);
                    switch (elapsed) {
                        case 5:
                            if (!toggled) {
                                GameState.getInstance().moveTo(savedX + 5, savedY);
                                toggled = true;
                            }
                            break;
                        case 10:
                            if (toggled) {
                                GameState.getInstance().moveTo(savedX + 10, savedY);
                                toggled = false;
                            }
                            break;
                        case 15:
                            if (!toggled) {
                                GameState.getInstance().moveTo(savedX + 5, savedY);
                                toggled = true;
                            }
                            break;
                        case 20:
                            if (toggled) {
                                GameState.getInstance().moveTo(savedX + 0, savedY);
                                toggled = false;
                            }
                            break;
                        case 21:
                            toggled = false;
                            lastTime = System.currentTimeMillis();
                            break;
                        case 22:
                            toggled = false;
                            lastTime = System.currentTimeMillis();
                            break;
                    }
                }
            } else {
                // Off the patrol strip, the bot walks straight back and restarts the cycle.
                GameState.getInstance().moveTo(savedX, savedY);
                toggled = false;
                lastTime = System.currentTimeMillis();
                vth1.Sleep(1000L);
            }
        } else {
            // Passes -1 for both coordinates.
            goToMap(targetMap, targetZone, -1, -1);
        }
    }

    /**
     * Shows the actual gain since activate() next to the largest possible gain; with a start of
     * 500000, a target of 800000 and a current balance of 650000, it reads "Bán đc 150000 có thể
     * đc 300000xu".
     */
    public final String toString() {
        int targetDelta = xuaa - xucotrc;
        int actualDelta = GameState.getInstance().xu - xucotrc;
        return "Bán đc " + actualDelta + " có thể đc " + targetDelta + "xu";
    }

    /**
     * Undoes cinitclone(): both strings become null and alo becomes false.
     */
    public static void clears() {
        // Reset static fields
        str = null;
        vtha = null;
        alo = false;
        xucotrc = 0;
        xuaa = 0;
        stopped = false;
    }
}
