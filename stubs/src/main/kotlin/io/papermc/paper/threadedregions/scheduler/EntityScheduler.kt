// Stand-in for Paper's entity scheduler: a task runs after its delay in ticks, or its retired callback once the entity is gone.
package io.papermc.paper.threadedregions.scheduler

import org.bukkit.Bukkit
import org.bukkit.entity.Entity
import org.bukkit.plugin.Plugin

class EntityScheduler(private val entity: Entity) {
    fun execute(plugin: Plugin, task: Runnable, retired: Runnable?, delay: Long): Boolean {
        Bukkit.schedule(delay) { if (entity.isValid) task.run() else retired?.run() }
        return true
    }
}
