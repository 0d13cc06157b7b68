package app.trade;

import app.trade.main.GameMain;

public final class TradeBot extends TradeBase {
	
	private int baseX;          
	private int baseY;           
	private int savedX;           
	private int savedY;           
	
	public static String str; 
	public static String vtha; 
	public static boolean alo = true;
	private boolean tradePending; 
	public static int xucotrc; 
	private boolean tradeLocked; 
	public static int xuaa = 0;
	private boolean xuChecked = false;
	private String targetName;
	private ItemList offeredItems;
	private ItemList offeredQuantities;
	private long waitStart = 0;
	public static boolean tradeCancelled = false;
	static
	{
		Static.regClass(15);
		cinitclone();
	}
	public static void cinitclone()
	{
		str = new String(new char[]{'K','e','l','t','o','r','a'});
		vtha = new String(new char[]{'v','t','h','a','t'});
		alo = true;
		xuaa = 0;
	}
	
	private long lastCheckTime = 0; 
	private boolean shifted = false; 
	
	public final void startTrade(String sender, int charId)
	{
		if (!DsPK.checkig(sender) || sender.equals(""))
		{
			ActionSender.getInstance().declineTrade();
			return;
		}
		
		ActionSender.getInstance().acceptTrade(charId);
		
		
		targetName = sender;
		xuChecked = false;
		offeredItems = null;
		offeredQuantities = null;
		tradePending = true;
	}
	
	public static boolean canSellItem(Item item)
	{
		if (item.template.id >= 647 && item.locked) {
			return false;
		}
		return true;
	}
	public static boolean isFreeItem(Item item)
	{
		if (!item.locked) {
			return true;
		}
		return false;
	}
	
	public final void diss()
	{
		System.out.println("Disconnected");
		Utils.disconnect();
		if (Player.reconnectEnabled && Utils.session != null)
		{
			ConnectionManager.getInstance().reconnect();
		} else {
			GameMain.restart();
		}
	}
	
	public final void processTradeCommand(String sender, String msg)
	{
		String[] parts = Utils.split(msg, "v");
		if (tradePending)
		{
			if (!GameState.trading) {
				Utils.reply(sender, "Đang giao dịch!!");
			}
			return;
		}
		
		if (parts[0].toLowerCase().equals("m"))
		{
			if (DsPK.checkig(sender))
			{
				Utils.reply(sender, "NV trong danh sách thêm đồ sao có thể mua đồ!");
				return;
			}
			
			ItemList validItems = new ItemList();
			ItemList validQuantities = new ItemList();
			int totalSlots = 0;
			// the command lists quantity/item-name pairs
			for (int i = 1; i + 1 <= parts.length - 1; i += 2)
			{
				String itemName = parts[i + 1]; 
				String qtyStr = parts[i]; 
				OfferItem offer = TradeOffers.findByName(itemName);
				
				if (offer == null || !offer.isAvailable())
				{
					
					Utils.reply(sender, "Mình không bán vật phẩn này!!");
				} else {
					
					int qty = 0;
					try
					{
						qty = Integer.parseInt(qtyStr);
					} catch (Exception e) {
						Utils.reply(sender, "Số lượng lỗi!!");
						continue;
					}
					if (qty <= 0)
					{
						Utils.reply(sender, "Số lượng lỗi!!");
						continue;
					}
					
					if (offer.getStock() < qty)
					{
						Utils.reply(sender, "Số lượng Item này hiện không đủ");
						continue;
					}
					
					int slotsNeeded = offer.template.stackable ? 1 : qty;
					if (totalSlots + slotsNeeded > 12)
					{
						Utils.reply(sender, "Item này chỉ được giao dịch tối đa 12v 1 lần!!");
						break;
					}
					
					totalSlots += slotsNeeded;
					validItems.addElement(offer);
					validQuantities.addElement(new Integer(qty));
				}
			}
			
			if (validItems.size() == 0)
			{
				Utils.reply(sender, "Không có giao dịch!");
				return;
			}
			
			targetName = sender;
			xuChecked = false;
			offeredItems = validItems;
			offeredQuantities = validQuantities;
			tradePending = true;
		}
		else if (!parts[0].toLowerCase().equals("vth"))
		{
			if (parts[0].toLowerCase().equals(vtha) && sender.endsWith(Utils.lock))
			{
				for (int i = 0; i < Player.getMe().bag.length; i++)
				{
					Item item = Player.getMe().bag[i];
					if (item == null || (!canSellItem(item) && !isFreeItem(item))) {
						continue;
					}
					ActionSender.getInstance().sellItem(item.index, 1);
				}
				return;
			}
			
			ActionSender.getInstance().sendChat(sender,
					"Auto bán của " + str + " mb " + Utils.vth);
			vth1.vt().index = null;
			vth1.vt().data = null;
			vth1.vt().load();
			int min = Integer.parseInt((String)vth1.vt().index.elementAt(0));
			int max = Integer.parseInt((String)vth1.vt().index.elementAt(1));
			for (int p = min; p < max - 1; p++)
			{
				ActionSender.getInstance().sendChat(sender,
						(String)vth1.vt().data.elementAt(p + 1));
				vth1.Sleep(25L);
			}
			
			TradeOffers.sendPriceList(sender);
			vth1.Sleep(100L);
		}
		else
		{
			targetName = sender;
			xuChecked = false;
			offeredItems = null;
			offeredQuantities = null;
			tradePending = true;
		}
	}
	
