package dev.welrotro.magnetic

import org.bukkit.Location
import org.bukkit.entity.Item
import org.bukkit.inventory.ItemStack
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Shows collected drops with short-lived item entities that cannot be picked up. They are tracked
 * so that no spawn listener collects them again.
 */
object Animation {
    private const val LIFETIME_TICKS = 10L
    private val items = ConcurrentHashMap.newKeySet<UUID>()

    fun show(stacks: List<ItemStack>, location: Location) {
        stacks.forEach { stack ->
            // Tracked in the consumer, so the item is known before its ItemSpawnEvent fires.
            location.world.dropItem(location, stack) { item ->
                items.add(item.uniqueId)
                item.pickupDelay = Int.MAX_VALUE
                item.scheduler.execute(Main.INSTANCE, { item.remove(); items.remove(item.uniqueId) }, { items.remove(item.uniqueId) }, LIFETIME_TICKS)
            }
        }
    }

    fun tracksItem(item: Item): Boolean = item.uniqueId in items
}
