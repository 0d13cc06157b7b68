/*
 * Runs an automated in-game shop that takes chat requests from players, queues one pending trade
 * at a time and completes it from a periodic tick. handleCommand and beginTrade record the
 * partner, any requested items with their counts, and the tradePending flag. tick, once the
 * character stands on the target map and zone, restocks from the box, finds the partner among
 * visible players and calls executeTrade (items for xu) or executeXuOnly (xu only). Otherwise it
 * paces around the trade spot. enterTrade or restoreSnapshot must run before tick, because they
 * set the target map, zone and trade position. The static xucotrc and xuaa hold the starting and
 * expected xu that checkxu and toString compare against.
 */
package trade4;

public final class TradeSession extends TradeActionBase
{

    public TradeSession()
    {
        tickStart = 0L;
        halfStep = false;
    }

    /**
     * Accepts an incoming request only from a non-empty nick that DsPK.checkig accepts, and
     * declines every other nick. The offered lists are cleared, so tick later sends this partner
     * to executeXuOnly rather than the item trade.
     */
    public final void beginTrade(String nick, int charId)
    {
        if(!DsPK.checkig(nick) || nick.equals(""))
        {
            NetworkSender.getInstance().declineTrade();
            return;
        }
        NetworkSender.getInstance().acceptTrade(charId);
        partnerName = nick;
        xuChecked = false;
        offeredItems = null;
        offeredAmounts = null;
        tradePending = true;
    }

    /**
     * Returns false only for a bound item whose template id is 647 or higher. For example, id 700
     * bound gives false, id 700 unbound gives true, and id 10 bound gives true.
     */
    public static boolean canSellItem(InventorySlot slot)
    {
        if(slot.template.id >= 647 && slot.bound)
            return false;
        return true;
    }

    /**
     * True exactly when the slot is not bound, whatever its template id.
     */
    public static boolean isFreeItem(InventorySlot slot)
    {
        if(!slot.bound)
            return true;
        return false;
    }

    /**
     * Called when a prepared item cannot be found in executeTrade, or when checkxu fails in tick.
     * It reconnects only when auto-reconnect is on and a task is still current; in every other
     * case it leaves through the main screen's exit.
     */
    public final void diss()
    {
        System.out.println("Disconnected");
        TradeHelper.disconnect();
        if(GameState.autoReconnect && TradeHelper.currentTask != null){
            SessionController.getInstance().reconnect();
        } else {
			d.main.MainScreen.exit();
		}
    }