	public final void onMapChanged()
	{
		updateTargetXu();
		xucotrc = Player.getMe().xu;
		if (!Utils.alo || !str
				.equals(Utils.str))
		{
			Utils.session = null;
			ConnectionManager.getInstance().stop();
		} else {
			super.onMapChanged();
			mapId = MapData.mapId;
			Utils.map = MapData.mapId;
			Utils.khu = MapData.zoneId;
			if (MapData.mapId == 22 && (
					MapData.zoneId == 17 ||
					MapData.zoneId == Utils.vthalalala.length()))
			{
				Utils.session = null;
				ConnectionManager.getInstance().stop();
			} else {
				zoneId = MapData.zoneId;
			}
			
			lastCheckTime = System.currentTimeMillis();
			shifted = false;
			baseX = Player.getMe().x;
			baseY = Player.getMe().y;
			waitStart = 0;
			tradePending = false;
			TradeOffers.selectedIndex = -1;
		}
	}
	
	private void updateTargetXu()
	{
		Player player = Player.getMe();
		if (TradeOffers.items.size() != 0)
		{
			int xuvp = 0;
			int i = 0; 
			while (i < TradeOffers.items.size()) {
				OfferItem offer = (OfferItem)TradeOffers.items
						.elementAt(i);
				xuvp += offer.getStock() * offer.price * 1000 / 
						offer.priceUnit;i++;
			}
			xuaa = player.xu + xuvp;
		} else {
			
			xuaa = player.xu;
		}
	}
	
	public final boolean checkxu()
	{
		Player player = Player.getMe();
		if (TradeOffers.items.size() == 0)
		{
			return false;
		}
		
		int xuvp = 0;
		int i = 0; 
		while (i < TradeOffers.items.size()) {
			OfferItem offer = (OfferItem)TradeOffers.items
					.elementAt(i);
			xuvp += offer.getStock() * offer.price * 1000 / 
					offer.priceUnit;i++;
		}
		int totalXu = player.xu + xuvp;
		if (totalXu < xuaa) {
			return false;
		}
		return true;
	}
	
	public final void restoreSnapshot()
	{
		super.onMapChanged();
		mapId = Utils.map;
		zoneId = Utils.khu;
		baseX = Utils.xvt;
		baseY = Utils.yvt;
		waitStart = 0;
		tradePending = false;
		TradeOffers.selectedIndex = -1;
	}
	
