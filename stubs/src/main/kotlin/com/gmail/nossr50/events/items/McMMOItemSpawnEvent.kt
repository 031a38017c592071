// Stand-in for mcMMO's item spawn event (bonus drops), with or without the player it is for.
package com.gmail.nossr50.events.items

import org.bukkit.Location
import org.bukkit.entity.Player
import org.bukkit.event.Cancellable
import org.bukkit.event.Event
import org.bukkit.inventory.ItemStack

class McMMOItemSpawnEvent(val location: Location, val itemStack: ItemStack, val player: Player?) : Event(), Cancellable {
    override var isCancelled = false
}