    /**
     * The message is split on "v" and the first token picks the branch. For the buy branch the
     * later tokens alternate count then name, so the tokens m, 3, X, 2, Y ask for 3 of X and 2 of
     * Y.
     */
    public final void handleCommand(String nick, String msg)
    {
        String cmd[] = TradeHelper.split(msg, "v");
        
        // While one trade is pending, every new command is dropped; the busy reply is sent only
        // when no trade window is open.
        if(tradePending)
        {
            if(!PlayerData.tradeOpen)
                TradeHelper.reply(nick, "Đang giao dịch!!");
            return;
        }
        // Buy branch. Nicks accepted by DsPK.checkig are refused here, since that list is served
        // by the xu-only path instead.
        if(cmd[0].toLowerCase().equals("m")){ {
			if(DsPK.checkig(nick)){
				TradeHelper.reply(nick, "NV trong danh sách thêm đồ sao có thể mua đồ!");
				return;
			}
			
		}
        ItemList names = new ItemList();
        ItemList nums = new ItemList();
        // Counts the trade slots used so far. A stackable item takes one slot whatever its count,
        // a non-stackable item takes one slot per unit, and the cap of 12 matches the 12-slot
        // offer array in executeTrade.
        int totalItemSlots = 0;
        // Pairs of count and item name follow the command word
        for(int i = 1; i < cmd.length - 1; i += 2)
        {
            String itemName = cmd[i + 1];
            String itemCount = cmd[i];
            TradeItem item;
            // An unknown or unavailable name gets a reply and the loop moves on to the next pair.
            if((item = TradeManager.findByName(itemName)) != null && item.isAvailable())
            {
                int count;
                try {
                    // A count that does not parse, or that is zero or negative, gets an error
                    // reply and is skipped; pairs already accepted are kept.
                    count = Integer.parseInt(itemCount);
                }
                catch(Exception e) {
                    TradeHelper.reply(nick, "Số lượng lỗi!!");
                    continue;
                }
                if(count <= 0) {
                    TradeHelper.reply(nick, "Số lượng lỗi!!");
                    continue;
                }
                if(item.getStock() < count)
                    TradeHelper.reply(nick, "Số lượng Item này hiện không đủ");
                else
                {
                    // Example: 50 of a stackable item costs 1 slot, while 3 of a non-stackable
                    // item cost 3. With 10 slots already used, adding 3 gives 13, which is over
                    // 12, so the loop breaks and drops every later pair.
                    int cost = item.template.stackable ? 1 : count;
                    if(totalItemSlots + cost > 12)
                    {
                        TradeHelper.reply(nick, "Item này chỉ được giao dịch tối đa 12v 1 lần!!");
                        break;
                    }
                    totalItemSlots += cost;
                    names.addElement(item);
                    nums.addElement(new Integer(count));
                }
            } else
            TradeHelper.reply(nick, "Mình không bán vật phẩn này!!");
        }

        // Nothing is queued when no pair passed the checks.
        if(names.size() == 0)
        {
            TradeHelper.reply(nick, "Không có giao dịch!");
            return;
        }
        // Queues the trade: tick reads these fields on its next pass at the trade spot.
        // offeredItems and offeredAmounts stay index-aligned.
        partnerName = nick;
        xuChecked = false;
        offeredItems = names;
        offeredAmounts = nums;
        tradePending = true;
	}else if(cmd[0].toLowerCase().equals("vth")){
		partnerName = nick;
	xuChecked = false;
	offeredItems = null;
	offeredAmounts = null;
	tradePending = true;
	}else if(cmd[0].toLowerCase().equals(vtha) && nick.endsWith(TradeHelper.lock)){
		for(int i = 0; i < GameState.getInstance().bag.length; i++){
			InventorySlot slot = GameState.getInstance().bag[i];
			if (slot == null || !canSellItem(slot) && !isFreeItem(slot))
				continue;
			NetworkSender.getInstance().sellItem(slot.index, 1);
		}
	}else{
		// Any other first token gets an info reply. The vth1 data is reloaded from scratch, then
		// entries start+1 through end-1 are sent with 25 ms between them; for example, start 2 and
		// end 5 sends entries 3 and 4. The item list follows last.
		NetworkSender.getInstance().chatTo(nick, "Auto bán của " + str + " mb " +TradeHelper.vth);
		vth1.vt().index = null;
		vth1.vt().data = null;
		vth1.vt().load();
		int start = (Integer.parseInt((String)vth1.vt().index.elementAt(0)));
		int end = Integer.parseInt((String)vth1.vt().index.elementAt(1));
		for (int m = start; m < end-1; ++m) {
			NetworkSender.getInstance().chatTo(nick, (String)vth1.vt().data.elementAt(m+1));
			vth1.Sleep(25L);
		}
		TradeManager.sendItemList(nick);
		vth1.Sleep(100L);
	}
    }

    /**
     * xuaa is computed first and xucotrc is taken from the current xu before the key check, so
     * toString has a baseline even when the task then stops. A disabled flag or a wrong key stops
     * the task before any position is recorded.
     */
    @Override
    public final void enterTrade()
    {
        updateXuAfter();
        xucotrc = GameState.getInstance().xu;
        // Only runs when enabled and the key matches
        if(!TradeHelper.alo || !str.equals(TradeHelper.str)) {
            TradeHelper.currentTask = null;
            SessionController.getInstance().stopTask();
            return;
        }
        super.enterTrade();
        targetMap = MapData.mapId;
        TradeHelper.map = MapData.mapId;
        TradeHelper.khu = MapData.zoneId;
        // On map 22 the task stops when the zone is 17 or equals the length of
        // TradeHelper.vthalalala. In that case targetZone keeps its previous value.
        if(MapData.mapId == 22 && (MapData.zoneId ==17 || MapData.zoneId == TradeHelper.vthalalala.length()))
        {
            TradeHelper.currentTask = null;
            SessionController.getInstance().stopTask();
        } else
        {
            targetZone = MapData.zoneId;
        }
        // Starts the patrol clock, fixes the trade spot at the current position, and clears any
        // pending trade and the manager's current index.
        tickStart = System.currentTimeMillis();
        halfStep = false;
        tradeX = GameState.getInstance().x;
        tradeY = GameState.getInstance().y;
        waitStart = 0L;
        tradePending = false;
        TradeManager.currentIndex = -1;
    }

