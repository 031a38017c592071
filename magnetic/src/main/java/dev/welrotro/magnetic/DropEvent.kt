package dev.welrotro.magnetic

import org.apache.commons.lang3.mutable.MutableInt
import org.bukkit.Location
import org.bukkit.entity.Player
import org.bukkit.event.Event
import org.bukkit.event.HandlerList
import org.bukkit.inventory.ItemStack

/**
 * Called before drops are collected, so other plug-ins can change the items and the experience
 * that reach [player].
 */
class DropEvent(val items: MutableList<ItemStack>, val experience: MutableInt, val player: Player, val location: Location) : Event() {
    override fun getHandlers(): HandlerList = handlerList

    companion object {
        @JvmStatic
        val handlerList = HandlerList()
    }
}
