// Stand-in for the server's API: a command that a plug-in's plugin.yml names.
package org.bukkit.command;

public class Command
{
    private final String name;

    public Command(String name) { this.name = name; }

    public String getName() { return name; }
}
