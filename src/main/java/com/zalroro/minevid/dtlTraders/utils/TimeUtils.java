/*
 * Converts times to and from strings in one fixed pattern, works out end times and turns second
 * counts into readable text. Discount end times are kept as strings in this pattern.
 * runDiscountTimer starts a repeating asynchronous task that walks every trade GUI page's buy
 * items and compares each discount end with the current time. When a discount has expired, it is
 * cleared and the GUI is saved.
 */
package com.zalroro.minevid.dtlTraders.utils;

import com.zalroro.minevid.dtlTraders.Main;
import com.zalroro.minevid.dtlTraders.guis.AGUI;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUI;
import com.zalroro.minevid.dtlTraders.guis.gui.TradeGUIPage;
import com.zalroro.minevid.dtlTraders.guis.items.AGUIItem;
import com.zalroro.minevid.dtlTraders.guis.items.CommandsGUIItem;
import com.zalroro.minevid.dtlTraders.guis.items.StaticGUIItem;
import com.zalroro.minevid.dtlTraders.guis.items.TradableGUIItem;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.TimeUnit;

import org.bukkit.scheduler.BukkitRunnable;

public class TimeUtils {

    private TimeUtils() {
    }

    /**
     * A day-first, 24-hour pattern with no zone, so all times are local. Fractions of a second are
     * dropped when formatting.
     */
    private static final String PATTERN = "dd/MM/yyyy HH:mm:ss";

    public static String serialize(LocalDateTime date) {
        return date.format(DateTimeFormatter.ofPattern(PATTERN));
    }

    public static LocalDateTime deserialize(String time) {
        return LocalDateTime.parse(time, DateTimeFormatter.ofPattern(PATTERN));
    }

    /**
     * Parses the start, adds the seconds and formats the result again. For example, 23:59:30 plus
     * 45 seconds ends at 00:00:15 on the following day.
     */
    public static String getEnd(String discountStart, int discountDurationSeconds) {
        LocalDateTime startTime = LocalDateTime.parse(discountStart, DateTimeFormatter.ofPattern(PATTERN));
        LocalDateTime endTime = startTime.plusSeconds(discountDurationSeconds);
        return endTime.format(DateTimeFormatter.ofPattern(PATTERN));
    }

    public static String getEnd(LocalDateTime start, int durationSeconds) {
        return start.plusSeconds(durationSeconds)
                .format(DateTimeFormatter.ofPattern(PATTERN));
    }

    /**
     * Zero or negative input gives "-". For 3725, days is 0, hours is 1, minutes is 62 - 60 = 2
     * and seconds is 3725 - 3720 = 5. That gives "1 hour 2 minutes 5 seconds " with a trailing
     * space.
     */
    public static String secondsToString(int pTime) {
        if (pTime <= 0)
            return "-";
        int days = (int) TimeUnit.SECONDS.toDays(pTime);
        // Each unit subtracts the whole larger units already counted, which leaves only its
        // remainder.
        long hours = TimeUnit.SECONDS.toHours(pTime) - days * 24;
        long minutes = TimeUnit.SECONDS.toMinutes(pTime) - (TimeUnit.SECONDS.toHours(pTime) * 60);
        long seconds = TimeUnit.SECONDS.toSeconds(pTime) - (TimeUnit.SECONDS.toMinutes(pTime) * 60);
        StringBuilder sb = new StringBuilder();
        // Zero units are skipped, and a count of exactly 1 takes the singular word.
        if (days != 0) sb.append(days).append((days != 1) ? " days" : " day").append(" ");
        if (hours != 0) sb.append(hours).append((hours != 1) ? " hours" : " hour").append(" ");
        if (minutes != 0) sb.append(minutes).append((minutes != 1) ? " minutes" : " minute").append(" ");
        if (seconds != 0) sb.append(seconds).append((seconds != 1) ? " seconds" : " second").append(" ");
        return sb.toString();
    }

    public static void runDiscountTimer() {

        // runTaskTimerAsynchronously waits 20 ticks before the first run and then repeats every
        // 100 ticks, off the server's main thread.
        new BukkitRunnable() {

            @Override
            public void run() {
                for (AGUI gui : Main.getInstance().getGuiListService().getGUIs()) {
                    if (gui instanceof TradeGUI) {
                        TradeGUI tradeGUI = (TradeGUI) gui;
                        for (TradeGUIPage guiPage : tradeGUI.getPages()) {
                            // Only items under the "buy" key are checked.
                            AGUIItem[] buyItems = guiPage.getItems("buy");
                            for (int i = 0; i < buyItems.length; i++) {
                                AGUIItem aguiItem = buyItems[i];
                                if (!(aguiItem instanceof StaticGUIItem)) {
                                    if (aguiItem instanceof CommandsGUIItem) {
                                        CommandsGUIItem commandsGUIItem = (CommandsGUIItem) aguiItem;
                                        // A zero duration or a null end counts as having no
                                        // running discount.
                                        if ((commandsGUIItem.getDiscountDurationSeconds() != 0) && (commandsGUIItem.getDiscountEnd() != null)) {
                                            // The stored end string must be in PATTERN, or
                                            // deserialize throws.
                                            if (LocalDateTime.now().isAfter(deserialize(commandsGUIItem.getDiscountEnd()))) {
                                                // The discount is cleared and the end time is
                                                // recalculated from now with a duration of 0. The
                                                // whole GUI is then saved once for each expired
                                                // item.
                                                commandsGUIItem.setDiscountPrice(0);
                                                commandsGUIItem.calculateEndTime(LocalDateTime.now(), 0);
                                                Main.getInstance().getGuiListService().saveGUI(gui);
                                            }
                                        }
                                    }
                                    if (aguiItem instanceof TradableGUIItem) {
                                        TradableGUIItem tradableGUIItem = (TradableGUIItem) aguiItem;
                                        if ((tradableGUIItem.getDiscountDurationSeconds() != 0) && (tradableGUIItem.getDiscountEnd() != null)) {
                                            if (LocalDateTime.now().isAfter(deserialize(tradableGUIItem.getDiscountEnd()))) {
                                                // Tradable items reset a percentage, where commands
                                                // items reset a price; the expiry check is the same
                                                // for both.
                                                tradableGUIItem.setDiscountPercentage(0);
                                                tradableGUIItem.calculateEndTime(LocalDateTime.now(), 0);
                                                Main.getInstance().getGuiListService().saveGUI(gui);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }.runTaskTimerAsynchronously(Main.getInstance(), 20, 100);
    }


}
