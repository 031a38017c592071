package dev.welrotro.magnetic

import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.World
import org.bukkit.craftbukkit.entity.CraftPlayer
import org.bukkit.entity.Item
import org.bukkit.event.Event
import org.bukkit.plugin.java.JavaPlugin

/** Enables [others], then the plug-in from plugin.yml as the server does, with [settings] over its config.yml. */
fun startMagnetic(settings: Map<String, Any> = emptyMap(), vararg others: JavaPlugin) {
    others.forEach(Bukkit.getPluginManager()::enablePlugin)
    val plugin = Bukkit.getPluginManager().loadPlugin(Main::class.java.classLoader)
    settings.forEach(plugin.config::set)
    Bukkit.getPluginManager().enablePlugin(plugin)
}

/** Another plug-in that is present only by its name. */
fun plugin(name: String) = object : JavaPlugin() {}.apply { this.name = name }

fun World.player() = CraftPlayer(Location(this, 0.5, 64.0, 0.5)).also { Bukkit.onlinePlayers += it }

fun World.block(x: Int, y: Int, z: Int, type: Material) = getBlockAt(x, y, z).also { it.type = type }

/** Items in the world, leaving out the animation's. */
fun World.droppedItems() = entities.filterIsInstance<Item>().filterNot(Animation::tracksItem)

fun CraftPlayer.count(type: Material) = inventory.contents.filterNotNull().filter { it.type == type }.sumOf { it.amount }

fun call(event: Event) = Bukkit.getPluginManager().callEvent(event)

fun ticks(count: Int) = repeat(count) { Bukkit.tick() }
