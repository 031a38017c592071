// Stand-ins for Bukkit's plug-in manager: plug-ins by name, enabling from plugin.yml, and event calls by priority.
package org.bukkit.plugin

import org.bukkit.event.Event
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.plugin.java.JavaPlugin
import org.yaml.snakeyaml.Yaml

interface Plugin

fun interface EventExecutor {
    fun execute(listener: Listener, event: Event)
}

class PluginManager {
    private val plugins = LinkedHashMap<String, JavaPlugin>()
    val registrations = ArrayList<Registration>()

    class Registration(val event: Class<out Event>, val listener: Listener, val priority: EventPriority, val executor: EventExecutor, val plugin: Plugin)

    fun registerEvent(event: Class<out Event>, listener: Listener, priority: EventPriority, executor: EventExecutor, plugin: Plugin) {
        registrations += Registration(event, listener, priority, executor, plugin)
    }

    fun callEvent(event: Event) {
        // A listener's exception propagates here; Bukkit logs it and runs the rest.
        registrations.filter { it.event.isInstance(event) }.sortedBy { it.priority }.forEach { it.executor.execute(it.listener, event) }
    }

    fun getPlugin(name: String) = plugins[name]

    fun isPluginEnabled(name: String) = plugins[name]?.isEnabled == true

    /** Creates the plug-in that plugin.yml names, with the config.yml beside it, without enabling it. */
    fun loadPlugin(loader: ClassLoader): JavaPlugin {
        val description = loader.getResourceAsStream("plugin.yml")!!.use { Yaml().load<Map<String, Any>>(it) }
        val plugin = Class.forName(description["main"] as String, true, loader).getConstructor().newInstance() as JavaPlugin
        plugin.name = description["name"] as String
        loader.getResourceAsStream("config.yml")?.use(plugin.config::load)
        return plugin
    }

    fun enablePlugin(plugin: JavaPlugin) {
        // Plug-ins become known by name only here; Bukkit's getPlugin also finds loaded ones not
        // yet enabled.
        plugins[plugin.name] = plugin
        plugin.isEnabled = true
        plugin.onEnable()
    }
}
