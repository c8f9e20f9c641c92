/*
 * Chooses which sender ItemCommand.execute runs a command as.
 */
package com.zalroro.minevid.dtlTraders.utils.tradeguicommands.commands;

public enum ItemCommandExecutor {
  PLAYER, CONSOLE, OP
}