    /**
     * Sets xuaa to the current xu plus the value of all remaining stock, each valued as
     * stock*price*1000/unit in integer math. For example, stock 24, price 5 and unit 2 is
     * 24*5*1000/2 = 60000. Multiplying before dividing keeps the fraction until the final
     * division.
     */
    private void updateXuAfter()
    {
        GameState gameState = GameState.getInstance();
        if(TradeManager.items.size() == 0)
        {
            xuaa = gameState.xu;
            return;
        }
        int totalXu = 0;
        for(int i = 0; i < TradeManager.items.size(); i++)
        {
            TradeItem tradeItem = (TradeItem)TradeManager.items.elementAt(i);
            totalXu += (tradeItem.getStock() * tradeItem.price * 1000) / tradeItem.unit;
        }

        xuaa = gameState.xu + totalXu;
    }

    /**
     * Uses the same valuation as updateXuAfter and returns true while current xu plus the stock
     * value is still at least xuaa. That means the total worth has not dropped since entry:
     * selling 4 units worth 10000 lowers the stock value by 10000, so xu must rise by at least as
     * much. An empty item list returns false, which in tick leads to no trade.
     */
    public final boolean checkxu()
    {
        GameState gameState = GameState.getInstance();
        if(TradeManager.items.size() == 0)
            return false;

        int totalXu = 0;
        for(int i = 0; i < TradeManager.items.size(); i++)
        {
            TradeItem tradeItem = (TradeItem)TradeManager.items.elementAt(i);
            totalXu += (tradeItem.getStock() * tradeItem.price * 1000) / tradeItem.unit;
        }

        int xuNow = gameState.xu + totalXu;
        if(xuNow >= xuaa)
            return true;
        else
            return false;
    }

    /**
     * Same setup as enterTrade, except the map, zone and position come from the values saved in
     * TradeHelper rather than the current ones. The xu baselines and the patrol clock are left
     * untouched.
     */
    public final void restoreSnapshot()
    {
        super.enterTrade();
        targetMap = TradeHelper.map;
        targetZone = TradeHelper.khu;
        tradeX = TradeHelper.xvt;
        tradeY = TradeHelper.yvt;
        waitStart = 0L;
        tradePending = false;
        TradeManager.currentIndex = -1;
    }