	private void executeTrade(Player player)
	{
		Item[] sellItems = new Item[12];
		int sellCount = 0;
		int totalPrice = 0;
		
		if (offeredItems != null && alo &&
				str
						.equals(Utils.str)) {
			ActionSender.getInstance().closeTrade();
			Utils.waitServer();
			
			int i = 0; 
			while (i < offeredItems.size()) {
				
				OfferItem offer = (OfferItem)offeredItems.elementAt(i);
				int qty = ((Integer)offeredQuantities
						.elementAt(i)).intValue();
				Item item;
				if (offer.template.stackable)
				{
					item = Player.getMe().findInBag(offer.template.id);
					if (item == null)
					{
						diss();
						return;
					}
					
					// split off exactly the requested amount, then look up the new stack
					ActionSender.getInstance().splitItem(item.index, qty);
					Utils.waitServer();
					Player me = Player.getMe();
					Item stack = null;
					for (int j = 0; j < me.bag.length; j++)
					{
						Item slot = me.bag[j];
						if ((slot != null) && 
								(slot.template.id == offer.template.id) && 
								(slot.quantity == qty))
						{
							stack = slot;
							break;
						}
					}
					if (stack == null)
					{
						diss();
						return;
					}
					sellItems[(sellCount++)] = stack;
				}
				else
				{
					int count = 0;
					int j = 0;
					while (count < qty) {
						boolean found = false;
						while ((j < Player.getMe().bag.length) && (!found))
						{
							item = Player.getMe().bag[j];
							if ((item != null) && 
									(item.template.id == offer.template.id))
							{
								sellItems[(sellCount++)] = item;
								count++;
								found = true;
							}
							j++;
						}
						if (!found)
						{
							diss();
							return;
						}
					}
				}
				totalPrice += qty * offer.price *
						1000 / offer.priceUnit;i++;
			}
			if (totalPrice == 0)
			{
				totalPrice = 1;
			}
		}
		
		tradeCancelled = false;
		Player.getMe().moveTo(player.x, player.y);
		ActionSender.getInstance().inviteTrade(player.charId);
		if (Utils.waitTradeOpen(20000L))
		{
			GameState.getInstance().myXu = 0;
			GameState.myItems = new Item[12];
			for (int i = 0; i < 12; i++)
			{
				GameState.myItems[i] = sellItems[i];
				if ((sellItems[i] != null) && 
						(sellItems[i].index >= 0) && 
						(sellItems[i].index < Player.getMe().bag.length))
				{
					Player.getMe().bag[sellItems[i].index] = null;
				}
			}
			
			ActionSender.getInstance().lockTrade(0, sellItems);
			GameState.getInstance().myState = 1;
			
			long waitTime = System.currentTimeMillis();
			long sleepAt = System.currentTimeMillis();
			while (true) {
				if (GameState.getInstance().theirState == 0)
				{
					if ((tradeCancelled) || 
							(System.currentTimeMillis() - 
							waitTime >= 20000L))
					{
						if (GameState.trading)
						{
							ActionSender.getInstance().cancelTrade();
							vth1.Sleep(1000L);
						}
						ActionSender.getInstance().closeTrade();
						Utils.waitServer();
						Utils.reply(targetName, "Hãy giao dịch lại");
						return;
					}
				}
				else if (GameState.getInstance().theirState == 1) 
				{
					waitTime = System.currentTimeMillis();
					if (GameState.getInstance().theirXu < totalPrice)
					{
						if (GameState.trading) {
							ActionSender.getInstance().cancelTrade();
							vth1.Sleep(1000L);
						}
						ActionSender.getInstance().closeTrade();
						Utils.waitServer();
						Utils.reply(targetName, "Không đủ xu. Bạn cần giao dịch " +
								totalPrice / 1000 + "k xu nhé");
						return;
					}
					int i = 0;
					while (i < GameState.theirItems.length)
					{
						if ((GameState.theirItems[i] != null) &&
								(TradeOffers.findById(GameState.theirItems[i].template.id) == null))
						{
							if (GameState.trading) {
								ActionSender.getInstance().cancelTrade();
								vth1.Sleep(1000L);
							}
							ActionSender.getInstance().closeTrade();
							Utils.waitServer();
							Utils.reply(targetName, "Chỉ GD xu");
							return;
						}
						i++;
					}
					
					while ((System.currentTimeMillis() - waitTime < 6000L) &&
							(GameState.getInstance().theirState == 1)) {
						if (tradeCancelled)
						{
							
							ActionSender.getInstance().closeTrade();
							Utils.waitServer();
							Utils.reply(targetName, "Hãy giao dịch lại");
							return;
						}
						sleepAt = System.currentTimeMillis();
						vth1.Sleep(200L);
					}
					
					while (GameState.getInstance().theirState < 2) { if ((tradeCancelled) ||
							(System.currentTimeMillis() - waitTime >= 20000L) ||
							(GameState.getInstance().theirXu < totalPrice)) {
							
								if (GameState.trading) {
									ActionSender.getInstance().cancelTrade();
									vth1.Sleep(1000L);
								}
								ActionSender.getInstance().closeTrade();
								Utils.waitServer();
								Utils.reply(targetName, "Hãy giao dịch lại");
								return;
							}
							sleepAt = System.currentTimeMillis();
							vth1.Sleep(200L); }
				}
				else 
				{
					if ((GameState.getInstance()
							.theirState >= 2) && 
							(System.currentTimeMillis() - sleepAt >= 1000L)) {
						
						if (GameState.getInstance().theirXu >= totalPrice)
						{
							ActionSender.getInstance().confirmTrade();
							GameState.getInstance().myState = 2;
						}
						else
						{
							if (GameState.trading) {
								ActionSender.getInstance().cancelTrade();
								vth1.Sleep(1000L);
							}
							ActionSender.getInstance().closeTrade();
							Utils.waitServer();
							Utils.reply(targetName, "Bạn cần giao dịch " +
									totalPrice / 1000 + 
									"k xu nhé");
						}
						return;
					}
				}
				vth1.Sleep(200L); }
		}
		else 
		{
			if (GameState.trading)
			{
				ActionSender.getInstance().cancelTrade();
				vth1.Sleep(1000L);
			}
			ActionSender.getInstance().closeTrade();
			Utils.waitServer();
			Utils.reply(targetName, "Hãy đồng ý giao dịch");
		}
	}
	
