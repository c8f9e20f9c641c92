/*
 * Declares two run modes, BUY_AND_RUN and BUY_AND_KEEP.
 */
package com.zalroro.minevid.dtlTraders.utils.tradeguicommands.commands;

public enum RunMode {
  BUY_AND_RUN, BUY_AND_KEEP
}