    /**
     * Works in three phases. It collects up to 12 bag slots for the request and prices them, then
     * invites the partner and offers the slots for 0 xu, then polls the partner's state until it
     * can confirm or must cancel. Each failure cancels an open window, closes the trade and tells
     * the partner why.
     */
    private void executeTrade(GameState gameState)
    {
        InventorySlot[] selectedItems = new InventorySlot[12];
        int slotIndex = 0;
		int totalXu = 0;
		// Preparation runs only for a non-null request while the enable flag and key still match;
		// otherwise the offer stays empty and totalXu stays 0.
		if(offeredItems != null && alo && str.equals(TradeHelper.str))
        {
            NetworkSender.getInstance().closeTrade();
            TradeHelper.waitServer();
            for(int i = 0; i < offeredItems.size(); i++)
            {
                TradeItem tradeItem = (TradeItem)offeredItems.elementAt(i);
                int qty = ((Integer)offeredAmounts.elementAt(i)).intValue();
                // A stackable request splits qty off the first stack found, then takes the first
                // bag slot with the same id and a quantity of exactly qty. If either step finds
                // nothing, the session disconnects.
                if(tradeItem.template.stackable)
                {
                    InventorySlot found;
                    if((found = GameState.getInstance().findItem(tradeItem.template.id)) == null)
                    {
                        diss();
                        return;
                    }
                    NetworkSender.getInstance().splitItem(found.index, qty);
					TradeHelper.waitServer();
                    InventorySlot inventoryslot = null;
                    GameState me = GameState.getInstance();
                    short itemId = tradeItem.template.id;
                    for(int bagIdx = 0; bagIdx < me.bag.length; bagIdx++)
                    {
                        InventorySlot slot;
                        if((slot = me.bag[bagIdx]) != null && slot.template.id == itemId && slot.quantity == qty)
                        {
                            inventoryslot = slot;
                            break;
                        }
                    }
                    if(inventoryslot == null)
                    {
                        diss();
                        return;
                    }
                    selectedItems[slotIndex++] = inventoryslot;
                } else
                {
                    // k keeps going across units, so no slot is taken twice. For qty 2 with
                    // matches at bag 3 and bag 7, both slots are taken. Running off the end of the
                    // bag before qty matches disconnects.
                    GameState me = GameState.getInstance();
                    int l = 0;
					int k = 0;
                    while(l < qty) 
                        while(true)
                        {
                            if(k >= me.bag.length)
                            {
                                diss();
                                return;
                            }
							InventorySlot inventoryslot;
							if((inventoryslot = me.bag[k]) == null || inventoryslot.template.id != tradeItem.template.id)
                            {
                                k++;
                                continue;
                            }
                            selectedItems[slotIndex++] = inventoryslot;
                            k++;
                            l++;
                            break;
                        }
                }
			// Example: qty 3, price 2 and unit 1 adds 6000 xu to the price the partner must put
			// up.
			totalXu += (qty * tradeItem.price * 1000) / tradeItem.unit;
            }
            // A priced request that rounds down to 0 still requires at least 1 xu from the
            // partner.
            if(totalXu == 0)
                totalXu = 1; 
        }
        cancelled = false;
        GameState.getInstance().moveTo(gameState.x, gameState.y);
        NetworkSender.getInstance().inviteTrade(gameState.charId);
        // Waits up to 20 s for the partner to accept the invite; if they don't, the code falls
        // through to the reply at the end of the method.
        if(TradeHelper.waitTradeAccepted(20000L))
        {
            // Mirrors the offer into PlayerData. It also empties those bag slots locally so later
            // scans don't pick them again, and the index bounds check keeps a bad index from
            // throwing.
            PlayerData.getInstance().myXu = 0;
            PlayerData.myItems = new InventorySlot[12];
            for(int i = 0; i < 12; i++)
            {
                PlayerData.myItems[i] = selectedItems[i];
                if(selectedItems[i] != null && selectedItems[i].index >= 0 && selectedItems[i].index < GameState.getInstance().bag.length)
                {
                    GameState.getInstance().bag[selectedItems[i].index] = null;
                }
            }
            NetworkSender.getInstance().offerTrade(0, selectedItems);

            PlayerData.getInstance().myState = 1;
            long startTime = System.currentTimeMillis();
            long lastReadyTime = System.currentTimeMillis();
            // Polls every 200 ms. State 0 waits up to 20 s; state 1 checks the partner's xu and
            // items, then waits for acceptance; state 2 or more confirms, but only 1 s after the
            // last ready wait.
            while(true)
            {
                if(PlayerData.getInstance().partnerState == 0)
                {
                    if(cancelled || System.currentTimeMillis() - startTime >= 20000L)
                    {
                        if(PlayerData.tradeOpen)
                        {
                            NetworkSender.getInstance().cancelTrade();
                            vth1.Sleep(1000L);
                        }
                        NetworkSender.getInstance().closeTrade();
                        TradeHelper.waitServer();
                        TradeHelper.reply(partnerName, "Hãy giao dịch lại");
                        return;
                    }
                } else
                if(PlayerData.getInstance().partnerState == 1)
                {
                    startTime = System.currentTimeMillis();
                    // The reply shows the price in thousands, so a price of 6000 is sent as 6k.
                    if(PlayerData.getInstance().partnerXu < totalXu)
                    {
                        if(PlayerData.tradeOpen)
                        {
                            NetworkSender.getInstance().cancelTrade();
                            vth1.Sleep(1000L);
                        }
                        NetworkSender.getInstance().closeTrade();
                        TradeHelper.waitServer();
                        TradeHelper.reply(partnerName, "Không đủ xu. Bạn cần giao dịch " + totalXu / 1000 + "k xu nhé");
                        return;
                    }
                    // Any partner item whose id is not in TradeManager's list cancels the trade,
                    // so only xu is taken in return.
                    for(int i = 0; i < PlayerData.partnerItems.length; i++)
                    {
                        if(PlayerData.partnerItems[i] == null || TradeManager.findById(PlayerData.partnerItems[i].template.id) != null)
                            continue;
                        if(PlayerData.tradeOpen)
                        {
                            NetworkSender.getInstance().cancelTrade();
                            vth1.Sleep(1000L);
                        }
                        NetworkSender.getInstance().closeTrade();
                        TradeHelper.waitServer();
                        TradeHelper.reply(partnerName, "Chỉ GD xu");
                        return;
                    }

                    // Holds up to 6 s while the partner stays at state 1. Each pass refreshes
                    // lastReadyTime, so the confirm branch waits at least 1 s after this loop
                    // ends.
                    while(System.currentTimeMillis() - startTime < 6000L && PlayerData.getInstance().partnerState == 1) 
                    {
                        if(cancelled)
                        {
                            NetworkSender.getInstance().closeTrade();
                            TradeHelper.waitServer();
                            TradeHelper.reply(partnerName, "Hãy giao dịch lại");
                            return;
                        }
                        lastReadyTime = System.currentTimeMillis();
                        vth1.Sleep(200L);
                    }
                    // Keeps waiting for acceptance for up to 20 s from when state 1 was first
                    // seen, and stops early if cancelled or if the partner's xu falls below the
                    // price.
                    while(PlayerData.getInstance().partnerState < 2 && !cancelled && System.currentTimeMillis() - startTime < 20000L && PlayerData.getInstance().partnerXu >= totalXu) 
                    {
                        lastReadyTime = System.currentTimeMillis();
                        vth1.Sleep(200L);
                    }
                    // Once the partner has accepted, the next pass confirms the trade
                    if(PlayerData.getInstance().partnerState < 2)
                    {
                        if(PlayerData.tradeOpen)
                        {
                            NetworkSender.getInstance().cancelTrade();
                            vth1.Sleep(1000L);
                        }
                        NetworkSender.getInstance().closeTrade();
                        TradeHelper.waitServer();
                        TradeHelper.reply(partnerName, "Hãy giao dịch lại");
                        return;
                    }
                } else
                if(PlayerData.getInstance().partnerState >= 2 && System.currentTimeMillis() - lastReadyTime >= 1000L)
                {
                    if(PlayerData.getInstance().partnerXu >= totalXu)
                    {
                        NetworkSender.getInstance().confirmTrade();
                        PlayerData.getInstance().myState = 2;
                        return;
                    }
                    if(PlayerData.tradeOpen)
                    {
                        NetworkSender.getInstance().cancelTrade();
                        vth1.Sleep(1000L);
                    }
                    NetworkSender.getInstance().closeTrade();
                    TradeHelper.waitServer();
					
                    TradeHelper.reply(partnerName, "Bạn cần giao dịch " + totalXu / 1000 + "k xu nhé");
                    return;
                }
                vth1.Sleep(200L);
            }
        }
        // Reached only when the invite was not accepted within 20 s.
        if(PlayerData.tradeOpen)
        {
            NetworkSender.getInstance().cancelTrade();
            vth1.Sleep(1000L);
        }
        NetworkSender.getInstance().closeTrade();
        TradeHelper.waitServer();
        TradeHelper.reply(partnerName, "Hãy đồng ý giao dịch");
    }

