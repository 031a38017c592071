/*
 * Claims block positions of trees felled by TimberZ for the felling player, then hands items
 * spawning there to that player. A MONITOR break listener looks at cancelled log breaks and calls
 * registerFelledTree, which fills the shared claims map. A LOWEST damage listener pushes a
 * LeafBreak onto a per-thread stack, and a MONITOR damage listener pops it again, so the stack
 * holds a frame only while that damage event is running. The spawn listener checks the top of that
 * stack first and looks at claims only when the stack is empty.
 */
package dev.welrotro.magnetic.compat

import com.zetaplugins.timberz.TimberZ
import com.zetaplugins.timberz.service.MaterialTypeChecks
import dev.welrotro.magnetic.Animation
import dev.welrotro.magnetic.DropAuthorization
import dev.welrotro.magnetic.DropEventDispatcher
import dev.welrotro.magnetic.Main
import dev.welrotro.magnetic.config.config
import dev.welrotro.magnetic.extensions.BlockKey
import dev.welrotro.magnetic.extensions.SingleListener
import dev.welrotro.magnetic.extensions.isIgnored
import dev.welrotro.magnetic.extensions.toPositionKey
import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.NamespacedKey
import org.bukkit.block.Block
import org.bukkit.entity.Item
import org.bukkit.entity.Player
import org.bukkit.event.Event
import org.bukkit.event.EventPriority
import org.bukkit.event.block.BlockBreakEvent
import org.bukkit.event.block.BlockDamageEvent
import org.bukkit.event.entity.ItemSpawnEvent
import org.bukkit.plugin.EventExecutor
import java.util.concurrent.ConcurrentHashMap

/**
 * Collects the drops of trees felled by TimberZ.
 *
 * A cancelled [BlockBreakEvent] on a log with a valid axe marks a felled tree. Its logs, and
 * nearby leaves when instant leaf decay is active, are claimed for the player for a short time,
 * and items spawning at a claimed position are collected for that player.
 */
internal object TimberZCompat {
    /** Claim lifetime added per log of the felled tree. */
    private const val MILLIS_PER_LOG = 100L

    /** Extra time a log claim stays valid. */
    private const val LOG_GRACE_MILLIS = 2_000L

    /** Upper bound for the lifetime of leaf claims. */
    private const val LEAF_DECAY_MILLIS = 5_000L
    /**
     * Used when TimberZ's leavesSearchRadius setting is missing; a radius of 4 scans a 9×9×9 cube
     * (729 blocks) around each log.
     */
    private const val DEFAULT_LEAF_SEARCH_RADIUS = 4

    /**
     * Tag checked on spawned items so that items that already carry it are skipped by the spawn
     * listener.
     */
    internal val handledDropKey = NamespacedKey("magnetic", "timberz_handled")

    /**
     * One instance is shared by every position claimed for the same tree, so all of those
     * positions expire together.
     */
    internal class Claim(
        val authorization: DropAuthorization,
        val deferToDatapack: Boolean,
        val expiresAt: Long,
    )

    internal class LeafBreak(
        val event: BlockDamageEvent,
        val type: Material,
    ) {
        // Lazy, so the player is only authorized once an item actually spawns during this damage
        // event; a null result means the leaf drop is left alone.
        val authorization: DropAuthorization? by lazy {
            DropEventDispatcher.authorize(event.player)
        }

        val deferToDatapack: Boolean by lazy {
            SmeltingDatapackCompat.defersDrops(event.player)
        }
    }

    /**
     * Keyed by block position. Entries are removed when they expire, either in the sweep in
     * registerFelledTree or when an expired entry is found on spawn.
     */
    internal val claims = ConcurrentHashMap<BlockKey, Claim>()

    // Leaf damage events currently being handled on this thread; items spawned meanwhile
    // belong to the most recent one.
    internal val leafBreaks = ThreadLocal.withInitial { ArrayDeque<LeafBreak>() }

    /**
     * Does nothing when no plugin named TimberZ is loaded or it is not the TimberZ class.
     */
    fun register() {
        val timberZ = Bukkit.getPluginManager().getPlugin("TimberZ") as? TimberZ ?: return
        listenForEvents(timberZ)
    }

