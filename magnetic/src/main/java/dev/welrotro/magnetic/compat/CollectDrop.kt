package dev.welrotro.magnetic.compat

import dev.welrotro.magnetic.DropAuthorization
import dev.welrotro.magnetic.DropEntityDispatcher
import dev.welrotro.magnetic.DropEvent
import dev.welrotro.magnetic.DropEventDispatcher
import org.apache.commons.lang3.mutable.MutableInt
import org.bukkit.Location
import org.bukkit.NamespacedKey
import org.bukkit.entity.Item
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.bukkit.persistence.PersistentDataType

/**
 * Collects a stack that another plug-in is about to drop. Null when all of it was collected, else
 * what is left; an unauthorized player gets the stack back unchanged.
 */
fun collectDrop(itemStack: ItemStack, player: Player, location: Location): ItemStack? {
    val authorization = DropEventDispatcher.authorize(player) ?: return itemStack
    val items = mutableListOf(itemStack)
    DropEventDispatcher.callAuthorized(DropEvent(items, MutableInt(0), player, location), authorization)
    return items.firstOrNull()
}

/**
 * Collects a spawning item for the authorized player, after the auto-smelt datapack when it defers
 * drops. The item is marked with [key] first, so the listener that uses the key skips it if it
 * spawns again.
 */
internal fun collectSpawnedItem(item: Item, authorization: DropAuthorization, deferToDatapack: Boolean, key: NamespacedKey) {
    if (deferToDatapack) {
        SmeltingDatapackCompat.collectAfterDatapack(item, authorization)
        return
    }
    item.persistentDataContainer.set(key, PersistentDataType.BYTE, 1)
    DropEntityDispatcher.claim(item) { claimedDrop -> DropEntityDispatcher.dispatch(claimedDrop, authorization, key) }
}
