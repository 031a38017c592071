// Stand-in for Veinminer's drop event: the items and experience of a vein-mined block.
package de.miraculixx.veinminer

import org.bukkit.block.Block
import org.bukkit.entity.Player
import org.bukkit.event.Event
import org.bukkit.inventory.ItemStack

class VeinMinerEvent {
    class VeinminerDropEvent(val block: Block, val player: Player, val items: MutableList<ItemStack>, var exp: Int) : Event()
}
