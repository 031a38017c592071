/*
 * Enables the plug-in in a fixed order. INSTANCE is set first because registration passes
 * Main.INSTANCE as the owning plug-in. The shared config is read before any listener is
 * registered.
 */
package dev.welrotro.magnetic

import dev.welrotro.magnetic.compat.PluginCompats
import dev.welrotro.magnetic.config.Config
import dev.welrotro.magnetic.listeners.SupportBreakListeners
import org.bukkit.plugin.java.JavaPlugin
import dev.welrotro.magnetic.config.config as magneticConfig

class Main : JavaPlugin() {

    override fun onEnable() {
        INSTANCE = this
        // The argument is JavaPlugin's own FileConfiguration; the import alias keeps it apart from
        // the plug-in's config.
        magneticConfig = Config(config)
        // Touching the object registers its listeners.
        SupportBreakListeners
        PluginCompats.registerAvailable()
    }

    companion object {
        lateinit var INSTANCE: Main
            private set
    }
}
