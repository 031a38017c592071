// Stand-in for a Paper world: block types by position (AIR by default) and the entities in it.
package org.bukkit

import org.bukkit.block.Block
import org.bukkit.entity.Entity
import org.bukkit.entity.Item
import org.bukkit.event.entity.ItemSpawnEvent
import org.bukkit.inventory.ItemStack
import java.util.UUID
import java.util.function.Consumer

class World {
    val uid: UUID = UUID.randomUUID()
    internal val types = HashMap<Triple<Int, Int, Int>, Material>()
    val entities = ArrayList<Entity>()

    fun getBlockAt(x: Int, y: Int, z: Int) = Block(this, x, y, z)

    fun <T : Entity> getEntitiesByClass(type: Class<T>): List<T> = entities.filterIsInstance(type)

    fun dropItemNaturally(location: Location, stack: ItemStack) = dropItem(location, stack) {}

    /** The consumer sees the item before its ItemSpawnEvent; a cancelled spawn adds nothing. */
    fun dropItem(location: Location, stack: ItemStack, function: Consumer<Item>): Item =
        Item(location, stack).also { function.accept(it); addItem(it) }

    fun addItem(item: Item) {
        val event = ItemSpawnEvent(item)
        Bukkit.getPluginManager().callEvent(event)
        if (!event.isCancelled) add(item)
    }

    fun <T : Entity> spawn(location: Location, type: Class<T>, function: Consumer<T>): T =
        type.getConstructor(Location::class.java).newInstance(location).also { function.accept(it); add(it) }

    fun add(entity: Entity) {
        entity.isValid = true
        entities += entity
    }
}
