/*
 * Feeds VeinMiner drop events through the plugin's drop pipeline. A highest-priority listener
 * skips ignored blocks and unauthorized players, dispatches a DropEvent holding copies of the
 * items and experience, then writes the results back into the VeinMiner event.
 */
package dev.welrotro.magnetic.compat

import de.miraculixx.veinminer.VeinMinerEvent
import dev.welrotro.magnetic.DropEvent
import dev.welrotro.magnetic.DropEventDispatcher
import dev.welrotro.magnetic.Main
import dev.welrotro.magnetic.extensions.SingleListener
import dev.welrotro.magnetic.extensions.isIgnored
import org.apache.commons.lang3.mutable.MutableInt
import org.bukkit.Bukkit
import org.bukkit.event.Event
import org.bukkit.event.EventPriority

object VeinminerCompat {
    fun listenForEvents() {
        val listener = object : SingleListener() {
            override fun onEvent(event: Event) {
                event as VeinMinerEvent.VeinminerDropEvent
                if (event.block.type.isIgnored) return
                val authorization = DropEventDispatcher.authorize(event.player) ?: return
                val defersDrops = SmeltingDatapackCompat.defersDrops(event.player)
                // Deferred items are handed over to the smelting compat and left untouched in the event
                if (defersDrops) SmeltingDatapackCompat.deferVeinminerDrops(event.items, authorization)
                // MutableInt lets dispatched handlers change the experience, which is copied back
                // afterwards.
                val experience = MutableInt(event.exp)
                // With deferred drops the dispatched event gets an empty list, and whatever that
                // list ends up holding is not written back.
                val items = if (defersDrops) mutableListOf() else event.items.toMutableList()
                DropEventDispatcher.callAuthorized(DropEvent(items, experience, event.player, event.block.location), authorization)
                event.exp = experience.value
                if (!defersDrops) {
                    event.items.clear(); event.items.addAll(items)
                }
            }
        }
        // The executor checks the type before calling onEvent, so the cast there holds.
        Bukkit.getPluginManager().registerEvent(VeinMinerEvent.VeinminerDropEvent::class.java, listener, EventPriority.HIGHEST, { _, event -> if (event is VeinMinerEvent.VeinminerDropEvent) listener.onEvent(event) }, Main.INSTANCE)
    }
}
