/*
 * Collects the drops of blocks that Tree Feller breaks or removes for an authorized player, by
 * claiming each block's position and matching spawning items to those claims in a MONITOR
 * ItemSpawnEvent listener. The claims map is shared by claim and the listener. A newer claim at
 * the same position replaces the older one. Expired claims are dropped lazily: all of them when a
 * new claim is made, and one at a time when a spawning item meets it.
 */
package dev.welrotro.magnetic.compat

import com.thizthizzydizzy.treefeller.compat.PluginCompatibility
import dev.welrotro.magnetic.Animation
import dev.welrotro.magnetic.DropAuthorization
import dev.welrotro.magnetic.DropEventDispatcher
import dev.welrotro.magnetic.Main
import dev.welrotro.magnetic.extensions.BlockKey
import dev.welrotro.magnetic.extensions.SingleListener
import dev.welrotro.magnetic.extensions.isIgnored
import dev.welrotro.magnetic.extensions.toPositionKey
import org.bukkit.Bukkit
import org.bukkit.NamespacedKey
import org.bukkit.block.Block
import org.bukkit.entity.Player
import org.bukkit.event.Event
import org.bukkit.event.EventPriority
import org.bukkit.event.entity.ItemSpawnEvent
import java.util.concurrent.ConcurrentHashMap

/**
 * Tree Feller calls this for each block it breaks or removes for a player, before the block's items
 * drop. The block's position is claimed for the player for a short time, and items spawning there
 * are collected for that player.
 */
class MagneticTreeFellerCompatibility : PluginCompatibility() {
    private class Claim(val authorization: DropAuthorization, val deferToDatapack: Boolean, val expiresAt: Long)

    private val claims = ConcurrentHashMap<BlockKey, Claim>()

    init {
        val spawnListener = object : SingleListener() {
            override fun onEvent(event: Event) {
                // The isEmpty check lets every unrelated spawn pass cheaply while no claim is
                // open.
                if (event !is ItemSpawnEvent || event.isCancelled || claims.isEmpty()) return
                val item = event.entity
                // Animation items, items already marked by this listener and items waiting for the
                // smelting datapack are skipped, so no item is collected twice.
                if (Animation.tracksItem(item) || item.persistentDataContainer.has(handledDropKey) || SmeltingDatapackCompat.isDeferred(item)) return
                // An item matches the block it lies in; for example, an item at 1.5, 65.5, 0.5
                // gets the key of block 1, 65, 0.
                val key = item.location.toPositionKey()
                val claim = claims[key] ?: return
                if (claim.expiresAt < System.currentTimeMillis()) {
                    // remove(key, claim) removes only this exact claim, so a newer claim stored
                    // meanwhile at the same key survives.
                    claims.remove(key, claim)
                    return
                }
                collectSpawnedItem(item, claim.authorization, claim.deferToDatapack, handledDropKey)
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

    override fun getPluginName(): String = Main.INSTANCE.name

    override fun breakBlock(player: Player, block: Block) = claim(player, block)

    override fun removeBlock(player: Player, block: Block) = claim(player, block)

    private fun claim(player: Player, block: Block) {
        if (block.type.isIgnored) return
        val authorization = DropEventDispatcher.authorize(player) ?: return
        val now = System.currentTimeMillis()
        claims.values.removeIf { it.expiresAt < now }
        claims[block.toPositionKey()] = Claim(authorization, SmeltingDatapackCompat.defersDrops(player), now + CLAIM_MILLIS)
    }

    private companion object {
        /** Tree Feller drops a block's items right after breaking it, so a claim needs to last only briefly. */
        const val CLAIM_MILLIS = 2_000L
        val handledDropKey = NamespacedKey("magnetic", "tree_feller_handled")
    }
}
