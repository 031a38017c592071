// Stand-ins for Bukkit's entities: a location, validity while in a world, persistent data and an entity scheduler.
package org.bukkit.entity

import io.papermc.paper.threadedregions.scheduler.EntityScheduler
import org.bukkit.Location
import org.bukkit.inventory.ItemStack
import org.bukkit.persistence.PersistentDataContainer
import java.util.UUID

open class Entity(var location: Location) {
    val uniqueId: UUID = UUID.randomUUID()
    val world get() = location.world
    var isValid = false
        internal set
    val persistentDataContainer = PersistentDataContainer()
    val scheduler = EntityScheduler(this)

    fun remove() {
        isValid = false
        world.entities.remove(this)
    }
}

class Item(location: Location, var itemStack: ItemStack) : Entity(location) {
    var pickupDelay = 0
}

class ExperienceOrb(location: Location) : Entity(location) {
    var experience = 0
}

class Marker(location: Location) : Entity(location)