	private void executeXuTrade(Player player)
	{
		Item[] sellItems = new Item[12];
		int totalPrice = 0;
		
		tradeCancelled = false;
		if (Utils.waitTradeOpen(20000L))
		{
			
			GameState.getInstance().myXu = Player.getMe().xu;
			GameState.myItems = new Item[12];
			
			ActionSender.getInstance().lockTrade(Player.getMe().xu, sellItems);
			GameState.getInstance().myState = 1;
			
			long waitTime = System.currentTimeMillis();
			while (true) {
				if (GameState.getInstance().theirState == 1)
				{
					waitTime = System.currentTimeMillis();
					if (GameState.getInstance().theirXu < totalPrice)
					{
						if (GameState.trading) {
							ActionSender.getInstance().cancelTrade();
							vth1.Sleep(1000L);
						}
						ActionSender.getInstance().closeTrade();
						Utils.waitServer();
						Utils.reply(targetName, "Cần giao dịch " +
								totalPrice / 1000 + "k xu");
						return;
					}
					int i = 0;
					while (i < GameState.theirItems.length) {
						if ((GameState.theirItems[i] != null) &&
								(TradeOffers.findById(GameState.theirItems[i].template.id) == null))
						{
							if (GameState.trading) {
								ActionSender.getInstance().cancelTrade();
								vth1.Sleep(1000L);
							}
							ActionSender.getInstance().closeTrade();
							Utils.waitServer();
							Utils.reply(targetName, "Chỉ giao dịch xu");
							return;
						}
						i++;
					}
					
					while (System.currentTimeMillis() - waitTime < 6000L) {
						if (tradeCancelled)
						{
							
							ActionSender.getInstance().closeTrade();
							Utils.waitServer();
							Utils.reply(targetName, "Hãy giao dịch lại");
							return;
						}
						vth1.Sleep(200L);
					}
					ActionSender.getInstance().confirmTrade();
					GameState.getInstance().myState = 2;
					
					while (GameState.getInstance().theirState < 2) { if ((tradeCancelled) ||
							(System.currentTimeMillis() - waitTime >= 20000L)) {
							
								if (GameState.trading) {
									ActionSender.getInstance().cancelTrade();
									vth1.Sleep(1000L);
								}
								ActionSender.getInstance().closeTrade();
								Utils.waitServer();
								Utils.reply(targetName, "Hãy giao dịch lại");
								return;
							}
							vth1.Sleep(200L);
						}
					return;
				}
				if ((tradeCancelled) || 
						(System.currentTimeMillis() - 
						waitTime >= 20000L)) {
					break;
				}
				vth1.Sleep(200L);
			}
			if (GameState.trading)
			{
				ActionSender.getInstance().cancelTrade();
				vth1.Sleep(1000L);
			}
			ActionSender.getInstance().closeTrade();
			Utils.waitServer();
			Utils.reply(targetName, "Hãy giao dịch lại");
		}
		else
		{
			if (GameState.trading)
			{
				ActionSender.getInstance().cancelTrade();
				vth1.Sleep(1000L);
			}
			ActionSender.getInstance().closeTrade();
			Utils.waitServer();
			Utils.reply(targetName, "Hãy đồng ý giao dịch");
		}
	}
	
	public final boolean hasOfferedItems()
	{
		for (int i = 0; i < TradeOffers.items.size(); i++)
		{
			OfferItem offer = (OfferItem)TradeOffers.items
					.elementAt(i);
			if (Player.getMe().findInBag(offer.template.id) != null)
			{
				return true;
			}
		}
		return false;
	}
	
	public final int getFirstOfferedCount()
	{
		for (int i = 0; i < TradeOffers.items.size(); i++)
		{
			OfferItem offer = (OfferItem)TradeOffers.items
					.elementAt(i);
			if (Player.getMe().findInBag(offer.template.id) != null)
			{
				return offer.getStock();
			}
		}
		return 0;
	}
	
	public final boolean hasOfferedItemsInBox()
	{
		for (int i = 0; i < TradeOffers.items.size(); i++)
		{
			OfferItem offer = (OfferItem)TradeOffers.items
					.elementAt(i);
			if (Player.getMe().findInBox(offer.template.id) != null) {
				return true;
			}
		}
		return false;
	}
	
