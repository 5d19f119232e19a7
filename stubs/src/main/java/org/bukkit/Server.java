// Stand-in for the Minecraft server, which cannot run here: a console program that loads the plug-ins
// in plugins/ and reads joins, commands and chat from standard input, one tick a line. What a player
// receives is printed to standard output as "[NAME] text"; log lines go to standard error.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server
{
    private record Owned(JavaPlugin plugin, Command command) {}

    private final File folder;
    private final List<Player> players = new ArrayList<>();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, Owned> commands = new HashMap<>();
    private final CommandSender console = message -> System.out.println("[console] " + message);

    public Server(File folder)
    {
        this.folder = folder;
        Bukkit.setServer(this);
    }

    public File getWorldContainer() { return folder; }

    public Collection<? extends Player> getOnlinePlayers() { return players; }

    public BukkitScheduler getScheduler() { return scheduler; }

    public PluginManager getPluginManager() { return pluginManager; }

    public Player getPlayer(String name)
    {
        // Only a whole name, in any case, matches here; Bukkit's getPlayer(String) also accepts
        // the start of an online player's name.
        return players.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /** Loads the plug-in whose plugin.yml the class loader holds, notes its commands and aliases, and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(ClassLoader loader) throws ReflectiveOperationException
    {
        Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.get("main").toString()).getDeclaredConstructor().newInstance();
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
        declared.forEach((name, properties) -> {
            Owned owned = new Owned(plugin, new Command(name));
            commands.put(name.toLowerCase(), owned);
            Object aliases = properties == null ? null : properties.get("aliases");
            for (Object alias : aliases instanceof List ? (List<Object>) aliases : aliases == null ? List.of() : List.of(aliases))
                commands.put(alias.toString().toLowerCase(), owned);
        });
        plugins.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    /** Handles one console line: "join NAME", "NAME /COMMAND ARGS", "/COMMAND ARGS" or "NAME TEXT"; then one tick passes. */
    public void run(String line)
    {
        String[] words = line.trim().split(" +", 2);
        if (words[0].startsWith("/"))
            command(console, line.trim());
        else if (words.length == 2 && words[0].equals("join"))
        {
            Player player = new Player(words[1]);
            players.add(player);
            pluginManager.callEvent(new PlayerJoinEvent(player));
        }
        else if (words.length == 2 && getPlayer(words[0]) == null)
            System.err.println("No player " + words[0] + " is online");
        else if (words.length == 2 && words[1].startsWith("/"))
            command(getPlayer(words[0]), words[1]);
        else if (words.length == 2)
        {
            Player player = getPlayer(words[0]);
            // This event runs on the calling thread and cannot be cancelled or changed, so the
            // line below always reaches every player; in Bukkit the chat event is asynchronous,
            // and cancelling it stops the broadcast.
            pluginManager.callEvent(new AsyncPlayerChatEvent(player, words[1]));
            for (Player receiver : players)
                receiver.sendMessage("<" + player.getName() + "> " + words[1]);
        }
        scheduler.tick();
    }

    /** Runs "/COMMAND ARGS" for the sender: the owning plug-in gets the label as typed and the arguments. */
    public void command(CommandSender sender, String line)
    {
        String[] words = line.substring(1).split(" +");
        Owned owned = commands.get(words[0].toLowerCase());
        if (owned == null)
            sender.sendMessage("Unknown command: " + words[0]);
        else
            owned.plugin.onCommand(sender, owned.command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public void stop() { plugins.forEach(JavaPlugin::onDisable); }

    public static void main(String[] args) throws Exception
    {
        Server server = new Server(new File("."));
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars)
            server.load(new URLClassLoader(new URL[] { jar.toURI().toURL() }, Server.class.getClassLoader()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop"))
            server.run(line);
        server.stop();
    }
}
