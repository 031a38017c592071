// Stand-ins for mcMMO's fishing events: a treasure caught and a drop shaken off a mob.
package com.gmail.nossr50.events.skills.fishing

import org.bukkit.entity.Player
import org.bukkit.event.Event
import org.bukkit.inventory.ItemStack

class McMMOPlayerFishingTreasureEvent(val player: Player, private var item: ItemStack?) : Event() {
    val treasure get() = item

    fun setTreasure(treasure: ItemStack?) {
        item = treasure
    }
}

class McMMOPlayerShakeEvent(val player: Player, private var item: ItemStack?) : Event() {
    val drop get() = item!!

    fun setDrop(drop: ItemStack?) {
        item = drop
    }
}
