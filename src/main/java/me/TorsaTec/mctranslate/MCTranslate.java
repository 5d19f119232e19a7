/*
 * Lets each player pick a language and, when someone chats, sends each online player whose
 * translation is on and whose language differs from the sender's a small hover marker holding the
 * message translated into that player's language. Preferences live in prefs.yml under the keys
 * preference.<uuid> and toggle.<uuid>. onPlayerJoin seeds these keys, the setlanguage command
 * changes them, and onChat reads them for the sender and for each recipient. onEnable fills the
 * set of accepted language tags that the command checks against. translate builds a GET request
 * from the configured URL prefix, reads the JSON reply and joins the translated segments.
 */
package me.TorsaTec.mctranslate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.HashSet;
import java.util.Set;

import me.TorsaTec.mctranslate.utils.PluginFile;
import me.TorsaTec.mctranslate.utils.StringUtils;
import me.TorsaTec.mctranslate.utils.UtilityEquippedJavaPlugin;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;

public class MCTranslate extends UtilityEquippedJavaPlugin implements Listener
{

    /**
     * Holds the accepted language tags for the command. It is filled in onEnable and matched
     * case-sensitively by contains, so "EN-us" is refused while "en-US" is stored.
     */
    private Set<String> codes = new HashSet<>();
    /**
     * Per-player store: "preference.<uuid>" holds the language tag and "toggle.<uuid>" holds
     * whether translations are shown. Every write in this class is followed by save(), so changes
     * reach the file right away.
     */
    PluginFile prefConfig = new PluginFile(this, "prefs.yml");

