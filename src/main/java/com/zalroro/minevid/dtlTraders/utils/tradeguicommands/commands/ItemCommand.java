/*
 * Runs a stored command string for a player, first replacing every %player% with that player's
 * name. The executor picks the sender: the player, the server console, or a short-lived opped
 * Citizens NPC.
 */
package com.zalroro.minevid.dtlTraders.utils.tradeguicommands.commands;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

public class ItemCommand {
  private ItemCommandExecutor executor;
  private String command;

  public ItemCommand(ItemCommandExecutor executor, String command) {
    this.executor = executor;
    this.command = command;
  }

  public void execute(Player p) {
    CommandSender sender = null;
    // Each %player% is replaced, e.g. "give %player% diamond" for Steve becomes "give Steve
    // diamond".
    String cmd = command.replace("%player%",p.getName());
    switch (executor) {
      case PLAYER:
        // Chatting with a leading slash makes the player issue the command under their own
        // permissions.
        p.chat("/" + cmd);
        break;
      case CONSOLE:
        sender = Bukkit.getConsoleSender();
        Bukkit.dispatchCommand(sender, cmd);
        break;
      case OP:
        // Runs the command as a temporary opped NPC spawned at the player's location
        NPC npc = CitizensAPI.getNPCRegistry().createNPC(EntityType.PLAYER, "OPPlayer");
        npc.spawn(p.getLocation());
        npc.getEntity().setOp(true);
        sender = npc.getEntity();
        Bukkit.dispatchCommand(sender, command.replace("%player%",p.getName()));
        // Op is revoked right after dispatch and before despawning, so the NPC holds it for this
        // one command only.
        npc.getEntity().setOp(false);
        npc.despawn();
        CitizensAPI.getNPCRegistry().deregister(npc);
        break;
    }
  }

  public String serialize() {
    return "{Executor: " + executor.toString() + " | command: " + command + "}";
  }

  public ItemCommandExecutor getExecutor() {
    return executor;
  }

  public void setExecutor(ItemCommandExecutor executor) {
    this.executor = executor;
  }

  public String getCommand() {
    return command;
  }

  public void setCommand(String command) {
    this.command = command;
  }
}
