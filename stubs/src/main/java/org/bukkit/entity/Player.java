// Stand-in for the server's API: an online player, who keeps and prints what it receives.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.command.CommandSender;

public class Player implements CommandSender
{
    private final String name;
    public final List<String> received = new ArrayList<>();

    public Player(String name) { this.name = name; }

    public String getName() { return name; }

    /** The offline-mode UUID, made from the name alone. */
    public UUID getUniqueId() { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }

    @Override
    public void sendMessage(String message)
    {
        received.add(message);
        System.out.println("[" + name + "] " + message);
    }

    public Spigot spigot() { return new Spigot(); }

    public class Spigot
    {
        /** Sends the components' plain text, followed by the hover text of the first one that has it. */
        public void sendMessage(BaseComponent... components)
        {
            String text = BaseComponent.toPlainText(components);
            for (BaseComponent c : components)
                if (c.getHoverEvent() != null)
                {
                    // Only the first hover content of the first component that has one is written,
                    // inline after the plain text; a Minecraft client shows hover text only when
                    // pointing at it.
                    text += " (hover: " + ((Text) c.getHoverEvent().getContents().get(0)).getValue() + ")";
                    break;
                }
            Player.this.sendMessage(text);
        }
    }
}