    @Override
    public void onEnable()
    {
        // The language set stays empty until this method finishes, so onCommand can only accept a
        // tag once enabling is done.
        this.StartupPlugin(this, "42465");
        // Only tags listed here can be chosen by command. The default taken from
        // Default_Language_Code in onPlayerJoin is not checked against this set.
        codes.add("af"); codes.add("af-ZA"); codes.add("sq"); codes.add("sq-AL"); codes.add("gsw"); codes.add("gsw-FR"); codes.add("am"); codes.add("am-ET"); codes.add("ar"); codes.add("ar-DZ"); codes.add("ar-BH"); codes.add("ar-EG"); codes.add("ar-IQ"); codes.add("ar-JO"); codes.add("ar-KW"); codes.add("ar-LB"); codes.add("ar-LY"); codes.add("ar-MA"); codes.add("ar-OM"); codes.add("ar-QA"); codes.add("ar-SA"); codes.add("ar-SY"); codes.add("ar-TN"); codes.add("ar-AE"); codes.add("ar-YE"); codes.add("hy"); codes.add("hy-AM"); codes.add("as"); codes.add("as-IN"); codes.add("az-Cyrl"); codes.add("az-Cyrl-AZ"); codes.add("az"); codes.add("az-Latn"); codes.add("az-Latn-AZ"); codes.add("bn"); codes.add("bn-BD"); codes.add("bn-IN"); codes.add("ba"); codes.add("ba-RU"); codes.add("eu"); codes.add("eu-ES"); codes.add("be"); codes.add("be-BY"); codes.add("bs-Cyrl"); codes.add("bs-Cyrl-BA"); codes.add("bs"); codes.add("bs-Latn"); codes.add("bs-Latn-BA"); codes.add("br"); codes.add("br-FR"); codes.add("bg"); codes.add("bg-BG"); codes.add("my"); codes.add("my-MM"); codes.add("ca"); codes.add("ca-ES"); codes.add("ku"); codes.add("ku-Arab"); codes.add("ku-Arab-IQ"); codes.add("chr"); codes.add("chr-Cher"); codes.add("chr-Cher-US"); codes.add("zh"); codes.add("zh-CHS"); codes.add("zh-Hans"); codes.add("zh-CN"); codes.add("zh-SG"); codes.add("zh-CHT"); codes.add("zh-Hant"); codes.add("zh-HK"); codes.add("zh-MO"); codes.add("zh-TW"); codes.add("co"); codes.add("co-FR"); codes.add("hr"); codes.add("hr-HR"); codes.add("hr-BA"); codes.add("cs"); codes.add("cs-CZ"); codes.add("da"); codes.add("da-DK"); codes.add("prs"); codes.add("prs-AF"); codes.add("dv"); codes.add("dv-MV"); codes.add("nl"); codes.add("nl-BE"); codes.add("nl-NL"); codes.add("dz-BT"); codes.add("en"); codes.add("en-AU"); codes.add("en-BZ"); codes.add("en-CA"); codes.add("en-029"); codes.add("en-HK"); codes.add("en-IN"); codes.add("en-IE"); codes.add("en-JM"); codes.add("en-MY"); codes.add("en-NZ"); codes.add("en-PH"); codes.add("en-SG"); codes.add("en-ZA"); codes.add("en-TT"); codes.add("en-GB"); codes.add("en-US"); codes.add("en-ZW"); codes.add("et"); codes.add("et-EE"); codes.add("fo"); codes.add("fo-FO"); codes.add("fil"); codes.add("fil-PH"); codes.add("fi"); codes.add("fi-FI"); codes.add("fr"); codes.add("fr-BE"); codes.add("fr-CI"); codes.add("fr-CM"); codes.add("fr-CA"); codes.add("fr-CD"); codes.add("fr-FR"); codes.add("fr-HT"); codes.add("fr-LU"); codes.add("fr-ML"); codes.add("fr-MA"); codes.add("fr-MC"); codes.add("fr-RE"); codes.add("fr-SN"); codes.add("fr-CH"); codes.add("fy"); codes.add("fy-NL"); codes.add("ff"); codes.add("ff-Latn"); codes.add("ff-Latn-SN"); codes.add("gl"); codes.add("gl-ES"); codes.add("ka"); codes.add("ka-GE"); codes.add("de"); codes.add("de-AT"); codes.add("de-DE"); codes.add("de-LI"); codes.add("de-LU"); codes.add("de-CH"); codes.add("el"); codes.add("el-GR"); codes.add("kl"); codes.add("kl-GL"); codes.add("gn"); codes.add("gn-PY"); codes.add("gu"); codes.add("gu-IN"); codes.add("ha"); codes.add("ha-Latn"); codes.add("ha-Latn-NG"); codes.add("haw"); codes.add("haw-US"); codes.add("he"); codes.add("he-IL"); codes.add("hi"); codes.add("hi-IN"); codes.add("hu"); codes.add("hu-HU"); codes.add("is"); codes.add("is-IS"); codes.add("ig"); codes.add("ig-NG"); codes.add("id"); codes.add("id-ID"); codes.add("iu"); codes.add("iu-Latn"); codes.add("iu-Latn-CA"); codes.add("iu-Cans"); codes.add("iu-Cans-CA"); codes.add("ga"); codes.add("ga-IE"); codes.add("it"); codes.add("it-IT"); codes.add("it-CH"); codes.add("ja"); codes.add("ja-JP"); codes.add("kn"); codes.add("kn-IN"); codes.add("ks"); codes.add("ks-Arab"); codes.add("kk"); codes.add("kk-KZ"); codes.add("km"); codes.add("km-KH"); codes.add("quc"); codes.add("qut"); codes.add("qut-GT"); codes.add("quc-Latn-GT"); codes.add("rw"); codes.add("rw-RW"); codes.add("sw"); codes.add("sw-KE"); codes.add("kok"); codes.add("kok-IN"); codes.add("ko"); codes.add("ko-KR"); codes.add("ky"); codes.add("ky-KG"); codes.add("lo"); codes.add("lo-LA"); codes.add("lv"); codes.add("lv-LV"); codes.add("lt"); codes.add("lt-LT"); codes.add("dsb"); codes.add("dsb-DE"); codes.add("lb"); codes.add("lb-LU"); codes.add("mk"); codes.add("mk-MK"); codes.add("ms"); codes.add("ms-BN"); codes.add("ms-MY"); codes.add("ml"); codes.add("ml-IN"); codes.add("mt"); codes.add("mt-MT"); codes.add("mi"); codes.add("mi-NZ"); codes.add("arn"); codes.add("arn-CL"); codes.add("mr"); codes.add("mr-IN"); codes.add("moh"); codes.add("moh-CA"); codes.add("mn"); codes.add("mn-Cyrl"); codes.add("mn-MN"); codes.add("mn-Mong"); codes.add("mn-Mong-MN"); codes.add("mn-Mong-CN"); codes.add("ne"); codes.add("ne-IN"); codes.add("ne-NP"); codes.add("no"); codes.add("nb"); codes.add("nn"); codes.add("nb-NO"); codes.add("nn-NO"); codes.add("oc"); codes.add("oc-FR"); codes.add("or"); codes.add("or-IN"); codes.add("om"); codes.add("om-ET"); codes.add("ps"); codes.add("ps-AF"); codes.add("fa"); codes.add("fa-IR"); codes.add("pl"); codes.add("pl-PL"); codes.add("pt"); codes.add("pt-BR"); codes.add("pt-PT"); codes.add("pa"); codes.add("pa-Arab"); codes.add("pa-IN"); codes.add("pa-Arab-PK"); codes.add("quz"); codes.add("quz-BO"); codes.add("quz-EC"); codes.add("quz-PE"); codes.add("ro"); codes.add("ro-MD"); codes.add("ro-RO"); codes.add("rm"); codes.add("rm-CH"); codes.add("ru"); codes.add("ru-MD"); codes.add("ru-RU"); codes.add("sah"); codes.add("sah-RU"); codes.add("smn"); codes.add("smj"); codes.add("se"); codes.add("sms"); codes.add("sma"); codes.add("smn-FI"); codes.add("smj-NO"); codes.add("smj-SE"); codes.add("se-FI"); codes.add("se-NO"); codes.add("se-SE"); codes.add("sms-FI"); codes.add("sma-NO"); codes.add("sma-SE"); codes.add("sa"); codes.add("sa-IN"); codes.add("gd"); codes.add("gd-GB"); codes.add("sr-Cyrl"); codes.add("sr-Cyrl-BA"); codes.add("sr-Cyrl-ME"); codes.add("sr-Cyrl-CS"); codes.add("sr-Cyrl-RS"); codes.add("sr"); codes.add("sr-Latn"); codes.add("sr-Latn-BA"); codes.add("sr-Latn-ME"); codes.add("sr-Latn-CS"); codes.add("sr-Latn-RS"); codes.add("nso"); codes.add("nso-ZA"); codes.add("tn"); codes.add("tn-BW"); codes.add("tn-ZA"); codes.add("sd"); codes.add("sd-Arab"); codes.add("sd-Arab-PK"); codes.add("si"); codes.add("si-LK"); codes.add("sk"); codes.add("sk-SK"); codes.add("sl"); codes.add("sl-SI"); codes.add("so"); codes.add("so-SO"); codes.add("st"); codes.add("st-ZA"); codes.add("es"); codes.add("es-AR"); codes.add("es-VE"); codes.add("es-BO"); codes.add("es-CL"); codes.add("es-CO"); codes.add("es-CR"); codes.add("es-CU"); codes.add("es-DO"); codes.add("es-EC"); codes.add("es-SV"); codes.add("es-GT"); codes.add("es-HN"); codes.add("es-419"); codes.add("es-MX"); codes.add("es-NI"); codes.add("es-PA"); codes.add("es-PY"); codes.add("es-PE"); codes.add("es-PR"); codes.add("es-ES"); codes.add("es-ES"); codes.add("es-US"); codes.add("es-UY"); codes.add("sv"); codes.add("sv-FI"); codes.add("sv-SE"); codes.add("syr"); codes.add("syr-SY"); codes.add("tg"); codes.add("tg-Cyrl"); codes.add("tg-Cyrl-TJ"); codes.add("tzm"); codes.add("tzm-Latn"); codes.add("tzm-Latn-DZ"); codes.add("ta"); codes.add("ta-IN"); codes.add("ta-LK"); codes.add("tt"); codes.add("tt-RU"); codes.add("te"); codes.add("te-IN"); codes.add("th"); codes.add("th-TH"); codes.add("bo"); codes.add("bo-CN"); codes.add("ti"); codes.add("ti-ER"); codes.add("ti-ET"); codes.add("ts"); codes.add("ts-ZA"); codes.add("tr"); codes.add("tr-TR"); codes.add("tk"); codes.add("tk-TM"); codes.add("uk"); codes.add("uk-UA"); codes.add("hsb"); codes.add("hsb-DE"); codes.add("ur"); codes.add("ur-IN"); codes.add("ur-PK"); codes.add("ug"); codes.add("ug-CN"); codes.add("uz-Cyrl"); codes.add("uz-Cyrl-UZ"); codes.add("uz"); codes.add("uz-Latn"); codes.add("uz-Latn-UZ"); codes.add("ca-ES-valencia"); codes.add("ve"); codes.add("ve-Z"); codes.add("vi"); codes.add("vi-VN"); codes.add("cy"); codes.add("cy-GB"); codes.add("wo"); codes.add("wo-SN"); codes.add("xh"); codes.add("xh-ZA"); codes.add("ii"); codes.add("ii-CN"); codes.add("yo"); codes.add("yo-NG"); codes.add("zu");
    }
    
