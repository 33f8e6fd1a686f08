/*
 * Backend-server plugin that exchanges data with a custom client over the "ClientHub" channel and
 * with the proxy over "BungeeCord". On enable it loads Settings, registers the channels, listeners
 * and commands, builds the client monitor and message manager, and hooks optional economy, mob,
 * coupon and experience plugins. Two timers run: a main-thread one caches each player's nearby
 * entities, and an async one reads that cache through PlayerDataSender. The static helpers
 * serialise items, encode custom inventory metadata as JSON in the inventory title, split long
 * client messages, and send hardware ids to the proxy for ban checks.
 */
package com.telsazo.MessageHub;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telsazo.Coupons.API.CouponAPI;
import com.telsazo.MessageHub.Commands.BanCommand;
import com.telsazo.MessageHub.Commands.BroadCommand;
import com.telsazo.MessageHub.Commands.UnBanCommand;
import com.telsazo.MessageHub.Config.ConfigurationLoader;
import com.telsazo.MessageHub.Config.Settings;
import com.telsazo.MessageHub.DataSender.PlayerDataSender;
import com.telsazo.MessageHub.Event.ClientHubSendClientItemEvent;
import com.telsazo.MessageHub.Listeners.InventoryListeners;
import com.telsazo.MessageHub.Listeners.OnPlayerChat;
import com.telsazo.MessageHub.Listeners.OnPlayerJoin;
import com.telsazo.MessageHub.Listeners.OnPlayerJoined;
import com.telsazo.MessageHub.Message.ClientMessageManager;
import com.telsazo.MessageHub.Monitor.PlayerClientMonitor;
import com.telsazo.MessageHub.PluginMessage.OnPluginMessageFromBungee;
import com.telsazo.MessageHub.PluginMessage.OnPluginMessageFromClientHub;
import com.telsazo.MessageHub.Utils.StringUtil;
import com.telsazo.PlayerExp.API.ExpAPI;

import io.lumine.xikage.mythicmobs.MythicMobs;
import io.lumine.xikage.mythicmobs.api.bukkit.BukkitAPIHelper;

import java.util.List;

