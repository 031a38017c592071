// Stand-in for the Paper server: one region, a tick counter that runs due entity tasks, and the online players.
package org.bukkit

import org.bukkit.entity.Player
import org.bukkit.plugin.PluginManager
import java.util.UUID

object Bukkit {
    private val pluginManager = PluginManager()
    private var currentTick = 0
    private val tasks = ArrayList<Pair<Int, Runnable>>()
    val onlinePlayers = ArrayList<Player>()

    fun getPluginManager() = pluginManager

    fun getCurrentTick() = currentTick

    fun getPlayer(id: UUID) = onlinePlayers.firstOrNull { it.uniqueId == id }

    fun isOwnedByCurrentRegion(world: World, chunkX: Int, chunkZ: Int) = true

    /** Advances the server by one tick and runs the entity tasks that are due. */
    fun tick() {
        currentTick++
        val due = tasks.filter { it.first <= currentTick }
        tasks.removeAll(due)
        due.forEach { it.second.run() }
    }

    internal fun schedule(delay: Long, task: Runnable) {
        tasks += currentTick + delay.coerceAtLeast(1).toInt() to task
    }
}