    @Override
    public void onDisable()
    {
        getLogger().info("MCTranslate from ExampleDev shutting down. Bshzzzzzz");
    }
    
    /**
     * Handles /setlanguage and /setlang for players. No argument or more than one shows the help
     * text, "toggle" flips translation display, and any other single argument is stored as the
     * language if it is in codes. Senders that are not players get no reply. It returns true on
     * every path, so Bukkit never prints the command's usage line.
     */
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
    {
        if(sender instanceof Player)
        {
            Player p = (Player)sender;
            if(label.equalsIgnoreCase("setlanguage") || label.equalsIgnoreCase("setlang"))
            {
                if(args.length == 0)
                {
                    p.sendMessage(StringUtils.makeColors(getConfig().getString("Help_Message")));
                }
                else if(args.length == 1)
                {
                    // This is checked before the code lookup, so "toggle" in any case is never
                    // saved as a language.
                    if(args[0].equalsIgnoreCase("toggle"))
                    {
                        // Reads the current flag, stores its negation and saves. The check below
                        // re-reads the stored value, so the reply reports the state now on file.
                        // Example: true becomes false and ToggleOff_Message is sent.
                        prefConfig.set("toggle." + p.getUniqueId().toString(), !prefConfig.getBoolean("toggle." + p.getUniqueId().toString()));
                        prefConfig.save();
                        if(prefConfig.getBoolean("toggle." + p.getUniqueId().toString()))
                            p.sendMessage(StringUtils.makeColors(getConfig().getString("ToggleOn_Message")));
                        else
                            p.sendMessage(StringUtils.makeColors(getConfig().getString("ToggleOff_Message")));
                        return true;
                    }
                    // HashSet.contains is exact, so the case must match the listed tag.
                    if(codes.contains(args[0]))
                    {
                        prefConfig.set("preference." + p.getUniqueId().toString(), args[0]);
                        prefConfig.save();
                        p.sendMessage(StringUtils.makeColors(getConfig().getString("Updated_Message")));
                    }
                    else
                    {
                        p.sendMessage(StringUtils.makeColors(getConfig().getString("Error_Message")));
                    }
                }
                else
                {
                    p.sendMessage(StringUtils.makeColors(getConfig().getString("Help_Message")));
                }
            }
        }
        return true;
    }
    
