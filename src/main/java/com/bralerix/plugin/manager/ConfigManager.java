package com.bralerix.plugin.manager;

/**
 * The app's configuration. Nothing reads a config value yet, so it holds none and init has
 * nothing to load.
 */
public class ConfigManager {
    private static final ConfigManager instance = new ConfigManager();

    public static ConfigManager getInstance() {
        return instance;
    }

    public void init() {
    }
}
