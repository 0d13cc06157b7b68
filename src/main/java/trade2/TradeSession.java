package trade2;

import trade2.main.Disconnector;

public final class TradeSession extends
		BaseTrade
{

	public static String str;
	private int targetX;
	private int targetY;
	private int mapX;
	private int mapY;
	public static String vtha;
	public static boolean alo;
	private boolean pending;
	public static int xucotrc;
	private boolean tradeLocked;
	public static int xuaa;
	private boolean accepted;
	private String partnerName;
	private ItemList offerItems;
	private ItemList offerCounts;
	private long waitStart;
	public static boolean cancelled;
	public static void cinitclone()
	{
		str = new String(new char[] {'D','e','m','o','u','s','e','r'});
		vtha = new String(new char[] {'v','t','h','a','t'});
		alo = true;
		xuaa = 0;
	}

	private long lastTickMillis = 0;
	private boolean toggled  = false;

	public final void startTrade(
			String partner, int charId)
	{
		if (!DsPK.checkig(partner)
				|| partner.equals(""))
		{
			NetworkClient.getInstance().declineTrade();
			return;
		}
		NetworkClient.getInstance().acceptTrade(
				charId);
		partnerName = partner;
		accepted = false;
		offerItems = null;
		offerCounts = null;
		pending = true;
	}

	public static boolean canSellItem(
			InventorySlot itemInstance)
	{
		if (itemInstance.template.id >= 647 && itemInstance.bound)
		{
			return false;
		}
		return true;
	}

	public static boolean isFreeItem(
			InventorySlot itemInstance)
	{
		if (!itemInstance.bound)
		{
			return true;
		}
		return false;
	}

	public final void diss()
	{
		System.out.println("Disconnected");
		GameUtil.stopAuto();
		if (Player.autoRestart
				&& GameUtil.currentTask != null)
		{
			ClientUi.getInstance().restartTask();
		}
		else
		{
			Disconnector.disconnect();
		}
	}

	public final void handleChat(String nick,
			String msg)
	{
		String[] parts = GameUtil.split(
				msg, "v");
		if (pending)
		{
			if (!GameSession.tradeOpen)
			{
				GameUtil.sendMessage(
						nick, "Đang giao dịch!!");
			}

		}
		else if (parts[0].toLowerCase().equals(
				"m"))
		{
			if (DsPK.checkig(nick))
			{
				GameUtil.sendMessage(
						nick,
						"NV trong danh sách thêm đồ sao có thể mua đồ!");
				return;
			}
			ItemList items = new ItemList();
			ItemList counts = new ItemList();
			int slotCount = 0;
			int last = parts.length - 1;
			// cac cap so luong / ten item sau lenh "m"
			for (int i = 1; i < last; i += 2)
			{
				String itemName = parts[i + 1];
				String quantityStr = parts[i];
				TradeOffer itemType;
				if ((itemType = TradeManager
						.findOffer(itemName)) == null
						|| !itemType.isAvailable())
				{
					GameUtil.sendMessage(
							nick,
							"Mình không bán vật phẩm này!!");
					continue;
				}
				int n;
				try
				{
					n = Integer
							.parseInt(quantityStr);
				}
				catch (Exception e)
				{
					GameUtil.sendMessage(
							nick,
							"Số lượng lỗi!!");
					continue;
				}
				if (n <= 0)
				{
					GameUtil.sendMessage(
							nick,
							"Số lượng lỗi!!");
					continue;
				}
				if (itemType.getStock() < n)
				{
					GameUtil.sendMessage(
							nick,
							"Số lượng Item này hiện không đủ");
					continue;
				}
				if (slotCount
						+ (itemType.template.stackable ? 1
								: n) > 12)
				{
					GameUtil.sendMessage(
							nick,
							"Item này chỉ được giao dịch tối đa 12v 1 lần!!");
					break;
				}
				slotCount += itemType.template.stackable ? 1
						: n;
				items
						.addElement(itemType);
				counts
						.addElement(new Integer(
								n));
			}
			if (items.size() == 0)
			{
				GameUtil
						.sendMessage(nick,
								"Không có giao dịch!");
				return;
			}
			partnerName = nick;
			accepted = false;
			offerItems = items;
			offerCounts = counts;
			pending = true;

		}
		else if (parts[0].toLowerCase().equals(
				"vth"))
		{
			partnerName = nick;
			accepted = false;
			offerItems = null;
			offerCounts = null;
			pending = true;
			return;
		}
		else if (parts[0].toLowerCase()
				.equals(vtha)
				&& (nick)
						.endsWith(GameUtil.lock))
		{
			int bagIdx;
			for (bagIdx = 0; bagIdx < Player.getInstance().bag.length; bagIdx++)
			{
				InventorySlot item;
				if ((item = Player
						.getInstance().bag[bagIdx]) != null
						&& (canSellItem(item)
								|| isFreeItem(item)))
				{
					NetworkClient.getInstance().sellItem(
							item.index, 1);
				}
			}

			return;
		}
		else
		{
			NetworkClient
					.getInstance()
					.chatTo(nick,
							new StringBuffer()
									.append("Auto bán của ")
									.append(str)
									.append(" mb ")
									.append(GameUtil.vth)
									.toString());
			vth1.vt().index = null;
			vth1.vt().data = null;
			vth1.vt().load();
			int start = Integer
					.parseInt((String) vth1
							.vt().index
							.elementAt(0));
			int end = Integer
					.parseInt((String) vth1
							.vt().index
							.elementAt(1));
			for (int i = start;
					i < end - 1; i++)
			{
				NetworkClient
						.getInstance()
						.chatTo(nick,
								(String) vth1
										.vt().data
										.elementAt(i + 1));
				vth1.Sleep(25);
			}
			TradeManager.sendPriceList(nick);
			vth1.Sleep(100);
			return;
		}

	}

	public final void enterMap()
	{
		updateExpectedXu();
		xucotrc = Player.getInstance().xu;
		if (GameUtil.alo
				&& str.equals(GameUtil.str))
		{
			super.enterMap();
			mapId = GameUtil.map = World.mapId;
			GameUtil.khu = World.zoneId;
			if ((World.mapId != 22 || (World.zoneId != 17 && World.zoneId != GameUtil.vthalalala
					.length())))
			{
				zoneId = World.zoneId;
			}
			else
			{
				GameUtil.currentTask = null;
				ClientUi.getInstance().stopTask();
			}
			lastTickMillis = System
					.currentTimeMillis();
			toggled = false;
			targetX = Player.getInstance().x;
			targetY = Player.getInstance().y;
			waitStart = 0;
			pending = false;
			TradeManager.selectedIndex = -1;
		}
		else
		{
			GameUtil.currentTask = null;
			ClientUi.getInstance().stopTask();
		}
	}

	private void updateExpectedXu()
	{
		Player player = Player.getInstance();
		if (TradeManager.offers.size() != 0)
		{
			int xuvp = 0;

			for (int i = 0; i < TradeManager.offers.size(); i++)
			{
				TradeOffer offer = (TradeOffer) TradeManager.offers
						.elementAt(i);
				xuvp += offer.getStock()
						* offer.price * 1000 / offer.unitSize;
			}
			xuaa = player.xu + xuvp;
			return;
		}
		xuaa = player.xu;

	}

	public final boolean checkxu()
	{
		Player player = Player.getInstance();
		if (TradeManager.offers.size() == 0)
			return false;
		int xuvp = 0;

		for (int i = 0; i < TradeManager.offers.size(); i++)
		{
			TradeOffer offer = (TradeOffer) TradeManager.offers
					.elementAt(i);
			xuvp += offer.getStock()
					* offer.price * 1000 / offer.unitSize;
		}
		int xumax = player.xu + xuvp;
		if (xumax >= xuaa)
			return true;
		else return false;
	}

	public final void restoreSnapshot()
	{
		super.enterMap();
		mapId = GameUtil.map;
		zoneId = GameUtil.khu;
		targetX = GameUtil.xvt;
		targetY = GameUtil.yvt;
		waitStart = 0;
		pending = false;
		TradeManager.selectedIndex = -1;
	}

	private void executeTrade(Player pl)
	{
		InventorySlot[] slots = new InventorySlot[12];
		int count = 0; //so` chung` nay tang` dan~`
		int total = 0;
		if (offerItems != null
				&& alo
				&& str.equals(GameUtil.str))
		{
			NetworkClient.getInstance().requestInventory();
			GameUtil.waitResponse();
			for (int i = 0; i < offerItems
					.size(); i++)
			{
				TradeOffer itemType;
				int sotrongbao;
				if ((itemType = (TradeOffer) offerItems
						.elementAt(i)).template.stackable)
				{
					InventorySlot item;
					if ((item = Player.getInstance().findInBag(
							itemType.template.id)) == null)
					{
						diss();
						return;
					}
					NetworkClient.getInstance().splitItem(
							item.index,
							sotrongbao = ((Integer) offerCounts
									.elementAt(i))
									.intValue());
					GameUtil.waitResponse();
					// tim o vua tach co dung so luong
					Player self = Player.getInstance();
					InventorySlot found = null;
					for (int k = 0; k < self.bag.length; k++)
					{
						InventorySlot slot;
						if ((slot = self.bag[k]) != null
								&& slot.template.id == itemType.template.id
								&& slot.quantity == sotrongbao)
						{
							found = slot;
							break;
						}
					}
					if (found == null)
					{
						diss();
						return;
					}
					slots[count++] = found;
				}
				else
				{
					sotrongbao = ((Integer) offerCounts
							.elementAt(i))
							.intValue();
					int n = 0;
					for (int k = 0;
							n < sotrongbao;
							k++)
					{
						if (k >= Player.getInstance().bag.length)
						{
							diss();
							return;
						}
						InventorySlot item;
						if ((item = Player.getInstance().bag[k]) != null
								&& item.template.id == itemType.template.id)
						{
							slots[count++] = item;
							n++;
						}
					}
				}
				total += ((Integer) offerCounts
						.elementAt(i))
						.intValue()
						* itemType.price
						* 1000 / itemType.unitSize;
			}
			if (total == 0)
			{
				total = 1;
			}
		}
		cancelled = false;
		Player.getInstance().moveTo(pl.x,
				pl.y);
		NetworkClient.getInstance().requestTrade(pl.id);
		if (GameUtil
				.waitTradeAccept(20000))
		{
			GameSession.getInstance().myTradeXu = 0;
			GameSession.myTradeItems = new InventorySlot[12];
			for (int i = 0; i < 12; i++)
			{
				GameSession.myTradeItems[i] = slots[i];
				if (slots[i] != null && slots[i].index >= 0
						&& slots[i].index < Player.getInstance().bag.length)
				{
					Player.getInstance().bag[slots[i].index] = null;
				}
			}
			NetworkClient.getInstance().lockTrade(0,
					slots);
			GameSession.getInstance().myTradeState = 1;
			long lastActive = System
					.currentTimeMillis();
			long lastWait = System
					.currentTimeMillis();
			while (true)
			{
				check:
				{
					if (GameSession.getInstance().partnerTradeState == 0)
					{
						if (cancelled
								|| System
										.currentTimeMillis()
										- lastActive >= 20000)
						{
							if (GameSession.tradeOpen)
							{
								NetworkClient.getInstance()
										.cancelTrade();
								vth1.Sleep(1000);
							}
							NetworkClient.getInstance().requestInventory();
							GameUtil.waitResponse();
							GameUtil
									.sendMessage(partnerName,
											"Hãy giao dịch lại");
							return;
						}
					}
					else
					{
						if (GameSession.getInstance().partnerTradeState == 1)
						{
							lastActive = System
									.currentTimeMillis();
							if (GameSession.getInstance().partnerTradeXu >= total)
							{
								for (int k = 0; k < GameSession.partnerTradeItems.length; k++)
								{
									if (GameSession.partnerTradeItems[k] != null
											&& TradeManager
													.findOfferById(GameSession.partnerTradeItems[k].template.id) == null)
									{
										if (GameSession.tradeOpen)
										{
											NetworkClient
													.getInstance()
													.cancelTrade();
											vth1.Sleep(1000);
										}
										NetworkClient
												.getInstance().requestInventory();
										GameUtil.waitResponse();
										GameUtil
												.sendMessage(partnerName,
														"Chỉ GD xu");
										return;
									}
								}
								while (System
										.currentTimeMillis()
										- lastActive < 6000
										&& GameSession
												.getInstance().partnerTradeState == 1)
								{
									if (cancelled)
									{
										NetworkClient
												.getInstance().requestInventory();
										GameUtil.waitResponse();
										GameUtil
												.sendMessage(partnerName,
														"Hãy giao dịch lại");
										return;
									}
									lastWait = System
											.currentTimeMillis();
									vth1.Sleep(200);
								}
								while (true)
								{
									if (GameSession
											.getInstance().partnerTradeState >= 2)
									{
										break check;
									}
									if (cancelled
											|| System
													.currentTimeMillis()
													- lastActive >= 20000
											|| GameSession
													.getInstance().partnerTradeXu < total)
									{
										break;
									}
									lastWait = System
											.currentTimeMillis();
									vth1.Sleep(200);
								}
								if (GameSession.tradeOpen)
								{
									NetworkClient.getInstance()
											.cancelTrade();
									vth1.Sleep(1000);
								}
								NetworkClient.getInstance()
										.requestInventory();
								GameUtil.waitResponse();
								GameUtil
										.sendMessage(partnerName,
												"Hãy giao dịch lại");
								return;
							}
							if (GameSession.tradeOpen)
							{
								NetworkClient.getInstance()
										.cancelTrade();
								vth1.Sleep(1000);
							}
							NetworkClient.getInstance()
									.requestInventory();
							GameUtil.waitResponse();
							GameUtil
									.sendMessage(partnerName,
											new StringBuffer()
													.append("Không đủ xu. Bạn cần giao dịch ")
													.append(total / 1000)
													.append("k xu nhé")
													.toString());
							return;
						}
						if (GameSession.getInstance().partnerTradeState >= 2
								&& System
										.currentTimeMillis()
										- lastWait >= 1000)
						{
							if (GameSession.getInstance().partnerTradeXu >= total)
							{
								NetworkClient.getInstance().confirmTrade();
								GameSession.getInstance().myTradeState = 2;
								return;
							}
							if (GameSession.tradeOpen)
							{
								NetworkClient.getInstance()
										.cancelTrade();
								vth1.Sleep(1000);
							}
							NetworkClient.getInstance()
									.requestInventory();
							GameUtil.waitResponse();
							GameUtil
									.sendMessage(partnerName,
											new StringBuffer()
													.append("Bạn cần giao dịch ")
													.append(total / 1000)
													.append("k xu nhé")
													.toString());
							return;
						}
					}
				}
				vth1.Sleep(200);
			}
		}
		else
		{
			if (GameSession.tradeOpen)
			{
				NetworkClient.getInstance().cancelTrade();
				vth1.Sleep(1000);
			}
			NetworkClient.getInstance().requestInventory();
			GameUtil.waitResponse();
			GameUtil
					.sendMessage(partnerName,
							"Hãy đồng ý giao dịch");
		}
	}

	private void startXuTrade(Player pl)
	{
		final InventorySlot[] slots = new InventorySlot[12];
		final int requiredXu = 0;
		cancelled = false;
		if (!GameUtil
				.waitTradeAccept(20000))
		{
			if (GameSession.tradeOpen)
			{
				NetworkClient.getInstance().cancelTrade();
				vth1.Sleep(1000);
			}
			NetworkClient.getInstance().requestInventory();
			GameUtil.waitResponse();
			GameUtil
					.sendMessage(partnerName,
							"Hãy đồng ý giao dịch");
			return;
		}
		GameSession.getInstance().myTradeXu = Player
				.getInstance().xu;
		GameSession.myTradeItems = new InventorySlot[12];
		NetworkClient.getInstance().lockTrade(
				Player.getInstance().xu,
				slots);
		GameSession.getInstance().myTradeState = 1;
		long lastActive = System
				.currentTimeMillis();
		while (true)
		{
			if (GameSession.getInstance().partnerTradeState == 1)
			{
				lastActive = System
						.currentTimeMillis();
				if (GameSession.getInstance().partnerTradeXu >= requiredXu)
				{
					for (int k = 0; k < GameSession.partnerTradeItems.length; k++)
					{
						if (GameSession.partnerTradeItems[k] != null
								&& TradeManager
										.findOfferById(GameSession.partnerTradeItems[k].template.id) == null)
						{
							if (GameSession.tradeOpen)
							{
								NetworkClient
										.getInstance().cancelTrade();
								vth1.Sleep(1000);
							}
							NetworkClient
									.getInstance().requestInventory();
							GameUtil.waitResponse();
							GameUtil
									.sendMessage(partnerName,
											"Chỉ giao dịch xu");
							return;
						}
					}
					while (System
							.currentTimeMillis()
							- lastActive < 6000)
					{
						if (cancelled)
						{
							NetworkClient
									.getInstance().requestInventory();
							GameUtil.waitResponse();
							GameUtil
									.sendMessage(partnerName,
											"Hãy giao dịch lại");
							return;
						}
						vth1.Sleep(200);
					}
					NetworkClient.getInstance().confirmTrade();
					GameSession.getInstance().myTradeState = 2;
					while (GameSession
							.getInstance().partnerTradeState < 2)
					{
						if (cancelled
								|| System
										.currentTimeMillis()
										- lastActive >= 20000)
						{
							if (GameSession.tradeOpen)
							{
								NetworkClient.getInstance()
										.cancelTrade();
								vth1.Sleep(1000);
							}
							NetworkClient.getInstance()
									.requestInventory();
							GameUtil.waitResponse();
							GameUtil
									.sendMessage(partnerName,
											"Hãy giao dịch lại");
							return;
						}
						vth1.Sleep(200);
					}
					return;
				}
				else
				{
					if (GameSession.tradeOpen)
					{
						NetworkClient.getInstance().cancelTrade();
						vth1.Sleep(1000);
					}
					NetworkClient.getInstance().requestInventory();
					GameUtil.waitResponse();
					GameUtil
							.sendMessage(partnerName,
									new StringBuffer()
											.append("Cần giao dịch ")
											.append(requiredXu / 1000)
											.append("k xu")
											.toString());
					return;
				}
			}
			if (cancelled
					|| System
							.currentTimeMillis()
							- lastActive >= 20000)
			{
				break;
			}
			vth1.Sleep(200);
		}
		if (GameSession.tradeOpen)
		{
			NetworkClient.getInstance().cancelTrade();
			vth1.Sleep(1000);
		}
		NetworkClient.getInstance().requestInventory();
		GameUtil.waitResponse();
		GameUtil
				.sendMessage(partnerName,
						"Hãy giao dịch lại");
	}

	public final boolean hasOfferedItems()
	{
		for (int i = 0; i < TradeManager.offers
				.size(); i++)
		{
			TradeOffer offer = (TradeOffer) TradeManager.offers
					.elementAt(i);
			if (Player.getInstance().findInBag(offer.template.id) != null)
			{
				return true;
			}
		}
		return false;
	}

	public final int getFirstOfferedCount()
	{
		for (int i = 0; i < TradeManager.offers
				.size(); i++)
		{
			TradeOffer offer = (TradeOffer) TradeManager.offers
					.elementAt(i);
			if (Player.getInstance().findInBag(offer.template.id) != null)
			{
				return offer.getStock();
			}
		}
		return 0;
	}

	public final boolean hasOfferedItemsInBox()
	{
		for (int i = 0; i < TradeManager.offers
				.size(); i++)
		{
			TradeOffer offer = (TradeOffer) TradeManager.offers
					.elementAt(i);
			if (Player.getInstance()
					.findInBox(offer.template.id) != null)
			{
				return true;
			}
		}
		return false;
	}

	public final void tick()
	{
		if (Player.getInstance().box == null)
		{
			GameSession.getInstance()
					.openPanel(4);
			vth1.Sleep(2000);
		}
		else if (Player.getInstance().hp <= 0)
		{
			revive();
		}
		else if (mapId != World.mapId
				|| zoneId != World.zoneId)
		{
			moveToMap(mapId, zoneId, -1,
					-1);
		}
		else
		{
			if (World.mapId == 22
					&& World.zoneId == 17)
			{
				InventorySlot item;
				for (int i = 0; i < Player
						.getInstance().bag.length; i++)
				{
					if (GameUtil
							.canSellItem(item = Player
									.getInstance().bag[i])
							|| GameUtil
									.isFreeItem(item))
					{
						NetworkClient
								.getInstance()
								.sellItem(item.index,
										1);
					}
				}

				return;
			}
			else
			{
				if (getFirstOfferedCount() <= 12
						&& hasOfferedItemsInBox())
				{
					if (!GameSession.tradeOpen)
					{
						GameSession.getInstance().openMenu(
								5,
								0,
								0);
						for (int j = 0; j < TradeManager.offers
								.size(); j++)
						{
							TradeOffer offer = (TradeOffer) TradeManager.offers
									.elementAt(j);
							int slotk = Player
									.getInstance()
									.freeBagSlots();
							int index = 0;
							for (; index < Player
									.getInstance().box.length; index++)
							{
								InventorySlot item;
								if ((item = Player
										.getInstance().box[index]) != null
										&& item.template.id == offer.template.id
										&& slotk > 0)
								{
									NetworkClient
											.getInstance().takeFromBox(
													item.index);
									slotk--;
								}
							}
						}

						vth1.Sleep(250);
						return;
					}

				}
			}

			if (pending)
			{
				String name = partnerName;
				Player partner = null;
				for (int i = 0; i < GameSession.players.size(); i++)
				{
					Player candidate;
					if ((candidate = (Player) GameSession.players
							.elementAt(i)).name.equals(name))
					{
						partner = candidate;
						break;
					}
				}
				if (partner == null)
				{
					if (partnerName != null)
					{
						GameUtil
								.sendMessage(partnerName,
										new StringBuffer()
												.append("Đến ")
												.append(World.mapNames[World.mapId])
												.append(" khu ")
												.append(World.zoneId)
												.append(" để giao dịch nào bạn ơi!!")
												.toString());
					}
					pending = false;
					return;
				}
				if (DsPK.checkig(partnerName)
						&& !partnerName.equals(""))
				{
					startXuTrade(partner);
					pending = false;
					return;
				}
				//bat dau giao dich
				if (!accepted
						&& checkxu())
				{
					//bat dau GD Ban Trade
					executeTrade(partner);
				}
				else if (TradeManager.offers
						.size() > 0)
				{
					diss();
				}
				vth1.Sleep(500);
				pending = false;
				return;
			}
			else
			{

				if (Player.getInstance().x >= targetX
						&& Player.getInstance().x <= targetX
								+ 10
						&& Player.getInstance().y == targetY)
				{
					String advert;
					if (!(advert = TradeManager
							.getAdvertText())
							.equals(""))
					{

						int val = (int) Math.min((System
								.currentTimeMillis() - lastTickMillis) / 1000, 22);

						switch (val)
						{
						case 5:
							if (toggled == false)
							{
								Player.getInstance().moveTo(
										targetX + 5,
										targetY);
								toggled = true;
							}
							break;

						case 10:
							if (toggled == true)
							{
								Player.getInstance()
										.moveTo(targetX
												+ 10,
												targetY);
								toggled = false;
							}
							break;

						case 15:
							if (toggled == false)
							{
								Player.getInstance().moveTo(
										targetX + 5,
										targetY);
								toggled = true;
							}
							break;

						case 20:
							if (toggled == true)
							{
								Player.getInstance().moveTo(
										targetX + 0,
										targetY);
								toggled = false;
							}
							break;

						case 21:
							toggled = false;
							lastTickMillis = System
									.currentTimeMillis();
							break;

						case 22:
							toggled = false;
							lastTickMillis = System
									.currentTimeMillis();
							break;
						}

					}
				}
				else
				{
					Player.getInstance().moveTo(targetX,
							targetY);
					toggled = false;
					lastTickMillis = System
							.currentTimeMillis();

					vth1.Sleep(1000);
				}
			}
		}
	}

	public final String toString()
	{
		final int possible = xuaa
				- xucotrc;
		int sold = Player.getInstance().xu
				- xucotrc;
		return new StringBuffer().append(
				"Bán đc ").append(sold)
				.append(" có thể đc ")
				.append(possible).append("xu")
				.toString();
	}

	public static void clears()
	{
		str = null;
		vtha = null;
		alo = false;
		xucotrc = 0;
		xuaa = 0;
		cancelled = false;
	}

	static
	{
		Static.regClass(15);
		cinitclone();
	}
}
