/*
 * One static helper, used without an instance, for the plug-in's colour-coded texts.
 */
package me.TorsaTec.mctranslate.utils;

import net.md_5.bungee.api.ChatColor;

public class StringUtils
{

    /**
     * Turns '&' colour codes into the '§' codes that Minecraft shows.
     */
    public static String makeColors(String text)
    {
        return ChatColor.translateAlternateColorCodes('&', text);
    }
    
}