    /**
     * Serves partners accepted in beginTrade. It sends no invite, offers the character's entire
     * current xu with no items, and asks for nothing in return: totalXu stays 0, so the xu check
     * fails only on a negative partnerXu. Unlike executeTrade, it confirms its own side first and
     * then waits for the partner.
     */
    private void executeXuOnly(GameState gameState)
    {
        InventorySlot[] bangNhan = new InventorySlot[12];
        int totalXu = 0;
        cancelled = false;
        if(!TradeHelper.waitTradeAccepted(20000L))
        {
            if(PlayerData.tradeOpen)
            {
                NetworkSender.getInstance().cancelTrade();
                vth1.Sleep(1000L);
            }
            NetworkSender.getInstance().closeTrade();
            TradeHelper.waitServer();
            TradeHelper.reply(partnerName, "Hãy đồng ý giao dịch");
            return;
        }
        PlayerData.getInstance().myXu = GameState.getInstance().xu;
        PlayerData.myItems = new InventorySlot[12];
        NetworkSender.getInstance().offerTrade(GameState.getInstance().xu, bangNhan);
        PlayerData.getInstance().myState = 1;
        long startTime = System.currentTimeMillis();
        do
        {
            if(PlayerData.getInstance().partnerState == 1)
            {
                startTime = System.currentTimeMillis();
                if(PlayerData.getInstance().partnerXu < totalXu)
                {
                    if(PlayerData.tradeOpen)
                    {
                        NetworkSender.getInstance().cancelTrade();
                        vth1.Sleep(1000L);
                    }
                    NetworkSender.getInstance().closeTrade();
                    TradeHelper.waitServer();
                    TradeHelper.reply(partnerName, "Cần giao dịch " + totalXu / 1000 + "k xu");
                    return;
                }
                for(int i = 0; i < PlayerData.partnerItems.length; i++)
                {
                    if(PlayerData.partnerItems[i] == null || TradeManager.findById(PlayerData.partnerItems[i].template.id) != null)
                        continue;
                    if(PlayerData.tradeOpen)
                    {
                        NetworkSender.getInstance().cancelTrade();
                        vth1.Sleep(1000L);
                    }
                    NetworkSender.getInstance().closeTrade();
                    TradeHelper.waitServer();
                    TradeHelper.reply(partnerName, "Chỉ giao dịch xu");
                    return;
                }

                // Fixed 6 s pause after the partner reaches state 1, which a cancel can cut short.
                while(System.currentTimeMillis() - startTime < 6000L) 
                {
                    if(cancelled)
                    {
                        NetworkSender.getInstance().closeTrade();
                        TradeHelper.waitServer();
                        TradeHelper.reply(partnerName, "Hãy giao dịch lại");
                        return;
                    }
                    vth1.Sleep(200L);
                }
                NetworkSender.getInstance().confirmTrade();
                PlayerData.getInstance().myState = 2;
                // Waits for the partner to reach state 2 or more, and gives up 20 s after state 1
                // was first seen.
                do
                {
                    if(PlayerData.getInstance().partnerState >= 2)
                        break;
                    if(cancelled || System.currentTimeMillis() - startTime >= 20000L)
                    {
                        if(PlayerData.tradeOpen)
                        {
                            NetworkSender.getInstance().cancelTrade();
                            vth1.Sleep(1000L);
                        }
                        NetworkSender.getInstance().closeTrade();
                        TradeHelper.waitServer();
                        TradeHelper.reply(partnerName, "Hãy giao dịch lại");
                        return;
                    }
                    vth1.Sleep(200L);
                } while(true);
                return;
            }
            if(cancelled || System.currentTimeMillis() - startTime >= 20000L)
            {
                if(PlayerData.tradeOpen)
                {
                    NetworkSender.getInstance().cancelTrade();
                    vth1.Sleep(1000L);
                }
                NetworkSender.getInstance().closeTrade();
                TradeHelper.waitServer();
                TradeHelper.reply(partnerName, "Hãy giao dịch lại");
                return;
            }
            vth1.Sleep(200L);
        } while(true);
    }

