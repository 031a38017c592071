package dev.welrotro.magnetic.listeners

import com.destroystokyo.paper.event.block.BlockDestroyEvent
import dev.welrotro.magnetic.DropAuthorization
import dev.welrotro.magnetic.DropEventDispatcher
import dev.welrotro.magnetic.Main
import dev.welrotro.magnetic.extensions.BlockKey
import dev.welrotro.magnetic.extensions.SingleListener
import dev.welrotro.magnetic.extensions.adjacentFaces
import dev.welrotro.magnetic.extensions.isIgnored
import dev.welrotro.magnetic.extensions.toPositionKey
import java.util.concurrent.ConcurrentHashMap
import org.bukkit.Bukkit
import org.bukkit.block.Block
import org.bukkit.event.Event
import org.bukkit.event.EventPriority
import org.bukkit.event.block.BlockBreakEvent
import org.bukkit.plugin.EventExecutor

/**
 * Tracks player block breaks and marks the adjacent blocks for magnetic drop handling.
 *
 * Neighbouring blocks are marked when a player breaks a block. [BlockDestroyListener] later consumes
 * a mark when a marked block that can no longer stay in place is destroyed. The mark records the
 * original authorization and expires quickly so only chain drops from the breaking player are eligible.
 */
object SupportBreakListeners {

    /**
     * A destroy more than one second after the mark was set no longer counts as a chain drop.
     */
    private const val MARK_LIFETIME_MILLIS = 1_000L

    internal class Mark(val authorization: DropAuthorization, val expiresAt: Long)

    /**
     * Keyed by position, so a newer mark on the same block replaces the older one and its
     * authorization.
     */
    internal val marks = ConcurrentHashMap<BlockKey, Mark>()

    private val blockBreakListener: SingleListener = object : SingleListener() {
        override fun onEvent(event: Event) {
            event as BlockBreakEvent
            // At MONITOR, cancellation by other listeners is final, so a cancelled break marks
            // nothing.
            if (event.isCancelled) return
            if (event.block.type.isIgnored) return
            val authorization = DropEventDispatcher.authorize(event.player) ?: return
            markNeighbors(event.block, authorization)
        }
    }.also { listener ->
        Bukkit.getPluginManager().registerEvent(BlockBreakEvent::class.java, listener, EventPriority.MONITOR, EventExecutor { _, event ->
            (event as? BlockBreakEvent)?.let { listener.onEvent(it) }
        }, Main.INSTANCE)
    }

    private val blockDestroyListener: SingleListener = BlockDestroyListener().also { listener ->
        Bukkit.getPluginManager().registerEvent(BlockDestroyEvent::class.java, listener, EventPriority.HIGHEST, EventExecutor { _, event ->
            (event as? BlockDestroyEvent)?.let { listener.onEvent(it) }
        }, Main.INSTANCE)
    }

    internal fun markNeighbors(block: Block, authorization: DropAuthorization) {
        val now = System.currentTimeMillis()
        // Drop expired marks once the map grows large
        if (marks.size > 4096) marks.values.removeIf { it.expiresAt < now }
        // For example, a break at now = 5000 gives expiresAt = 6000.
        val mark = Mark(authorization, now + MARK_LIFETIME_MILLIS)
        // All neighbours share one Mark, so they expire together.
        adjacentFaces.forEach { face -> marks[block.getRelative(face).toPositionKey()] = mark }
    }
}