    private fun listenForEvents(timberZ: TimberZ) {
        val breakListener = object : SingleListener() {
            override fun onEvent(event: Event) {
                event as BlockBreakEvent
                // MONITOR priority means the cancellation seen here is final.
                if (!event.isCancelled) return

                try {
                    registerFelledTree(timberZ, event.player, event.block)
                } catch (exception: RuntimeException) {
                    timberZ.logger.fine("Magnetic could not inspect a TimberZ tree: $exception")
                } catch (_: LinkageError) {
                    // The TimberZ API may not match the installed version; the tree is then ignored.
                }
            }
        }
        Bukkit.getPluginManager().registerEvent(
            BlockBreakEvent::class.java,
            breakListener,
            EventPriority.MONITOR,
            EventExecutor { _, event -> (event as? BlockBreakEvent)?.let { breakListener.onEvent(it) } },
            Main.INSTANCE,
        )

        val damageListener = object : SingleListener() {
            override fun onEvent(event: Event) {
                event as BlockDamageEvent
                // Remember the damaged block while TimberZ may break leaves along with it.
                if (timberZ.config.getBoolean("instaBreakLeavesWithTimber")) {
                    // Only pushed when TimberZ breaks leaves together with the damaged block;
                    // otherwise the stack stays empty and leaves fall back to area claims.
                    leafBreaks.get().addLast(LeafBreak(event, event.block.type))
                }
            }
        }
        Bukkit.getPluginManager().registerEvent(
            BlockDamageEvent::class.java,
            damageListener,
            EventPriority.LOWEST,
            EventExecutor { _, event -> (event as? BlockDamageEvent)?.let { damageListener.onEvent(it) } },
            Main.INSTANCE,
        )

        val damageDoneListener = object : SingleListener() {
            override fun onEvent(event: Event) {
                event as BlockDamageEvent
                val breaks = leafBreaks.get()
                // Matches by identity and searches from the end, so nested damage events on the
                // same thread each remove their own frame. No match gives -1, which is skipped.
                breaks.indexOfLast { it.event === event }.takeIf { it >= 0 }?.let(breaks::removeAt)
                if (breaks.isEmpty()) {
                    // Dropping the empty deque keeps no per-thread state once handling ends.
                    leafBreaks.remove()
                }
            }
        }
        Bukkit.getPluginManager().registerEvent(
            BlockDamageEvent::class.java,
            damageDoneListener,
            EventPriority.MONITOR,
            EventExecutor { _, event -> (event as? BlockDamageEvent)?.let { damageDoneListener.onEvent(it) } },
            Main.INSTANCE,
        )

        val spawnListener = object : SingleListener() {
            override fun onEvent(event: Event) {
                event as ItemSpawnEvent
                if (event.isCancelled) return

                val item = event.entity
                if (item.persistentDataContainer.has(handledDropKey)) return
                if (Animation.tracksItem(item) || SmeltingDatapackCompat.isDeferred(item)) return

                // A running leaf break takes precedence. The method returns even when
                // collectLeafBreak ignores the item, so claims are never consulted during a damage
                // event.
                leafBreaks.get().lastOrNull()?.let {
                    collectLeafBreak(item, it)
                    return
                }

                // Fast path for the usual case where no tree is pending.
                if (claims.isEmpty()) return

                val key = item.location.toPositionKey()
                val claim = claims[key] ?: return
                if (claim.expiresAt < System.currentTimeMillis()) {
                    // The two-argument remove deletes the entry only if it still maps to this
                    // claim, so a newer claim written for the same position is kept.
                    claims.remove(key, claim)
                    return
                }

                collectSpawnedItem(item, claim.authorization, claim.deferToDatapack, handledDropKey)
            }
        }
        Bukkit.getPluginManager().registerEvent(
            ItemSpawnEvent::class.java,
            spawnListener,
            EventPriority.MONITOR,
            EventExecutor { _, event -> (event as? ItemSpawnEvent)?.let { spawnListener.onEvent(it) } },
            Main.INSTANCE,
        )
    }