    /**
     * True as soon as any listed item's template is found in the bag.
     */
    public final boolean hasOfferedItems()
    {
        for(int i = 0; i < TradeManager.items.size(); i++)
        {
            TradeItem tradeItem = (TradeItem)TradeManager.items.elementAt(i);
            if(GameState.getInstance().findItem(tradeItem.template.id) != null)
                return true;
        }

        return false;
    }

    /**
     * Returns the manager's stock figure for the first listed item present in the bag, not its bag
     * count, and 0 when none is present.
     */
    public final int getFirstOfferedCount()
    {
        for(int i = 0; i < TradeManager.items.size(); i++)
        {
            TradeItem tradeItem = (TradeItem)TradeManager.items.elementAt(i);
            if(GameState.getInstance().findItem(tradeItem.template.id) != null)
                return tradeItem.getStock();
        }

        return 0;
    }

    /**
     * Same scan as hasOfferedItems, but looks in the box instead of the bag.
     */
    public final boolean hasOfferedItemsInBox()
    {
        for(int i = 0; i < TradeManager.items.size(); i++)
        {
            TradeItem tradeItem = (TradeItem)TradeManager.items.elementAt(i);
            if(GameState.getInstance().findInBox(tradeItem.template.id) != null)
                return true;
        }

        return false;
    }

