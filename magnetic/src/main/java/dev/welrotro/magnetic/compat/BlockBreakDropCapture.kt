package dev.welrotro.magnetic.compat

import dev.welrotro.magnetic.DropEvent
import dev.welrotro.magnetic.DropEventDispatcher
import dev.welrotro.magnetic.Main
import dev.welrotro.magnetic.extensions.SingleListener
import dev.welrotro.magnetic.extensions.isIgnored
import org.apache.commons.lang3.mutable.MutableInt
import org.bukkit.Bukkit
import org.bukkit.event.Event
import org.bukkit.event.EventPriority
import org.bukkit.event.block.BlockDropItemEvent

object BlockBreakDropCapture {

    fun listenForEvents() {
        val listener = object : SingleListener() {
            override fun onEvent(event: Event) {
                if (event !is BlockDropItemEvent) return
                // The block is already air, so its type comes from the state before the break.
                if (event.blockState.type.isIgnored) return
                val authorization = DropEventDispatcher.authorize(event.player) ?: return
                if (SmeltingDatapackCompat.defersDrops(event.player)) {
                    // The datapack changes the items once they are in the world, so they are collected later.
                    event.items.forEach { SmeltingDatapackCompat.collectAfterDatapack(it, authorization) }
                    return
                }
                val stacks = event.items.map { it.itemStack }.toMutableList()
                DropEventDispatcher.callAuthorized(DropEvent(stacks, MutableInt(0), event.player, event.block.location), authorization)
                // Only what did not fit still drops, carried by the first items of the event.
                event.items.subList(minOf(stacks.size, event.items.size), event.items.size).clear()
                event.items.zip(stacks).forEach { (item, stack) -> item.itemStack = stack }
            }
        }
        Bukkit.getPluginManager()
            .registerEvent(
                BlockDropItemEvent::class.java,
                listener,
                EventPriority.HIGHEST,
                { _, event -> if (event is BlockDropItemEvent) listener.onEvent(event) },
                Main.INSTANCE,
            )
    }

}