    /**
     * Seeds defaults when a player joins: the language from Default_Language_Code and translations
     * switched on. The contains checks keep later joins from overwriting choices made with the
     * command, and onChat relies on both keys being present.
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent e)
    {
        if(!prefConfig.contains("preference." + e.getPlayer().getUniqueId().toString()))
        {
            prefConfig.set("preference." + e.getPlayer().getUniqueId().toString(), getConfig().getString("Default_Language_Code"));
            prefConfig.save();
        }
        if(!prefConfig.contains("toggle." + e.getPlayer().getUniqueId().toString()))
        {
            prefConfig.set("toggle." + e.getPlayer().getUniqueId().toString(), true);
            prefConfig.save();
        }
    }
    
    /**
     * Runs on the async chat thread. For each recipient that qualifies it calls translate once, so
     * one chat line costs one HTTP request per such recipient, made on this thread. The sender is
     * always skipped because their language matches their own. The event is not cancelled, so the
     * normal chat line is still delivered and the marker arrives as an extra line.
     */
    @EventHandler
    public void onChat(AsyncPlayerChatEvent e) throws IOException, ParseException, org.json.simple.parser.ParseException
    {
        String originalLanguage = prefConfig.getString("preference." + e.getPlayer().getUniqueId().toString());
            
        for(Player p : Bukkit.getOnlinePlayers())
        {
            // The comparison ignores case, so "en-us" and "en-US" count as the same language and
            // produce no marker.
            if(prefConfig.getBoolean("toggle." + p.getUniqueId().toString()) && !prefConfig.getString("preference." + p.getUniqueId().toString()).equalsIgnoreCase(originalLanguage))
            {
                // IOException and java.text.ParseException only skip this recipient. A json-simple
                // ParseException is not caught here; it leaves the method and ends the loop for
                // the remaining players.
                String translate = null;
                try
                {
                    translate = translate(e.getMessage(), prefConfig.getString("preference." + p.getUniqueId().toString()));
                }
                catch (IOException e1)
                {
                    e1.printStackTrace();
                    continue;
                }
                catch (ParseException e1)
                {
                    e1.printStackTrace();
                    continue;
                }
                
                // One hover event is shared by all three pieces, so hovering over "[", "!" or "]"
                // shows the translated text. Only the exclamation mark is colored aqua.
                HoverEvent hoverEvent = new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Content[] { new Text(translate)});
                final TextComponent openBracket = new TextComponent("[");
                openBracket.setHoverEvent(hoverEvent);
                final TextComponent mark = new TextComponent("!");
                mark.setColor(ChatColor.AQUA);
                mark.setHoverEvent(hoverEvent);
                final TextComponent closeBracket = new TextComponent("]");
                closeBracket.setHoverEvent(hoverEvent);
                
                // Chat runs async; send the hover marker from the main thread one tick later
                Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
                    
                    @Override
                    public void run()
                    {
                        // p is the loop variable captured by this runnable, so each scheduled task
                        // sends to its own recipient.
                        p.spigot().sendMessage(new BaseComponent[]{ openBracket, mark, closeBracket });
                    }
                }, 1);
            }
        }
    }

    /**
     * Builds a GET request to the Google translate endpoint with source "auto" and target
     * language. It returns the translated entries of all segments joined. Example: text "Hello"
     * with language "es" gives a URL ending in "&tl=es&dt=t&q=Hello".
     */
    public String translate(String text, String language) throws IOException, ParseException, org.json.simple.parser.ParseException
    {
        String url;
        String langFrom = "auto";
        
        // The configured prefix is joined directly to "client=gtx&", so it must already end with
        // the query start, for example "...?". Only the text is URL-encoded; the language tag is
        // inserted as given.
        url = getConfig().getString("Translate_URL") +
        "client=gtx&" +
        "sl=" + langFrom +
        "&tl=" + language +
        "&dt=t&q=" + URLEncoder.encode(text, "UTF-8");
        URL obj = new URL(url);
        
        HttpURLConnection con = (HttpURLConnection) obj.openConnection();
        con.setRequestProperty("User-Agent", "Mozilla/5.0");
        
        // getInputStream sends the request and throws IOException on an HTTP error status, which
        // onChat catches for each recipient.
        BufferedReader in = new BufferedReader(
            new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8));
        String inputLine;
        StringBuffer response = new StringBuffer();
        
        try
        {
            // Lines are appended without separators. This is harmless for JSON, because raw line
            // breaks can only occur between tokens.
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
        }
        finally
        {
            // Closed in finally so the reader is released even when reading fails.
            in.close();
        }
        String inputJson = response.toString();
        JSONParser jsonParser = new JSONParser();
        
        // The reply must be a JSON array at the top level; any other type makes this cast throw
        // ClassCastException.
        JSONArray jsonArray = (JSONArray)jsonParser.parse(inputJson);
        
        // The translated text is the first entry of each segment, one segment a sentence
        JSONArray segments = (JSONArray)jsonArray.get(0);
        // Example: segments [["Hola. ", ...], ["Adiós", ...]] append "Hola. " and then "Adiós",
        // returning "Hola. Adiós". String concatenation turns a null entry into the text "null".
        String translated = "";
        for (Object segment : segments)
            translated += ((JSONArray)segment).get(0);
        return translated;
    }
    
}