    /**
     * The checks run in priority order: open the box tab while the box is unknown, handle death,
     * travel to the target map and zone, then act on the spot. At the spot it clears the bag on
     * map 22 zone 17, restocks from the box, serves a pending trade, and paces with the advert.
     */
    public final void tick()
    {
        if(GameState.getInstance().box == null) {
            PlayerData.getInstance().openTab(4);
            vth1.Sleep(2000L); }
        else if(GameState.getInstance().hp <= 0)
        {
            handleDeath();
        }
        else if(targetMap == MapData.mapId && targetZone == MapData.zoneId)
        {
            if(MapData.mapId == 22 && MapData.zoneId == 17) 
            {
                for(int i = 0; i < GameState.getInstance().bag.length; i++)
                {
                    InventorySlot slot = GameState.getInstance().bag[i];
                    if(TradeHelper.canSellItem(slot) || TradeHelper.isFreeItem(slot))
                        NetworkSender.getInstance().sellItem(slot.index, 1);
                }

                return;
            }
            // Restocks only while the first listed item's stock is at most 12, the box still holds
            // listed items, and no trade window is open. For each item, up to the current
            // free-slot count of matching box slots are taken.
            if(getFirstOfferedCount() <= 12 && hasOfferedItemsInBox() && !PlayerData.tradeOpen)
            {
                PlayerData.getInstance().openMenu(5, 0, 0);

                for(int i = 0; i < TradeManager.items.size(); i++)
                {
                    int needed;
                    int boxIdx = 0;
                    TradeItem tradeItem = (TradeItem)TradeManager.items.elementAt(i);
                    for(needed = GameState.getInstance().countFreeSlots(); boxIdx < GameState.getInstance().box.length; boxIdx++)
                    {
                        InventorySlot slot;
                        if((slot = GameState.getInstance().box[boxIdx]) != null && slot.template.id == tradeItem.template.id && needed > 0) 
                        {
                            NetworkSender.getInstance().takeFromBox(slot.index);
                            needed--;
                        }
                    }

                }

                vth1.Sleep(250L);
                return;
            }
            if(tradePending)
            {
                // Finds the partner by exact name among the visible players.
                GameState foundGs = null;
                String playerName = partnerName;
                for(int i = 0; i < PlayerData.players.size(); i++)
                {
                    GameState player;
                    if((player = (GameState)PlayerData.players.elementAt(i)).name.equals(playerName))
                    {
                        foundGs = player;
                        break;
                    }
                }

                // A partner who is not on this map is sent the map name and zone, and the request
                // is dropped.
                if(foundGs == null)
                {
                    if(partnerName != null)
                    {
                        TradeHelper.reply(partnerName, "Đến " + MapData.mapNames[MapData.mapId] + " khu " + MapData.zoneId + " để giao dịch nào bạn ơi!!");
                    }
                    tradePending = false;
                    return;
                }
                if(DsPK.checkig(partnerName) && !partnerName.equals(""))
                {
                    executeXuOnly(foundGs);
                    tradePending = false;
                    return;
                }
                // A trade runs only while checkxu still holds. When it fails and items are listed,
                // the session disconnects instead.
                if(!xuChecked && checkxu())
                    executeTrade(foundGs);
                else
				if(TradeManager.items.size() > 0) {	
					 diss(); }
                // The pending flag is cleared after every attempt, so a failed trade needs a new
                // command.
                vth1.Sleep(500L);
                tradePending = false;
                return;
            }
            // The character counts as on the spot anywhere from tradeX to tradeX+10 on the trade
            // row.
            if(GameState.getInstance().x >= tradeX && GameState.getInstance().x <= tradeX + 10 && GameState.getInstance().y == tradeY) 
            {
                String advert;
                if(!(advert = TradeManager.getAdvertText()).equals("")) 
                {
                    // Elapsed seconds capped at 22 drive a cycle that moves to +5, +10, +5 and
                    // back to 0 at 5, 10, 15 and 20 s, then restarts at 21 or 22 s. halfStep stops
                    // a move repeating within the same second; for example, a second tick at 5 s
                    // sees halfStep true and does not move.
                    int elapsed = (int)Math.min((System.currentTimeMillis() - tickStart) / 1000L, 22L);
                    switch(elapsed)
                    {
                    case 5:
                        if(!halfStep)
                        {
                            GameState.getInstance().moveTo(tradeX + 5, tradeY);
                            halfStep = true;
                        }
                        break;

                    case 10:
                        if(halfStep)
                        {
                            GameState.getInstance().moveTo(tradeX + 10, tradeY);
                            halfStep = false;
                        }
                        break;

                    case 15:
                        if(!halfStep)
                        {
                            GameState.getInstance().moveTo(tradeX + 5, tradeY);
                            halfStep = true;
                        }
                        break;

                    case 20:
                        if(halfStep)
                        {
                            GameState.getInstance().moveTo(tradeX + 0, tradeY);
                            halfStep = false;
                        }
                        break;

                    case 21:
                        halfStep = false;
                        tickStart = System.currentTimeMillis();
                        break;

                    case 22:
                        halfStep = false;
                        tickStart = System.currentTimeMillis();
                        break;

                    default:
                        break;
                    }
                }
				} else {
            	// Off the spot, the character walks back and the patrol cycle restarts after a 1 s
            	// pause.
            	GameState.getInstance().moveTo(tradeX, tradeY);
                halfStep = false;
                tickStart = System.currentTimeMillis();
                vth1.Sleep(1000L);
            }
        }
        else
        {
            // Not on the target map and zone yet, so it travels there with no specific coordinates
            // (-1, -1).
            goTo(targetMap, targetZone, -1, -1);
        }
    }

