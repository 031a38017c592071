// Stand-ins for Bukkit's block events.
package org.bukkit.event.block

import org.bukkit.block.Block
import org.bukkit.block.BlockState
import org.bukkit.entity.Item
import org.bukkit.entity.Player
import org.bukkit.event.Cancellable
import org.bukkit.event.Event

class BlockBreakEvent(val block: Block, val player: Player) : Event(), Cancellable {
    override var isCancelled = false
}

class BlockDamageEvent(val block: Block, val player: Player) : Event(), Cancellable {
    override var isCancelled = false
}

/** Fired after the block became air; the items still in the list spawn. */
class BlockDropItemEvent(val block: Block, val blockState: BlockState, val player: Player, val items: MutableList<Item>) : Event(), Cancellable {
    override var isCancelled = false
}
