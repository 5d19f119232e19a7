/*
 * Registers a ProtocolLib listener for outgoing server chat packets at normal priority, run
 * asynchronously off the main server thread. The constructor registers it at once, so creating one
 * instance is all a caller needs; the callback leaves each event unchanged.
 */
package me.TorsaTec.mctranslate;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.ListenerOptions;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;

import java.util.Arrays;

public class ChatPacketSniffer {
    
    private MCTranslate plugin;
    
    public ChatPacketSniffer(MCTranslate _plugin)
    {
        plugin = _plugin;
        // The plugin passed to PacketAdapter is the owner ProtocolLib ties this listener to.
        ProtocolLibrary.getProtocolManager().addPacketListener(
        new PacketAdapter(plugin, ListenerPriority.NORMAL, Arrays.asList(PacketType.Play.Server.CHAT), ListenerOptions.ASYNC)
        {
            @Override
            public void onPacketSending(PacketEvent event) 
            {

            }
        });
    }
}
