/*
 * Hooks three mcMMO drop events (item spawn, fishing treasure and shake) and passes each item,
 * with its player and a location, through collectDrop. Each listener is registered at NORMAL
 * priority under Main.INSTANCE, and its executor checks the event type before forwarding. A null
 * result cancels the item spawn, or replaces the treasure or shake drop with null. A non-null
 * result becomes the new treasure or shake drop, but leaves an item spawn unchanged.
 */
package dev.welrotro.magnetic.compat

import com.gmail.nossr50.events.items.McMMOItemSpawnEvent
import com.gmail.nossr50.events.skills.fishing.McMMOPlayerFishingTreasureEvent
import com.gmail.nossr50.events.skills.fishing.McMMOPlayerShakeEvent
import dev.welrotro.magnetic.Main
import dev.welrotro.magnetic.extensions.SingleListener
import org.bukkit.Bukkit
import org.bukkit.event.Event
import org.bukkit.event.EventPriority

object McMMOCompat {

    fun listenForEvents() {
        val itemSpawnListener = object : SingleListener() {
            override fun onEvent(event: Event) {
                if (event !is McMMOItemSpawnEvent) return
                // Spawns with no player are left untouched, so only player-linked drops are ever
                // collected or cancelled.
                val player = event.player ?: return
                val drop = collectDrop(event.itemStack, player, event.location)
                if (drop == null) event.isCancelled = true
            }
        }
        // The executor gets a plain Event, so it re-checks the type before calling onEvent, which
        // checks it again.
        Bukkit.getPluginManager()
            .registerEvent(
                McMMOItemSpawnEvent::class.java,
                itemSpawnListener,
                EventPriority.NORMAL,
                { _, event -> if (event is McMMOItemSpawnEvent) itemSpawnListener.onEvent(event) },
                Main.INSTANCE,
            )

        val fishingTreasureListener = object : SingleListener() {
            override fun onEvent(event: Event) {
                if (event !is McMMOPlayerFishingTreasureEvent) return
                // A null treasure stays null without calling collectDrop; otherwise collectDrop's
                // result, possibly null, replaces the treasure.
                event.setTreasure(event.treasure?.let { collectDrop(it, event.player, event.player.location) })
            }
        }
        Bukkit.getPluginManager()
            .registerEvent(
                McMMOPlayerFishingTreasureEvent::class.java,
                fishingTreasureListener,
                EventPriority.NORMAL,
                { _, event ->
                    if (event is McMMOPlayerFishingTreasureEvent) fishingTreasureListener.onEvent(event)
                },
                Main.INSTANCE,
            )

        val shakeListener = object : SingleListener() {
            override fun onEvent(event: Event) {
                if (event !is McMMOPlayerShakeEvent) return
                val drop = event.drop
                // The drop is passed to collectDrop with no null check, and the result replaces it
                // as-is.
                event.setDrop(collectDrop(drop, event.player, event.player.location))
            }
        }
        Bukkit.getPluginManager()
            .registerEvent(
                McMMOPlayerShakeEvent::class.java,
                shakeListener,
                EventPriority.NORMAL,
                { _, event -> if (event is McMMOPlayerShakeEvent) shakeListener.onEvent(event) },
                Main.INSTANCE,
            )
    }

}