import net.milkbowl.vault.economy.Economy;
import net.minecraft.server.v1_12_R1.NBTTagCompound;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class MessageHub extends JavaPlugin implements CommandExecutor{
	public static MessageHub						instance = null;
	public static PlayerClientMonitor				clientMonitor;
	public static ClientMessageManager				cmManager;
	/**
	 * This field stays null when no Vault economy provider is registered, and the three API fields
	 * below stay null unless their plugin is enabled, so callers must null-check them.
	 */
	public static Economy vault = null;
	//支持其他插件的api
	public static BukkitAPIHelper mApi = null;
	public static CouponAPI cApi = null;
	public static ExpAPI eApi = null;
	
	/**
	 * Client messages longer than this are sent in pieces of MAX_STRING_LEN + 1 = 1000 characters.
	 */
	public static int MAX_STRING_LEN = 999;
	/**
	 * This shared monitor serialises sendClientRawMessage across the main thread and the async
	 * sender.
	 */
	public static Object lock = "lock";
	@Override
	public void onEnable(){
		instance = this;
		ConfigurationLoader.loadYamlConfiguration(this, Settings.class, true);
		
		setupEconomy();
		this.getServer().getMessenger().registerOutgoingPluginChannel(this, "ClientHub");
		this.getServer().getMessenger().registerIncomingPluginChannel(this, "ClientHub", new OnPluginMessageFromClientHub());
		this.getServer().getMessenger().registerOutgoingPluginChannel(this, "BungeeCord");
		this.getServer().getMessenger().registerIncomingPluginChannel(this, "BungeeCord", new OnPluginMessageFromBungee());
		
		Bukkit.getPluginManager().registerEvents(new OnPlayerJoin(), this);
		Bukkit.getPluginManager().registerEvents(new OnPlayerChat(), this);
		Bukkit.getPluginManager().registerEvents(new InventoryListeners(), this);
		// The OnPlayerJoined listener is registered only when PlayerSync is enabled.
		if(Bukkit.getPluginManager().isPluginEnabled("PlayerSync")){
			Bukkit.getPluginManager().registerEvents(new OnPlayerJoined(), this);
		}
		this.getCommand("mreload").setExecutor(this);
		this.getCommand("mb").setExecutor(new BroadCommand());
		this.getCommand("mban").setExecutor(new BanCommand());
		this.getCommand("munban").setExecutor(new UnBanCommand());
		
		// The monitor receives the check delay and result interval once, at enable time.
		clientMonitor = new PlayerClientMonitor(Settings.I.checkDelay, Settings.I.allowClientResultMaxInterval);
		cmManager = new ClientMessageManager();
		
		this.getLogger().info("MessageHub启动成功!!!!");
		
		if(Bukkit.getPluginManager().isPluginEnabled("MythicMobs")){
			mApi = MythicMobs.inst().getAPIHelper();
		}
		if(Bukkit.getPluginManager().isPluginEnabled("Coupons")){
			cApi = new CouponAPI();
		}
		if(Bukkit.getPluginManager().isPluginEnabled("PlayerExp")){
			eApi = new ExpAPI();
		}
		startGetPlayerNear();
		startPlayerDataSender();
	}
	private void startGetPlayerNear(){
		// This runs every 20 ticks on the main thread, where entity lookups are made. It caches
		// entities within 64 blocks on each axis so the async sender can read the lists instead of
		// querying the world itself.
		Bukkit.getScheduler().runTaskTimer(this, new Runnable(){
			@Override
			public void run() {
				for(Player p:Bukkit.getOnlinePlayers()){
					List<Entity> list = p.getNearbyEntities(64, 64, 64);
					PlayerDataSender.nearEntities.put(p, list);
				}
			}}, 20, 20);
	}
	private void startPlayerDataSender(){
		// Settings.I.playerDataSendinterval is used as both the initial delay and the period, in
		// ticks.
		Bukkit.getScheduler().runTaskTimerAsynchronously(this, new Runnable(){
			@Override
			public void run() {
				for(Player p:Bukkit.getOnlinePlayers()){
					try {
						new PlayerDataSender(p).send();
					}
					catch(NullPointerException e) {
					}
				}
			}}, Settings.I.playerDataSendinterval, Settings.I.playerDataSendinterval);
	}
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		ConfigurationLoader.loadYamlConfiguration(this, Settings.class, true);
		sender.sendMessage("重载messagehub成功");
		return true;
	}
	
	public static JsonObject itemStackToJson(ItemStack item){
		//ClientHubSendClientItemEvent 允许其他插件编辑物品,然后在传递给客户端
		ClientHubSendClientItemEvent event = new ClientHubSendClientItemEvent(item);
		Bukkit.getPluginManager().callEvent(event);
		item = event.getItemStack();
		
		JsonObject job = new JsonObject();
		job.addProperty("id", item.getTypeId());
		job.addProperty("data", item.getData().getData());
		job.addProperty("amount", item.getAmount());
		job.addProperty("durability",item.getDurability());
		net.minecraft.server.v1_12_R1.ItemStack i =CraftItemStack.asNMSCopy(item);
		NBTTagCompound nbt = i.getTag();
		// An item with no NBT tag is sent with an empty "nbt" string rather than a missing key.
		String nbtString= "";
		if(nbt != null){
			nbtString = nbt.toString();
		}
		job.addProperty("nbt",nbtString);
		return job;
	}
	/**
	 * The JSON {"ClientHub":{"id","title","data"}} is stored as the inventory title, so the client
	 * and the getters below can recover it. The chest always has 54 slots: items past index 53 are
	 * ignored, and null or AIR entries leave their slot empty.
	 */
	public static void openClientCustomInventory(Player p,int invId,String title,ItemStack[] items,JsonObject otherData){
		JsonObject job = new JsonObject();
		job.addProperty("id", invId);
		job.addProperty("title",title);
		if(otherData != null){
			job.add("data", otherData);
		}
		JsonObject json = new JsonObject();
		json.add("ClientHub", job);
		Inventory inv = Bukkit.createInventory(p, 54, json.toString());
		if(items != null){
			for(int i=0;i<items.length && i<54;i++){
				if(items[i] != null && items[i].getType() != Material.AIR) {
					inv.setItem(i, items[i]);
				}
			}
		}
		p.openInventory(inv);
	}
	/**
	 * 获取客户端自定义界面的id
	 */
	public static int getClientCustomInventoryId(Inventory inv){
		String title = inv.getTitle();
		JsonObject json = toJson(title);
		if(json == null){
			return -1;
		}
		else if(!json.has("ClientHub")){
			return -1;
		}
		JsonObject job = json.get("ClientHub").getAsJsonObject();
		return job.get("id").getAsInt();
	}
	/**
	 * Returns the whole "ClientHub" object (id, title, data), or null for an ordinary inventory.
	 */
	public static JsonObject getClientCustomInventoryJson(Inventory inv){
		String title = inv.getTitle();
		JsonObject json = toJson(title);
		if(json == null){
			return null;
		}
		else if(!json.has("ClientHub")){
			return null;
		}
		return json.get("ClientHub").getAsJsonObject();
	}
	/**
	 * 获取客户端自定义界面的额外数据
	 */
	public static JsonObject getClientCustomInventoryData(Inventory inv){
		String title = inv.getTitle();
		JsonObject json = toJson(title);
		if(json == null){
			return null;
		}
		else if(!json.has("ClientHub")){
			return null;
		}
		JsonObject job = json.get("ClientHub").getAsJsonObject();
		if(!job.has("data")){
			return null;
		}
		else{
			return job.get("data").getAsJsonObject();
		}
	}
	/**
	 * A title that is not a JSON object yields null. For example, "Chest" either fails to parse or
	 * parses to a primitive, on which getAsJsonObject throws, and the catch maps that to null.
	 */
	private static JsonObject toJson(String text){
		JsonElement je = null;
		try{
			je = new JsonParser().parse(text);
			if(je == null || je.isJsonNull()){
				return null;
			}
			return je.getAsJsonObject();
		}catch(Exception e){
			return null;
		}
	}
	public static synchronized void sendClientMessage(Player p,JsonObject job){
		String raw = job.toString();
		sendClientRawMessage(p, raw);
	}
	/**
	 * Text of 999 characters or fewer goes out as one writeUTF message. Longer text goes out as
	 * pieces, and when the length is an exact multiple of 1000, an empty message follows them. For
	 * example, 1000 or 2000 characters get the trailing empty message, while 2500 does not.
	 * Holding the lock keeps pieces from concurrent callers from interleaving for the client.
	 */
	public static synchronized void sendClientRawMessage(Player p,String raw){
		synchronized(lock){
		if(raw.length() > MAX_STRING_LEN){
			
			List<String> list = StringUtil.getStrList(raw, (MAX_STRING_LEN +1));
			for(String s:list){
				ByteArrayDataOutput bout = ByteStreams.newDataOutput();
				bout.writeUTF(s);
				instance.sendClient(p, bout.toByteArray());
			}
			if((raw.length() % (MAX_STRING_LEN +1))==0){
				ByteArrayDataOutput bout = ByteStreams.newDataOutput();
				bout.writeUTF("");
				instance.sendClient(p, bout.toByteArray());
			}
		}
		else{
			ByteArrayDataOutput bout = ByteStreams.newDataOutput();
			bout.writeUTF(raw);
			instance.sendClient(p, bout.toByteArray());
		}
		}
	}
	/**
	 * A null player is ignored, because a plugin message needs a player connection to travel on.
	 */
	private void sendClient(Player p, byte[] bytes) {
		if(p == null){
			return;
		}
		p.sendPluginMessage(this, "ClientHub", bytes);
	}
	
	/**
	 * Sends "HardwareInfo" plus a {player, hardware} JSON to the proxy. There the handler kicks
	 * the player if the hardware is banned, or records the link otherwise.
	 */
	public static void hardwareInfoHandler(Player p,String md5){
		JsonObject job = new JsonObject();
		job.addProperty("player", p.getName());
		job.addProperty("hardware", md5);
		ByteArrayDataOutput out = ByteStreams.newDataOutput();
		out.writeUTF("HardwareInfo");
		out.writeUTF(job.toString());
		sendBungeeMessage(p, out.toByteArray());
	}
	
	public static void sendBungeeMessage(Player p, byte[] bytes) {
		instance.sendBungee(p, bytes);
	}
	/**
	 * The message travels over this player's connection, so the player must be online on this
	 * server.
	 */
	private void sendBungee(Player p, byte[] bytes) {
		p.sendPluginMessage(this, "BungeeCord", bytes);
	}
	/**
	 * This method sets vault from the registered Economy service, if there is one, and returns
	 * whether one was found.
	 */
	private boolean setupEconomy() {
		RegisteredServiceProvider<Economy> economyProvider = Bukkit.getServicesManager().getRegistration(Economy.class);
		if (economyProvider != null) {
		    vault = economyProvider.getProvider();
		}

		return (vault != null);
	}
}
