package dev.welrotro.magnetic.compat

import dev.welrotro.magnetic.DropEvent
import dev.welrotro.magnetic.DropEventDispatcher
import org.apache.commons.lang3.mutable.MutableInt
import org.bukkit.Location
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack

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
