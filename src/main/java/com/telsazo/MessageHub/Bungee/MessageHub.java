/*
 * Proxy-side plugin entry point: it prepares config.yml, loads it, and optionally starts the
 * client update server on an async task. It then fills SQLQuery's static connection settings,
 * checks the table and loads the ban data, and registers the plugin-message listener and the three
 * console commands. Other classes read the static fields here, and a null updateServer means
 * updates are disabled.
 */
package com.telsazo.MessageHub.Bungee;

import com.telsazo.MessageHub.Bungee.SQL.SQLQuery;
import com.telsazo.MessageHub.Bungee.UpdateServer.UpdateServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class MessageHub extends Plugin {
	public static MessageHub				instance;
	public static UpdateServer				updateServer;
	public static Configuration				config;
	/**
	 * This value is used until the config overrides it, which happens only when updates are
	 * enabled.
	 */
	public static int downloadLimited = 200;
	@Override
	public void onEnable(){
		instance = this;
		this.checkConfig();
		try {
			config = ConfigurationProvider.getProvider(YamlConfiguration.class)
					.load(new File(this.getDataFolder(), "config.yml"));
		} catch (IOException e) {
			this.getLogger().warning("配置文件不存在,启动失败");
			e.printStackTrace();
			// A config that fails to load stops enabling here, before any SQL setup, listener or
			// command is registered.
			return;
		} 
		// When updates are disabled, updateServer stays null; the Update channel and the reload
		// command both test for that.
		if(!config.getBoolean("enableUpdate")){
			this.getLogger().warning("已经禁用了ClientHub自动更新");
		}
		else{
			updateServer = new UpdateServer(config.getString("updateFilePath"));
			// The value is clamped to at least 5: a configured 3 becomes 5, and 200 stays 200.
			downloadLimited = (config.getInt("downloadLimited")<5) ? 5 : config.getInt("downloadLimited");
			
			BungeeCord.getInstance().getScheduler().runAsync(this, updateServer);
		}
		// initMysql must run before checkTable and load, because those read the static connection
		// fields it sets.
		this.initMysql();
		SQLQuery.checkTable();
		SQLQuery.load();
		this.getProxy().getPluginManager().registerListener(this, new OnPluginMessageReceive());
		BungeeCord.getInstance().getPluginManager().registerCommand(this, new ReloadCommand("mreload"));
		BungeeCord.getInstance().getPluginManager().registerCommand(this, new BanCommand("bmban"));
		BungeeCord.getInstance().getPluginManager().registerCommand(this, new UnBanCommand("bmunban"));
	}
	@Override
	public void onDisable(){
		// The ban data is flushed on shutdown, in addition to the saves after each ban or unban.
		SQLQuery.save();
		this.getLogger().info("保存封禁信息成功");
	}
	private void initMysql(){
		SQLQuery.ip = config.getString("MySQL_IP");
		SQLQuery.port = config.getString("MySQL_port");
		SQLQuery.database = config.getString("MySQL_database");
		SQLQuery.banTable = config.getString("MySQL_ban_Table");
		SQLQuery.hardwareTable = config.getString("MySQL_hardware_Table");
		SQLQuery.user = config.getString("MySQL_user");
		SQLQuery.password = config.getString("MySQL_password");
	}
	/**
	 * The bundled config.yml is copied only when no file exists, so an edited config is never
	 * overwritten. A copy failure is only printed, and the load in onEnable then fails and aborts
	 * startup.
	 */
	private void checkConfig(){
		if(!this.getDataFolder().exists()){
			this.getDataFolder().mkdir();
		}
		final File file = new File(this.getDataFolder(), "config.yml");
		if(!file.exists()){
			try (InputStream in = this.getResourceAsStream("config.yml")) {
				Files.copy(in, file.toPath());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