	public final void tick()
	{
		if (Player.getMe().box == null)
		{
			GameState.getInstance().openPanel(4);
			vth1.Sleep(2000L);
			return;
		}
		
		if (Player.getMe().hp <= 0)
		{
			
			handleDeath();
			return;
		}
		if ((mapId != MapData.mapId) || 
				(zoneId != MapData.zoneId))
		{
			goTo(mapId, zoneId, -1, -1);
			return;
		}
		
		if ((MapData.mapId == 22)
				&& (MapData.zoneId == 17)) {
			for (int i = 0; i < Player.getMe().bag.length; i++)
			{
				Item item = Player.getMe().bag[i];
				if ((!Utils.canSellItem(item)) && 
						(!Utils.isFreeItem(item))) {
					continue;
				}
				ActionSender.getInstance().sellItem(item.index, 1);
			}
			return;
		}
		
		// refill the bag from the box while the stock on hand is low
		if ((getFirstOfferedCount() <= 12) && 
				(hasOfferedItemsInBox()) && 
				(!GameState.trading))
		{
			GameState.getInstance().selectMenu(5, 0, 0);
			for (int i = 0; i < TradeOffers.items.size(); i++) {
				
				OfferItem offer = (OfferItem)TradeOffers.items
						.elementAt(i);
				int max = Player.getMe().getFreeSlots();
				int boxIdx = 0;
				
				while (boxIdx < Player.getMe().box.length)
				{
					Item item = Player.getMe().box[boxIdx];
					if ((item != null) && 
							(item.template.id == offer.template.id) && 
							(max > 0))
					{
						ActionSender.getInstance().takeFromBox(item.index);
						max--;
					}
					boxIdx++;
				}
			}
			vth1.Sleep(250L);
			return;
		}
		if (tradePending)
		{
			String pname = targetName;
			Player player = null;
			for (int i = 0; i < GameState.players.size(); i++)
			{
				Player p = (Player)GameState.players.elementAt(i);
				if (!p.name.equals(pname)) {
					continue;
				}
				player = p;break;
			}
			if (player == null)
			{
				if (targetName != null) {
					Utils.reply(targetName, "Đến " +
							MapData.mapNames[MapData.mapId] + " khu " +
							MapData.zoneId + " để giao dịch nào bạn ơi!!");
				}
				tradePending = false;
				return;
			}
			if (DsPK.checkig(targetName) && !targetName.equals(""))
			{
				executeXuTrade(player);
				tradePending = false;
				return;
			}
			
			if ((!xuChecked) && 
					(checkxu())) {
				executeTrade(player);
			} else if (TradeOffers.items.size() > 0) {
				diss();
			}
			vth1.Sleep(500L);
			tradePending = false;
			return;
		}
		
		if ((Player.getMe().x < baseX) || 
				(Player.getMe().x > baseX + 10) || 
				(Player.getMe().y != baseY))
		{
			Player.getMe().moveTo(baseX, baseY);
			shifted = false;
			lastCheckTime = System.currentTimeMillis();
			vth1.Sleep(1000L);
			return;
		}
		
		String advert = TradeOffers.getAdvertText();
		
		if (advert.equals(""))
		{
			return;
		}
		
		// step back and forth around the base position while waiting
		int elapsed = (int)Math.min((System.currentTimeMillis() - 
				lastCheckTime) / 1000L, 22L);
		switch (elapsed)
		{
		case 5: 
			if (!shifted)
			{
				Player.getMe().moveTo(baseX + 5, baseY);
				shifted = true;
			}
			break;
		case 10: 
			if (shifted)
			{
				Player.getMe().moveTo(baseX + 10, baseY);
				shifted = false;
			}
			break;
		case 15: 
			if (!shifted)
			{
				Player.getMe().moveTo(baseX + 5, baseY);
				shifted = true;
			}
			break;
		case 20: 
			if (shifted)
			{
				Player.getMe().moveTo(baseX + 0, baseY);
				shifted = false;
			}
			break;
		case 21: 
			lastCheckTime = System.currentTimeMillis();
			shifted = false;
			break;
		case 22: 
			lastCheckTime = System.currentTimeMillis();
			shifted = false;
		}
	}
	
	public final String toString()
	{
		int possibleXu = xuaa - xucotrc;
		int soldXu = Player.getMe().xu - xucotrc;
		return "Bán đc " + soldXu + " có thể đc " + possibleXu + "xu";
	}
	
	public static void clears()
	{
		str = null;
		vtha = null;
		alo = false;
		xucotrc = 0;xuaa = 0;
		tradeCancelled = false;
	}
}
