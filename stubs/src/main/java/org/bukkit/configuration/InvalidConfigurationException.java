// Stand-in for the server's API: a configuration file that cannot be read.
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception
{
    public InvalidConfigurationException(Throwable cause) { super(cause); }
}
