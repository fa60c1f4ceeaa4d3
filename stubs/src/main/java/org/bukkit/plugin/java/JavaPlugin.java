// Stand-in for the Bukkit server API, which no registry here serves. The plugin's name is the
// "name:" of its plugin.yml; its data folder is plugins/<name> under the working directory.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.logging.Logger;

public abstract class JavaPlugin {
    private final String name = readName();
    private final Logger logger = Logger.getLogger(name);

    private String readName() {
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                if (line.startsWith("name:")) return line.substring(5).trim();
            }
            throw new IllegalStateException("plugin.yml has no name");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Logger getLogger() {
        return logger;
    }

    public File getDataFolder() {
        return new File("plugins", name);
    }

    public void onEnable() {
    }
}
