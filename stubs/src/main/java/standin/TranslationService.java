// Stand-in for the outside translation service: an HTTP server on 127.0.0.1 that answers
// GET /translate_a/single?...&tl=LANG&q=TEXT in the reply shape the plug-in parses, one segment a
// sentence, translating word by word from a small table of common English words.
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.simple.JSONArray;

public class TranslationService
{
    private static final Map<String, String> TABLES = Map.of(
        "es", "hello hola world mundo good buen morning mañana night noche friend amigo friends amigos thanks gracias yes sí no no and y how cómo are estás you tú",
        "de", "hello hallo world welt good guten morning morgen night nacht friend freund friends freunde thanks danke yes ja no nein and und how wie are geht you dir",
        "fr", "hello bonjour world monde good bonne morning matin night nuit friend ami friends amis thanks merci yes oui no non and et how comment are vas you tu");

    /** The text with each word of the language's table translated, a capital kept; other words stay as they are. */
    static String translate(String text, String language)
    {
        // A language with no table here, after any part from the hyphen on is dropped, comes back
        // unchanged, where the real service translates it.
        String[] pairs = TABLES.getOrDefault(language.split("-")[0], "").split(" ");
        Map<String, String> table = new HashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2)
            table.put(pairs[i], pairs[i + 1]);
        Matcher words = Pattern.compile("\\p{L}+").matcher(text);
        StringBuilder out = new StringBuilder();
        while (words.find())
        {
            String word = words.group();
            String translated = table.getOrDefault(word.toLowerCase(), word);
            if (Character.isUpperCase(word.charAt(0)))
                translated = Character.toUpperCase(translated.charAt(0)) + translated.substring(1);
            words.appendReplacement(out, Matcher.quoteReplacement(translated));
        }
        return words.appendTail(out).toString();
    }

    @SuppressWarnings("unchecked")
    private static void answer(HttpExchange exchange) throws IOException
    {
        Map<String, String> query = new HashMap<>();
        for (String parameter : exchange.getRequestURI().getRawQuery().split("&"))
        {
            String[] pair = parameter.split("=", 2);
            query.put(pair[0], pair.length < 2 ? "" : URLDecoder.decode(pair[1], StandardCharsets.UTF_8));
        }
        JSONArray segments = new JSONArray();
        for (String sentence : query.get("q").split("(?<=[.!?] )"))
        {
            JSONArray segment = new JSONArray();
            segment.add(translate(sentence, query.get("tl")));
            segment.add(sentence);
            segments.add(segment);
        }
        JSONArray reply = new JSONArray();
        reply.add(segments);
        reply.add(null);
        // The source language is always reported as en, whatever the text, where the real service
        // reports the language it detects.
        reply.add("en");
        byte[] body = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }

    /** Starts the service on the port (0 takes a free one). */
    public static HttpServer start(int port) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/translate_a/single", TranslationService::answer);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException
    {
        System.err.println("Translation service on 127.0.0.1:" + start(Integer.parseInt(args[0])).getAddress().getPort());
    }
}
