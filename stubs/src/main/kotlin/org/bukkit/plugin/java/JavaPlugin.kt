// Stand-in for Bukkit's JavaPlugin: a name, a logger and the configuration.
package org.bukkit.plugin.java

import org.bukkit.configuration.file.FileConfiguration
import org.bukkit.plugin.Plugin
import java.util.logging.Logger

abstract class JavaPlugin : Plugin {
    var name: String = javaClass.simpleName
    var isEnabled = false
    val logger: Logger get() = Logger.getLogger(name)
    val config = FileConfiguration()

    open fun onEnable() {}
}
