package dev.welrotro.magnetic

import org.apache.commons.lang3.mutable.MutableInt
import org.bukkit.Bukkit
import org.bukkit.NamespacedKey
import org.bukkit.entity.Item
import org.bukkit.persistence.PersistentDataType

/** An item entity in the world whose stack is being collected. */
class ClaimedDrop(val item: Item)

object DropEntityDispatcher {
    private val claimedKey = NamespacedKey("magnetic", "claimed")

    /**
     * Runs the action at most once per item, on the item's own scheduler. An item that is still
     * spawning waits a tick until it is in the world.
     */
    fun claim(item: Item, action: (ClaimedDrop) -> Unit) {
        if (item.persistentDataContainer.has(claimedKey)) return
        item.persistentDataContainer.set(claimedKey, PersistentDataType.BYTE, 1)
        if (item.isValid) {
            action(ClaimedDrop(item))
        } else {
            item.scheduler.execute(Main.INSTANCE, { if (item.isValid) action(ClaimedDrop(item)) }, null, 1L)
        }
    }

    /**
     * Collects the item's stack for the authorized player. What does not fit stays on the item,
     * marked with [key] so the spawn listeners pass it by.
     */
    fun dispatch(claimedDrop: ClaimedDrop, authorization: DropAuthorization, key: NamespacedKey) {
        val item = claimedDrop.item
        val player = Bukkit.getPlayer(authorization.playerId) ?: return
        val items = mutableListOf(item.itemStack)
        DropEventDispatcher.callAuthorized(DropEvent(items, MutableInt(0), player, item.location), authorization)
        if (items.isEmpty()) {
            item.remove()
            return
        }
        item.itemStack = items.first()
        item.persistentDataContainer.set(key, PersistentDataType.BYTE, 1)
    }
}
