/*
 * Passes AuraSkills loot drops to collectDrop before they reach the world. The listener is
 * registered at NORMAL priority through an executor that checks the type, so only LootDropEvent
 * reaches onEvent.
 */
package dev.welrotro.magnetic.compat

import dev.aurelium.auraskills.api.event.loot.LootDropEvent
import dev.welrotro.magnetic.Main
import dev.welrotro.magnetic.extensions.SingleListener
import org.bukkit.Bukkit
import org.bukkit.event.Event
import org.bukkit.event.EventPriority

object AuraSkillsCompat {

    fun listenForEvents() {
        val lootDropListener = object : SingleListener() {
            override fun onEvent(event: Event) {
                if (event !is LootDropEvent) return
                // For an unauthorized player, collectDrop returns the same stack, so the event
                // keeps its item and still drops it.
                val drop = collectDrop(event.item, event.player, event.location)
                // All collected cancels the drop; otherwise what is left still drops.
                if (drop == null) event.isCancelled = true else event.setItem(drop)
            }
        }
        Bukkit.getPluginManager()
            .registerEvent(
                LootDropEvent::class.java,
                lootDropListener,
                EventPriority.NORMAL,
                { _, event -> if (event is LootDropEvent) lootDropListener.onEvent(event) },
                Main.INSTANCE,
            )
    }

}
