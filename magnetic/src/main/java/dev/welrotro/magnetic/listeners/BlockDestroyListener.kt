/*
 * Consumes a neighbour mark when its block is destroyed, sends the drops and experience through an
 * authorized DropEvent in place of vanilla dropping, spawns what remains, and marks the neighbours
 * so chains continue.
 */
package dev.welrotro.magnetic.listeners

import com.destroystokyo.paper.event.block.BlockDestroyEvent
import dev.welrotro.magnetic.DropEvent
import dev.welrotro.magnetic.DropEventDispatcher
import dev.welrotro.magnetic.extensions.SingleListener
import dev.welrotro.magnetic.extensions.isIgnored
import dev.welrotro.magnetic.extensions.toPositionKey
import org.apache.commons.lang3.mutable.MutableInt
import org.bukkit.Bukkit
import org.bukkit.entity.ExperienceOrb
import org.bukkit.event.Event

/** Turns the drops of marked blocks into [DropEvent]s authorized by the mark and marks their neighbours in turn. */
internal class BlockDestroyListener: SingleListener() {
    override fun onEvent(event: Event) {
        event as BlockDestroyEvent
        // The mark is removed before any other check, so each mark is used at most once, even when
        // the event is then ignored.
        val mark = SupportBreakListeners.marks.remove(event.block.toPositionKey()) ?: return
        if (event.isCancelled || !event.willDrop() || mark.expiresAt < System.currentTimeMillis()) return
        // Skips blocks whose own data could still be placed at their position.
        if (event.block.type.isIgnored || event.block.canPlace(event.block.blockData)) return
        val player = Bukkit.getPlayer(mark.authorization.playerId) ?: return

        val drops = event.block.drops.toMutableList()
        val exp = MutableInt(event.expToDrop)
        // Vanilla drops are turned off so the items dropped below are not doubled.
        event.setWillDrop(false)

        // Handlers may change the shared list and counter, and only what is left afterwards is
        // spawned.
        DropEventDispatcher.callAuthorized(DropEvent(drops, exp, player, event.block.location), mark.authorization)
        drops.forEach { event.block.world.dropItemNaturally(event.block.location, it) }
        if (exp.toInt() > 0) event.block.world.spawn(event.block.location.toCenterLocation(), ExperienceOrb::class.java) {
            it.experience = exp.toInt()
        }
        SupportBreakListeners.markNeighbors(event.block, mark.authorization)
    }
}
