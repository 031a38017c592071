// Stand-in for Bukkit's Player, with the server's handling of a block that the player breaks.
package org.bukkit.entity

import com.destroystokyo.paper.event.block.BlockDestroyEvent
import org.bukkit.Bukkit
import org.bukkit.GameMode
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.block.Block
import org.bukkit.block.BlockFace
import org.bukkit.block.BlockState
import org.bukkit.event.block.BlockBreakEvent
import org.bukkit.event.block.BlockDropItemEvent
import org.bukkit.inventory.PlayerInventory

abstract class Player(location: Location) : Entity(location) {
    val inventory = PlayerInventory()
    var isSneaking = false
    var gameMode = GameMode.SURVIVAL
    var totalExperience = 0

    /**
     * Only the total grows here; in Bukkit, level and progress rise too.
     */
    fun giveExp(amount: Int) {
        totalExperience += amount
    }

    /** Breaks the block as the server does, dropping its items and destroying neighbours that lose their support. */
    fun breakBlock(block: Block): Boolean {
        val breakEvent = BlockBreakEvent(block, this)
        Bukkit.getPluginManager().callEvent(breakEvent)
        if (breakEvent.isCancelled) return false
        val state = BlockState(block.type)
        val items = block.drops.map { Item(block.location.toCenterLocation(), it) }.toMutableList()
        block.type = Material.AIR
        val dropEvent = BlockDropItemEvent(block, state, this, items)
        Bukkit.getPluginManager().callEvent(dropEvent)
        // Cancelling the drop event still spawns these items here; in Bukkit it drops none.
        dropEvent.items.forEach(block.world::addItem)
        destroyUnsupported(block)
        return true
    }

    private fun destroyUnsupported(block: Block) {
        BlockFace.entries.map(block::getRelative).filter { it.type != Material.AIR && !it.canPlace(it.blockData) }.forEach {
            val event = BlockDestroyEvent(it)
            Bukkit.getPluginManager().callEvent(event)
            if (event.isCancelled) return@forEach
            if (event.willDrop()) it.drops.forEach { stack -> it.world.dropItemNaturally(it.location, stack) }
            it.type = Material.AIR
            destroyUnsupported(it)
        }
    }
}
