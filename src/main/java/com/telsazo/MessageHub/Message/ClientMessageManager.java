/*
 * Keeps the registry of client sub-channel handlers and routes incoming data to them. A handler is
 * identified by its sub-channel plus its owning plugin instance, so several plugins may share one
 * sub-channel while each plugin holds it at most once, and dispatch calls every handler of that
 * sub-channel.
 */
package com.telsazo.MessageHub.Message;

import com.google.gson.JsonObject;
import com.telsazo.MessageHub.MessageHub;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.bukkit.entity.Player;

public class ClientMessageManager {
	/**
	 * HashSet iteration order is unspecified, so handlers sharing a sub-channel run in no fixed
	 * order.
	 */
	private HashSet<AbstractClientMessageHandler> msgList = new HashSet<AbstractClientMessageHandler>();
	
	public boolean regsiterMsg(AbstractClientMessageHandler acm)
	{
		Iterator<AbstractClientMessageHandler> iterator =  msgList.iterator();
		AbstractClientMessageHandler cm;
		while(iterator.hasNext())
		{
			cm = iterator.next();
			// A duplicate is the same sub-channel with the same plugin instance, whichever handler
			// object it is.
			if(cm.getSubChannel().equals(acm.getSubChannel()) && cm.getPlugin() == acm.getPlugin())
			{
				MessageHub.instance.getLogger().warning("插件" + acm.getPlugin().getName() + "的ClientHub通道" + acm.getSubChannel() + "无法重复注册");
				return false;
			}
		}
		msgList.add(acm);
		MessageHub.instance.getLogger().warning("插件" + acm.getPlugin().getName() + "的ClientHub通道" + acm.getSubChannel() + "注册成功");
		return true;
	}
	
	public boolean unregsiterMsg(AbstractClientMessageHandler acm)
	{
		Iterator<AbstractClientMessageHandler> iterator =  msgList.iterator();
		AbstractClientMessageHandler cm;
		while(iterator.hasNext())
		{
			cm = iterator.next();
			// Matching by sub-channel and plugin, not identity, lets a different handler with the
			// same pair remove the registered one; at most one can match since registration
			// refuses duplicates.
			if(cm.getSubChannel().equals(acm.getSubChannel()) && cm.getPlugin() == acm.getPlugin())
			{
				iterator.remove();
				MessageHub.instance.getLogger().warning("插件" + acm.getPlugin().getName() + "的ClientHub通道" + acm.getSubChannel() + "已经注销");
				return true;
			}
		}
		MessageHub.instance.getLogger().warning("插件" + acm.getPlugin().getName() + "无法注销ClientHub通道" + acm.getSubChannel() + ",通道不存在");
		return false;
	}
	
	public List<AbstractClientMessageHandler> getClienMessge(String subChannel)
	{
		List<AbstractClientMessageHandler> result = new ArrayList<AbstractClientMessageHandler>();
		Iterator<AbstractClientMessageHandler> iterator =  msgList.iterator();
		AbstractClientMessageHandler cm;
		while(iterator.hasNext())
		{
			cm = iterator.next();
			if(cm.getSubChannel().equals(subChannel)) result.add(cm);
		}
		return result;
	}
	
	public void handlerAllSubChannel(String subChannel , Player p ,JsonObject data)
	{
		List<AbstractClientMessageHandler> result = getClienMessge(subChannel);
		for(AbstractClientMessageHandler acm : result)
			acm.handler(p, data);	
	}
}
