/*
 * Boots the plug-in in the console Server over a wiped folder, with its Translate_URL pointed at a
 * local translation service, and drives it as players would by feeding lines to Server.run. Each
 * test checks what players received, in order, and what prefs.yml holds on disk, read fresh after
 * each step. One test stops the server and boots again over the same folder to check that choices
 * persist. The last test calls translate directly against the service.
 */
package me.TorsaTec.mctranslate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.TranslationService;

/** Loads the plug-in from its plugin.yml into the stand-in server and uses it as players do. */
class MCTranslateTest
{
    /**
     * Wiped before each test, so config.yml and prefs.yml always start from scratch.
     */
    static final File FOLDER = new File("target/test-server");
    /**
     * One service serves the whole class; start(0) takes a free port, read back in boot.
     */
    static HttpServer service;
    Server server;
    MCTranslate plugin;

    @BeforeAll
    static void startService() throws Exception { service = TranslationService.start(0); }

    @AfterAll
    static void stopService() { service.stop(0); }

    /**
     * Deletes depth-first, because a folder can only be removed once it is empty; listFiles gives
     * null for a plain file or a missing path, which ends the recursion.
     */
    static void delete(File file)
    {
        File[] inside = file.listFiles();
        for (int i = 0; inside != null && i < inside.length; i++)
            delete(inside[i]);
        file.delete();
    }

    @BeforeEach
    void start() throws Exception
    {
        delete(FOLDER);
        boot();
    }

    /**
     * Kept apart from start so that the restart test can boot over the same folder without wiping
     * prefs.yml. Translate_URL is only set in memory, not saved, so every boot must set it again.
     */
    void boot() throws Exception
    {
        server = new Server(FOLDER);
        plugin = (MCTranslate) server.load(getClass().getClassLoader());
        plugin.getConfig().set("Translate_URL", "http://127.0.0.1:" + service.getAddress().getPort() + "/translate_a/single?");
    }

    Player join(String name)
    {
        server.run("join " + name);
        return server.getPlayer(name);
    }

    /**
     * Expected texts go through the same '&' colour translation before being compared with what
     * players received.
     */
    String message(String key) { return ChatColor.translateAlternateColorCodes('&', plugin.getConfig().getString(key)); }

    /**
     * Reads the file from disk on every call, so assertions check what the plug-in saved, not its
     * in-memory values.
     */
    YamlConfiguration prefs() { return YamlConfiguration.loadConfiguration(new File(FOLDER, "plugins/MCTranslate/prefs.yml")); }

    static String last(Player player) { return player.received.get(player.received.size() - 1); }

    @Test
    void helpWithNoArgumentOrTwo()
    {
        Player alice = join("alice");
        server.run("alice /setlanguage");
        server.run("alice /setlang es de");
        // No argument and two arguments both give Help_Message.
        assertEquals(List.of(message("Help_Message"), message("Help_Message")), alice.received);
    }

    @Test
    void toggleSwitchesAndSaves()
    {
        Player bob = join("bob");
        server.run("bob /setlanguage toggle");
        // A joining player starts with toggle true, as the restart test checks, so the first
        // toggle writes false and the second writes true again.
        assertFalse(prefs().getBoolean("toggle." + bob.getUniqueId()));
        server.run("bob /setlanguage toggle");
        assertTrue(prefs().getBoolean("toggle." + bob.getUniqueId()));
        assertEquals(List.of(message("ToggleOff_Message"), message("ToggleOn_Message")), bob.received);
    }

    @Test
    void setLanguageTakesOnlyKnownCodes()
    {
        Player bob = join("bob");
        server.run("bob /setlang es");
        // Both a code with a region and an unknown code are refused, and the stored preference
        // stays "es".
        server.run("bob /setlang en-us");
        server.run("bob /setlang xx");
        assertEquals(List.of(message("Updated_Message"), message("Error_Message"), message("Error_Message")), bob.received);
        assertEquals("es", prefs().getString("preference." + bob.getUniqueId()));
    }

    @Test
    void consoleGetsNoReply()
    {
        List<String> replies = new ArrayList<>();
        // The console's replies are collected through this lambda; it must get none, and prefs.yml
        // must stay the empty file PluginFile created, meaning nothing was saved.
        server.command(replies::add, "/setlanguage es");
        assertEquals(List.of(), replies);
        assertEquals(0, new File(FOLDER, "plugins/MCTranslate/prefs.yml").length());
    }

    @Test
    void joinWritesDefaultsAndKeepsChoiceAfterRestart() throws Exception
    {
        Player alice = join("alice");
        assertEquals(plugin.getConfig().getString("Default_Language_Code"), prefs().getString("preference." + alice.getUniqueId()));
        assertTrue(prefs().getBoolean("toggle." + alice.getUniqueId()));
        server.run("alice /setlang de");
        // stop runs onDisable; the new server reads the same prefs.yml, and alice's UUID is built
        // from her name alone, so the rejoining player maps to the same keys.
        server.stop();
        boot();
        join("alice");
        assertEquals("de", prefs().getString("preference." + alice.getUniqueId()));
    }

    @Test
    void chatMarksOtherLanguagesWithTheirTranslation()
    {
        // bob asks for es and erin for fr; dave asks for de but then turns translation off; carol
        // keeps the default language, as alice does.
        Player alice = join("alice"), bob = join("bob"), carol = join("carol"), dave = join("dave"), erin = join("erin");
        server.run("bob /setlang es");
        server.run("erin /setlang fr");
        server.run("dave /setlang de");
        server.run("dave /setlang toggle");
        server.run("alice Hello world");
        // Server.run sends the plain chat line to everyone after the event handlers return, so
        // last() sees the marked line only when it reaches bob after that line.
        assertEquals("[!] (hover: Hola mundo)", last(bob));
        assertEquals("[!] (hover: Bonjour monde)", last(erin));
        for (Player player : List.of(alice, carol, dave))
            assertEquals("<alice> Hello world", last(player));
        // The service has no handler for this path, so no translation arrives and bob's last line
        // is the plain chat.
        plugin.getConfig().set("Translate_URL", "http://127.0.0.1:" + service.getAddress().getPort() + "/missing?");
        server.run("alice Good night");
        assertEquals("<alice> Good night", last(bob));
    }

    @Test
    void translateSendsTextAndLanguage() throws Exception
    {
        // The '&' must be URL-encoded in the query, or q would be cut at "Thanks, friends ". Words
        // are swapped from the table with their capitals kept ("Thanks" becomes "Gracias"), and
        // the unknown "Bob" and the punctuation pass through unchanged.
        assertEquals("Gracias, amigos & Bob?", plugin.translate("Thanks, friends & Bob?", "es"));
        // The service splits after ". " into two segments ("Hola. " and "Buen noche!"), so the
        // expected text requires translate to join every segment, not just the first.
        assertEquals("Hola. Buen noche!", plugin.translate("Hello. Good night!", "es"));
    }
}
