package dev.welrotro.magnetic.compat

import dev.welrotro.magnetic.Animation
import dev.welrotro.magnetic.DropAuthorization
import dev.welrotro.magnetic.DropEventDispatcher
import dev.welrotro.magnetic.Main
import dev.welrotro.magnetic.extensions.BlockKey
import dev.welrotro.magnetic.extensions.SingleListener
import dev.welrotro.magnetic.extensions.toPositionKey
import org.bukkit.Bukkit
import org.bukkit.NamespacedKey
import org.bukkit.entity.Marker
import org.bukkit.event.Event
import org.bukkit.event.EventPriority
import org.bukkit.event.block.BlockBreakEvent
import org.bukkit.event.entity.ItemSpawnEvent
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Collects the drops of trees felled by tree capitator datapacks. They have no plug-in, but stand a
 * Marker entity next to the tree they fell, so an item spawning while a marker stands next to a
 * log a player just broke belongs to that player.
 */
object TreeCapitatorCompat {
    /** How long after breaking a log the tree's drops are still collected. */
    private const val SESSION_MILLIS = 5_000L

    private val handledDropKey = NamespacedKey("magnetic", "tree_capitator_handled")

    private class Session(val root: BlockKey, val authorization: DropAuthorization, val deferToDatapack: Boolean, val expiresAt: Long)

    /** In the order they were opened, so that a tie goes to the later session. */
    private val sessions = CopyOnWriteArrayList<Session>()

    fun listenForEvents() {
        val breakListener = object : SingleListener() {
            override fun onEvent(event: Event) {
                if (event !is BlockBreakEvent || event.isCancelled) return
                if (!event.block.type.name.endsWith("_LOG")) return
                val authorization = DropEventDispatcher.authorize(event.player) ?: return
                val deferToDatapack = SmeltingDatapackCompat.defersDrops(event.player)
                sessions += Session(event.block.toPositionKey(), authorization, deferToDatapack, System.currentTimeMillis() + SESSION_MILLIS)
            }
        }
        Bukkit.getPluginManager()
            .registerEvent(
                BlockBreakEvent::class.java,
                breakListener,
                EventPriority.MONITOR,
                { _, event -> if (event is BlockBreakEvent) breakListener.onEvent(event) },
                Main.INSTANCE,
            )

        val spawnListener = object : SingleListener() {
            override fun onEvent(event: Event) {
                if (event !is ItemSpawnEvent || event.isCancelled) return
                val item = event.entity
                if (Animation.tracksItem(item) || item.persistentDataContainer.has(handledDropKey) || SmeltingDatapackCompat.isDeferred(item)) return
                val now = System.currentTimeMillis()
                sessions.removeIf { it.expiresAt < now }
                if (sessions.isEmpty()) return

                val open = sessions.toList()
                val markers = item.world.getEntitiesByClass(Marker::class.java).map { it.location.toPositionKey() }.toSet()
                val session = selectTreeCapitatorSessionIndex(open.map { it.root }, markers)?.let(open::get) ?: return
                collectSpawnedItem(item, session.authorization, session.deferToDatapack, handledDropKey)
            }
        }
        Bukkit.getPluginManager()
            .registerEvent(
                ItemSpawnEvent::class.java,
                spawnListener,
                EventPriority.MONITOR,
                { _, event -> if (event is ItemSpawnEvent) spawnListener.onEvent(event) },
                Main.INSTANCE,
            )
    }
}
