// Stand-in of the game server (not the real one): loads the plug-ins, plays the players at its
// console (one line a command, see README) and prints what they are told. Time passes only with
// "tick". Start: java -jar host-stubs-server.jar [--with NAME[=ARG]]... [--without NAME]...
package org.bukkit.craftbukkit.v1_16_R3;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.mraxetv.beasttokens.BeastTokens;
import me.playernguyen.opteco.OptEco;
import me.xanium.gemseconomy.GemsEconomy;
import net.citizensnpcs.Citizens;
import net.milkbowl.vault.Vault;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public class CraftServer implements Server {
    private final File folder;
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = new Console();
    private final Map<String, CraftPlayer> players = new LinkedHashMap<>();
    private final World world = new World("world");
    private final List<Plugin> enabledOrder = new ArrayList<>();
    private final StringBuilder captured = new StringBuilder();
    private boolean running = true;

    private CraftServer(File folder) {
        this.folder = folder;
    }

    public static void main(String[] args) throws IOException {
        CraftServer server = start(new File("."), args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (server.running && (line = in.readLine()) != null) {
            server.run(line);
        }
        if (server.running) {
            server.run("stop");
        }
        System.exit(0);
    }

    /**
     * Starts a server in folder: the built-in stand-in plug-ins (Citizens and Vault unless left
     * out with "--without NAME"; GemsEconomy=currency, BeastTokens and OptEco with "--with"),
     * every plug-in jar in ./plugins and every plugin.yml on the class path.
     */
    public static CraftServer start(File folder, String... options) {
        CraftServer server = new CraftServer(folder);
        Bukkit.setServer(server);
        Map<String, String> builtIns = new LinkedHashMap<>();
        builtIns.put("Citizens", null);
        builtIns.put("Vault", null);
        for (int i = 0; i < options.length; i++) {
            if (options[i].equals("--with") && i + 1 < options.length) {
                String[] nameArg = options[++i].split("=", 2);
                builtIns.put(nameArg[0], nameArg.length > 1 ? nameArg[1] : null);
            } else if (options[i].equals("--without") && i + 1 < options.length) {
                builtIns.remove(options[++i]);
            } else {
                throw new IllegalArgumentException("Unknown option " + options[i]);
            }
        }
        server.print("Starting the stand-in server in " + folder.getAbsolutePath());
        List<JavaPlugin> loaded = new ArrayList<>();
        builtIns.forEach((name, arg) -> loaded.add(server.builtIn(name, arg)));
        loaded.addAll(server.loadPlugins());
        for (JavaPlugin plugin : loaded) {
            server.pluginManager.addPlugin(plugin);
        }
        server.enableAll(loaded);
        server.print("Done");
        return server;
    }

    private JavaPlugin builtIn(String name, String arg) {
        JavaPlugin plugin;
        switch (name) {
            case "Citizens":
                plugin = new Citizens();
                break;
            case "Vault":
                plugin = new Vault();
                break;
            case "GemsEconomy":
                plugin = new GemsEconomy(arg == null ? "Valis" : arg);
                break;
            case "BeastTokens":
                plugin = new BeastTokens();
                break;
            case "OptEco":
                plugin = new OptEco();
                break;
            default:
                throw new IllegalArgumentException("No stand-in plug-in named " + name);
        }
        PluginDescriptionFile description = new PluginDescriptionFile(name, "stand-in", plugin.getClass().getName());
        plugin.init(this, description, new File(folder, "plugins/" + name), null);
        return plugin;
    }

    private List<JavaPlugin> loadPlugins() {
        List<URL> sources = new ArrayList<>();
        File[] jars = new File(folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars != null) {
            for (File jar : jars) {
                try {
                    sources.add(new URL("jar:" + jar.toURI().toURL() + "!/plugin.yml"));
                } catch (IOException ex) {
                    print("Could not read " + jar + ": " + ex);
                }
            }
        }
        try {
            Enumeration<URL> onClassPath = CraftServer.class.getClassLoader().getResources("plugin.yml");
            sources.addAll(Collections.list(onClassPath));
        } catch (IOException ex) {
            print("Could not read the class path: " + ex);
        }
        List<JavaPlugin> result = new ArrayList<>();
        for (URL source : sources) {
            try {
                JavaPlugin plugin = load(source);
                if (pluginManager.getPlugin(plugin.getName()) != null || result.stream().anyMatch(p -> p.getName().equals(plugin.getName()))) {
                    print("Ambiguous plugin name " + plugin.getName() + ": " + source + " is skipped");
                    continue;
                }
                result.add(plugin);
            } catch (Exception ex) {
                print("Could not load plugin from " + source + ": " + ex);
                ex.printStackTrace();
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private JavaPlugin load(URL pluginYml) throws Exception {
        Map<String, Object> yaml;
        try (InputStream in = pluginYml.openStream()) {
            yaml = (Map<String, Object>) new Yaml(new SafeConstructor(new LoaderOptions())).load(in);
        }
        PluginDescriptionFile description = new PluginDescriptionFile(yaml);
        String text = pluginYml.toString();
        URL base = new URL(text.substring(0, text.length() - "plugin.yml".length()));
        ClassLoader loader = text.startsWith("jar:")
                ? new URLClassLoader(new URL[]{new URL(text.substring(4, text.indexOf("!/")))}, CraftServer.class.getClassLoader())
                : CraftServer.class.getClassLoader();
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(folder, "plugins/" + description.getName()), base);
        return plugin;
    }

    /** Enables each plug-in once the plug-ins it (soft)depends on that are present are enabled. */
    private void enableAll(List<JavaPlugin> loaded) {
        List<JavaPlugin> waiting = new ArrayList<>(loaded);
        while (!waiting.isEmpty()) {
            JavaPlugin next = null;
            for (JavaPlugin plugin : waiting) {
                List<String> needs = new ArrayList<>(plugin.getDescription().getDepend());
                needs.addAll(plugin.getDescription().getSoftDepend());
                if (needs.stream().noneMatch(n -> waiting.stream().anyMatch(w -> w != plugin && w.getName().equals(n)))) {
                    next = plugin;
                    break;
                }
            }
            if (next == null) {
                next = waiting.get(0);
            }
            waiting.remove(next);
            String missing = next.getDescription().getDepend().stream()
                    .filter(n -> pluginManager.getPlugin(n) == null).findFirst().orElse(null);
            if (missing != null) {
                print("Could not load " + next.getName() + ": Unknown dependency " + missing);
                continue;
            }
            pluginManager.enablePlugin(next);
            enabledOrder.add(next);
        }
    }

    public synchronized void print(String line) {
        System.out.println(line);
        captured.append(line).append('\n');
    }

    /** What the last console line, or the start, printed. */
    public synchronized String output() {
        return captured.toString();
    }

    public boolean isRunning() {
        return running;
    }

    public File getFolder() {
        return folder;
    }

    public World getWorld() {
        return world;
    }

    /** Runs one console line and returns what the server printed meanwhile. */
    public synchronized String run(String line) {
        captured.setLength(0);
        String trimmed = line.trim();
        if (!trimmed.isEmpty() && !trimmed.startsWith("#")) {
            try {
                handle(trimmed);
            } catch (IllegalArgumentException ex) {
                print("! " + ex.getMessage());
            } catch (RuntimeException ex) {
                print("! " + ex);
                ex.printStackTrace();
            }
        }
        return captured.toString();
    }

    private void handle(String line) {
        if (!running) {
            throw new IllegalArgumentException("the server is stopped");
        }
        String[] words = line.split("\\s+");
        if (words[0].endsWith(":") && words[0].length() > 1) {
            player(words[0].substring(0, words[0].length() - 1)).chat(line.substring(line.indexOf(':') + 1).trim());
            return;
        }
        switch (words[0]) {
            case "join":
                join(arg(words, 1), words.length > 2 && words[2].equals("op"));
                break;
            case "perm":
                player(arg(words, 1)).grant(arg(words, 2));
                print(words[1] + " now holds " + words[2]);
                break;
            case "money":
                money(player(arg(words, 1)), words.length > 2 ? number(words[2]) : null);
                break;
            case "give":
                give(player(arg(words, 1)), words);
                break;
            case "hold":
                player(arg(words, 1)).getInventory().setHeldItemSlot((int) number(arg(words, 2)));
                break;
            case "console":
                dispatchCommand(console, line.substring("console".length()).trim());
                break;
            case "click":
                click(player(arg(words, 1)), (int) number(arg(words, 2)), words.length > 3 ? words[3] : "left");
                break;
            case "type":
                String[] typed = line.split("\\s+", 3);
                type(player(arg(words, 1)), typed.length > 2 ? typed[2] : "");
                break;
            case "close":
                player(arg(words, 1)).closeInventory();
                break;
            case "show":
                show(player(arg(words, 1)));
                break;
            case "npc":
                npc(words);
                break;
            case "use":
                CraftPlayer user = player(arg(words, 1));
                pluginManager.callEvent(new PlayerInteractEvent(user, user.heldItem(), EquipmentSlot.HAND));
                break;
            case "place":
                place(player(arg(words, 1)));
                break;
            case "tick":
                long ticks = words.length > 1 ? (long) number(words[1]) : 1;
                for (long i = 0; i < ticks; i++) {
                    scheduler.tick();
                }
                break;
            case "quit":
                quit(player(arg(words, 1)));
                break;
            case "stop":
                stop();
                break;
            default:
                throw new IllegalArgumentException("unknown console line: " + line);
        }
    }

    private static String arg(String[] words, int index) {
        if (index >= words.length) {
            throw new IllegalArgumentException("missing argument " + index + " for " + words[0]);
        }
        return words[index];
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException ex) {
            throw new IllegalArgumentException("not a number: " + text);
        }
    }

    private CraftPlayer player(String name) {
        CraftPlayer player = players.get(name.toLowerCase(Locale.ROOT));
        if (player == null) {
            throw new IllegalArgumentException("unknown player: " + name);
        }
        return player;
    }

    private void join(String name, boolean op) {
        if (players.containsKey(name.toLowerCase(Locale.ROOT))) {
            throw new IllegalArgumentException(name + " is already online");
        }
        players.put(name.toLowerCase(Locale.ROOT), new CraftPlayer(this, name, op));
        print(name + " joined the game" + (op ? " (op)" : ""));
    }

    private void quit(CraftPlayer player) {
        player.closeInventory();
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player.getName().toLowerCase(Locale.ROOT));
        print(player.getName() + " left the game");
    }

    /** Reads or sets the balance in the economy a plug-in would hook first. */
    private void money(CraftPlayer player, Double amount) {
        String[] order = {"GemsEconomy", "BeastTokens", "OptEco", "Vault"};
        for (String name : order) {
            Plugin plugin = pluginManager.getPlugin(name);
            if (plugin instanceof StandInEconomy && plugin.isEnabled()) {
                StandInEconomy economy = (StandInEconomy) plugin;
                if (amount != null) {
                    economy.setBalance(player, amount);
                }
                print(player.getName() + " has " + String.format(Locale.ROOT, "%.2f", economy.getBalance(player)) + " (" + name + ")");
                return;
            }
        }
        throw new IllegalArgumentException("no economy plug-in is enabled");
    }

    private void give(CraftPlayer player, String[] words) {
        Material material = Material.getMaterial(arg(words, 2).toUpperCase(Locale.ROOT));
        if (material == null || material == Material.AIR) {
            throw new IllegalArgumentException("unknown material: " + words[2]);
        }
        ItemStack item = new ItemStack(material, words.length > 3 ? (int) number(words[3]) : 1);
        if (words.length > 4) {
            ItemMeta meta = item.getItemMeta();
            StringBuilder name = new StringBuilder();
            for (int i = 4; i < words.length; i++) {
                name.append(i > 4 ? " " : "").append(words[i]);
            }
            meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name.toString()));
            item.setItemMeta(meta);
        }
        Map<Integer, ItemStack> left = player.getInventory().addItem(item);
        if (!left.isEmpty()) {
            print("! " + left.get(0).getAmount() + " did not fit in " + player.getName() + "'s inventory");
        }
    }

    private void click(CraftPlayer player, int rawSlot, String kind) {
        InventoryView view = player.getOpenInventory();
        if (view == null) {
            throw new IllegalArgumentException(player.getName() + " has no view open");
        }
        int size = view.getTopInventory().getSize() + view.getBottomInventory().getSize();
        if (rawSlot < 0 || rawSlot >= size) {
            throw new IllegalArgumentException("no raw slot " + rawSlot + " in the open view");
        }
        ItemStack inSlot = view.getItem(rawSlot);
        ItemStack cursor = view.getCursor();
        ClickType click;
        InventoryAction action;
        switch (kind) {
            case "left":
                click = ClickType.LEFT;
                // A left click onto a slot holding the same kind of item is still a swap of whole
                // stacks here, while the game server merges the two stacks.
                action = inSlot != null ? (cursor != null ? InventoryAction.SWAP_WITH_CURSOR : InventoryAction.PICKUP_ALL)
                        : (cursor != null ? InventoryAction.PLACE_ALL : InventoryAction.NOTHING);
                break;
            case "right":
                click = ClickType.RIGHT;
                // A right click is reported as PICKUP_HALF or PLACE_ONE, but below it swaps whole
                // stacks just like a left click, while the game server picks up half the stack or
                // places a single item.
                action = inSlot != null ? (cursor != null ? InventoryAction.SWAP_WITH_CURSOR : InventoryAction.PICKUP_HALF)
                        : (cursor != null ? InventoryAction.PLACE_ONE : InventoryAction.NOTHING);
                break;
            case "shift":
                click = ClickType.SHIFT_LEFT;
                // A shift click moves the whole stack into the first empty slot of the other
                // inventory and leaves it in place when there is none, without first merging into
                // matching stacks as the game server does.
                action = inSlot != null ? InventoryAction.MOVE_TO_OTHER_INVENTORY : InventoryAction.NOTHING;
                break;
            case "middle":
                click = ClickType.MIDDLE;
                // A middle click is reported as CLONE_STACK but changes no slot and no cursor in
                // this stub, while the game server puts a full copy on the cursor for players in
                // creative mode.
                action = inSlot != null ? InventoryAction.CLONE_STACK : InventoryAction.NOTHING;
                break;
            default:
                throw new IllegalArgumentException("unknown click: " + kind);
        }
        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot, click, action);
        pluginManager.callEvent(event);
        if (event.isCancelled() || player.getOpenInventory() != view) {
            return;
        }
        Inventory inventory = view.getInventory(rawSlot);
        int slot = view.convertSlot(rawSlot);
        if (click == ClickType.LEFT || click == ClickType.RIGHT) {
            view.setCursor(inSlot == null ? null : inSlot.clone());
            inventory.setItem(slot, cursor);
        } else if (click == ClickType.SHIFT_LEFT && inSlot != null) {
            Inventory other = inventory == view.getTopInventory() ? view.getBottomInventory() : view.getTopInventory();
            int empty = other.firstEmpty();
            if (empty >= 0) {
                other.setItem(empty, inSlot);
                inventory.setItem(slot, null);
            }
        }
    }

    /** Types text into the open anvil: the result slot's item carries it as its name, then is clicked. */
    private void type(CraftPlayer player, String text) {
        InventoryView view = player.getOpenInventory();
        if (view == null || view.getTopInventory().getType() != InventoryType.ANVIL) {
            throw new IllegalArgumentException(player.getName() + " has no text prompt open");
        }
        ItemStack left = view.getTopInventory().getItem(0);
        ItemStack result = left == null ? new ItemStack(Material.PAPER) : left.clone();
        ItemMeta meta = result.getItemMeta();
        meta.setDisplayName(text);
        result.setItemMeta(meta);
        view.getTopInventory().setItem(2, result);
        click(player, 2, "left");
    }

    private void show(CraftPlayer player) {
        InventoryView view = player.getOpenInventory();
        int offset = 0;
        if (view == null) {
            print(player.getName() + " has no view open");
        } else {
            Inventory top = view.getTopInventory();
            offset = top.getSize();
            print(player.getName() + " view \"" + ChatColor.stripColor(view.getTitle()) + "\" (" + top.getSize() + ")");
            for (int i = 0; i < top.getSize(); i++) {
                if (top.getItem(i) != null) {
                    print("  " + i + ": " + describe(top.getItem(i)));
                }
            }
            if (view.getCursor() != null) {
                print("  cursor: " + describe(view.getCursor()));
            }
        }
        print(player.getName() + " inventory");
        Inventory own = player.getInventory();
        for (int i = 0; i < own.getSize(); i++) {
            if (own.getItem(i) != null) {
                print("  " + (offset + i) + ": " + describe(own.getItem(i)));
            }
        }
    }

    private static String describe(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        StringBuilder text = new StringBuilder(item.getType() + " x" + item.getAmount()
                + " \"" + ChatColor.stripColor(meta.getDisplayName()) + "\"");
        if (meta.hasLore()) {
            for (String line : meta.getLore()) {
                text.append(" | ").append(ChatColor.stripColor(line));
            }
        }
        return text.toString();
    }

    private void npc(String[] words) {
        Plugin citizens = pluginManager.getPlugin("Citizens");
        if (!(citizens instanceof Citizens) || !citizens.isEnabled()) {
            throw new IllegalArgumentException("Citizens is not enabled");
        }
        if (arg(words, 1).equals("create")) {
            print("created NPC " + ((Citizens) citizens).create(arg(words, 2)).getId());
        } else if (words[1].equals("click")) {
            ((Citizens) citizens).click(player(arg(words, 2)), (int) number(arg(words, 3)), words.length > 4 && words[4].equals("left"));
        } else {
            throw new IllegalArgumentException("unknown npc line: npc " + words[1]);
        }
    }

    private void place(CraftPlayer player) {
        ItemStack inHand = player.heldItem();
        if (inHand == null) {
            throw new IllegalArgumentException(player.getName() + " holds nothing");
        }
        BlockPlaceEvent event = new BlockPlaceEvent(player, inHand);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            // No block is put into the world and only the held stack shrinks by one, while the
            // game server places the block.
            inHand.setAmount(inHand.getAmount() - 1);
            print(player.getName() + " placed " + inHand.getType());
        }
    }

    /** Disables every plug-in, last enabled first, and ends the server. */
    public void stop() {
        print("Stopping the server");
        List<Plugin> reversed = new ArrayList<>(enabledOrder);
        Collections.reverse(reversed);
        for (Plugin plugin : reversed) {
            pluginManager.disablePlugin(plugin);
        }
        running = false;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public Inventory createInventory(InventoryHolder holder, int size, String title) {
        // The holder is ignored and the size is not checked, while the Bukkit API keeps the holder
        // and rejects chest sizes that are not a multiple of nine.
        return new Inventory(InventoryType.CHEST, size, title == null ? "Chest" : title);
    }

    @Override
    public int broadcastMessage(String message) {
        for (CraftPlayer player : players.values()) {
            player.sendMessage(message);
        }
        console.sendMessage(message);
        return players.size();
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        String label = words[0].startsWith("/") ? words[0].substring(1) : words[0];
        String[] args = new String[words.length - 1];
        System.arraycopy(words, 1, args, 0, args.length);
        // Only plug-in commands are searched, the first match in plug-in order wins, and labels
        // prefixed with a plug-in name are not recognised, while the game server's command map
        // also holds its own commands and the prefixed labels.
        for (Plugin plugin : pluginManager.getPlugins()) {
            for (PluginCommand command : ((JavaPlugin) plugin).getCommands().values()) {
                if (matches(command, label)) {
                    return command.execute(sender, label, args);
                }
            }
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    private static boolean matches(Command command, String label) {
        return command.getName().equalsIgnoreCase(label)
                || command.getAliases().stream().anyMatch(alias -> alias.equalsIgnoreCase(label));
    }

    /** The console: holds every permission; what it is told is printed as "[console] <text>". */
    private final class Console implements ConsoleCommandSender {
        @Override
        public void sendMessage(String message) {
            for (String line : message.split("\n")) {
                print("[console] " + ChatColor.stripColor(line));
            }
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean hasPermission(String name) {
            // Every node is held here, even those whose default is false, while the game server's
            // console is an operator and so holds only nodes that default to true or op unless set
            // otherwise.
            return true;
        }

        @Override
        public boolean hasPermission(Permission permission) {
            return true;
        }

        @Override
        public boolean isOp() {
            return true;
        }

        @Override
        public void setOp(boolean op) {
            throw new UnsupportedOperationException("The console is always an operator");
        }
    }
}