    internal fun registerFelledTree(timberZ: TimberZ, player: Player, block: Block) {
        // A sneaking player gets no claims.
        if (player.isSneaking) return

        val detection = timberZ.treeDetectionService
        val baseType = block.type
        if (!detection.containsLog(baseType)) return

        // TimberZ only fells trees when a valid axe is in hand.
        if (!MaterialTypeChecks.isValidAxe(player.inventory.itemInMainHand, timberZ)) return

        // Only blocks owned by the current region are claimed.
        val ownership = RegionOwnership()
        // Only the logs in chunks owned by the current region are kept. When none are, nothing is
        // claimed.
        val logs = detection.identifyTreeStructure(block).filter(ownership::owns)
        if (logs.isEmpty()) return

        // Without authorization the felled tree is not claimed at all.
        val authorization = DropEventDispatcher.authorize(player) ?: return
        val now = System.currentTimeMillis()

        // Opportunistic cleanup avoids polling every live item.
        claims.entries.removeIf { it.value.expiresAt < now }

        val deferToDatapack = SmeltingDatapackCompat.defersDrops(player)

        val logClaim = Claim(
            authorization = authorization,
            deferToDatapack = deferToDatapack,
            expiresAt = now + logs.size * MILLIS_PER_LOG + LOG_GRACE_MILLIS,
        )
        for (log in logs) {
            if (!log.type.isIgnored) {
                // A plain put, so a later tree overwrites older claims on the same position.
                claims[log.toPositionKey()] = logClaim
            }
        }

        val leafTimeout = leafDecayMillis(timberZ)
        // A zero timeout turns leaf claiming off completely.
        if (leafTimeout <= 0) return

        val leafTypes = detection.getLeafTypes(baseType)?.toSet().orEmpty()
        if (leafTypes.isEmpty()) return

        val leafClaim = Claim(
            authorization = authorization,
            deferToDatapack = deferToDatapack,
            expiresAt = now + leafTimeout,
        )
        val radius = timberZ.config.getInt("leavesSearchRadius", DEFAULT_LEAF_SEARCH_RADIUS).coerceAtLeast(0)
        val visited = HashSet<BlockKey>()

        for (log in logs) {
            for (x in -radius..radius) {
                for (y in -radius..radius) {
                    for (z in -radius..radius) {
                        val leaf = log.getRelative(x, y, z)
                        val key = leaf.toPositionKey()
                        // Cubes around neighbouring logs overlap, and visited ensures each
                        // position is checked only once.
                        if (!visited.add(key) || !ownership.owns(leaf) || leaf.type !in leafTypes) continue
                        if (!leaf.type.isIgnored) {
                            // putIfAbsent keeps existing log claims and earlier leaf claims in
                            // place.
                            claims.putIfAbsent(key, leafClaim)
                        }
                    }
                }
            }
        }
    }

    private fun leafDecayMillis(timberZ: TimberZ): Long {
        // Leaves are only claimed when both Magnetic's leaf decay and TimberZ's instant leaf decay are enabled.
        return if (config.leafDecay.enabled && timberZ.config.getBoolean("instantLeafDecay")) {
            // Clamped to 0..5,000 ms. For example, a timeout of 8,000 becomes 5,000, and a
            // negative one becomes 0, which disables leaves.
            config.leafDecay.abilityTimeout.coerceIn(0, LEAF_DECAY_MILLIS)
        } else {
            0
        }
    }

    private class RegionOwnership {
        /**
         * Ownership is cached per chunk for one felled tree, so each chunk is queried only once.
         */
        private val chunks = HashMap<Long, Boolean>()

        fun owns(block: Block): Boolean {
            val x = block.x shr 4
            val z = block.z shr 4
            // Packs chunk x into the high 32 bits and z into the low 32 bits. The mask stops a
            // negative z from sign-extending over x; for example, chunk (1, -1) gives
            // 0x1_FFFFFFFF.
            val key = (x.toLong() shl 32) or (z.toLong() and 0xffff_ffffL)
            return chunks.getOrPut(key) { Bukkit.isOwnedByCurrentRegion(block.world, x, z) }
        }
    }

    internal fun collectLeafBreak(item: Item, leafBreak: LeafBreak) {
        // Types for which isIgnored holds are not collected here, the same rule the claims follow.
        if (leafBreak.type.isIgnored) return
        val authorization = leafBreak.authorization ?: return
        collectSpawnedItem(item, authorization, leafBreak.deferToDatapack, handledDropKey)
    }
}
