// Stand-in for Bukkit's ItemSpawnEvent.
package org.bukkit.event.entity

import org.bukkit.entity.Item
import org.bukkit.event.Cancellable
import org.bukkit.event.Event

/**
 * Unlike Bukkit's ItemSpawnEvent, this stub has no spawn location.
 */
class ItemSpawnEvent(val entity: Item) : Event(), Cancellable {
    override var isCancelled = false
}