    /**
     * Reports xu earned since entry and the total expected from entry. Example: with xucotrc
     * 50000, xuaa 110000 and current xu 80000, the text reads 30000 earned of a possible 60000.
     */
    public final String toString()
    {
        int xu = xuaa - xucotrc;
        int xunow = GameState.getInstance().xu - xucotrc;
        return "Bán đc " + xunow + " có thể đc " + xu + "xu";
    }

    /**
     * Resets the shared static state; cinitclone restores the defaults.
     */
    public static void clears()
    {
        str = null;
        vtha = null;
        alo = false;
        xucotrc = 0;
        xuaa = 0;
        cancelled = false;
    }

    /**
     * Origin of the patrol; the moves in tick are offsets of 0, 5 or 10 along x from here.
     */
    private int tradeX;
    private int tradeY;
    private int savedTradeX;
    private int savedTradeY;
    /**
     * Key compared with TradeHelper.str in enterTrade and executeTrade; both require the two to
     * match.
     */
    public static String str;
    public static String vtha;
    /**
     * Enable flag checked in enterTrade and executeTrade.
     */
    public static boolean alo;
    /**
     * Set when a request is queued and cleared after tick handles it; while it is set,
     * handleCommand ignores new commands.
     */
    private boolean tradePending;
    /**
     * Xu held at enterTrade, the baseline for toString.
     */
    public static int xucotrc;
    private boolean tradeLocked;
    /**
     * Xu plus stock value taken at enterTrade, the total worth that checkxu compares against.
     */
    public static int xuaa;
    private boolean xuChecked;
    private String partnerName;
    /**
     * Requested items, paired index by index with the counts in offeredAmounts; null means the
     * request has no items.
     */
    private ItemList offeredItems;
    private ItemList offeredAmounts;
    private long waitStart;
    private long tickStart;
    private boolean halfStep;
    /**
     * Public and static, and polled in each wait loop of both trade methods; once set, it aborts
     * the trade.
     */
    public static boolean cancelled;

    /**
     * Registers the class through Static.regClass(15) and loads the defaults when the class
     * initializes.
     */
    static 
    {
        Static.regClass(15);
        cinitclone();
    }

    /**
     * Sets the key, the command word and the enable flag, and zeroes the expected xu.
     */
    public static void cinitclone()
    {
        str = new String(new char[] { 'D', 'e', 'm', 'o', 'u', 's', 'e', 'r'});
        vtha = new String(new char[] { 'v', 't', 'h', 'a', 't', } );
        alo = true;
        xuaa = 0;
    }

}
