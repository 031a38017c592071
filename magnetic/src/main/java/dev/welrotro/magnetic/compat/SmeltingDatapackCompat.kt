package dev.welrotro.magnetic.compat

import dev.welrotro.magnetic.DropAuthorization
import dev.welrotro.magnetic.DropEntityDispatcher
import dev.welrotro.magnetic.Main
import dev.welrotro.magnetic.config.config
import dev.welrotro.magnetic.extensions.SingleListener
import org.bukkit.Bukkit
import org.bukkit.NamespacedKey
import org.bukkit.entity.Item
import org.bukkit.entity.Player
import org.bukkit.event.Event
import org.bukkit.event.EventPriority
import org.bukkit.event.entity.ItemSpawnEvent
import org.bukkit.inventory.ItemStack
import org.bukkit.persistence.PersistentDataType

/**
 * Delays magnet collection of item entities so that an auto-smelt datapack enchantment on the
 * main-hand tool can act on them first. collectAfterDatapack tags the entity and, after
 * COLLECTION_DELAY_TICKS, claims it and dispatches it through DropEntityDispatcher. For Veinminer,
 * deferVeinminerDrops records copies of the expected stacks for the current thread and tick. The
 * MONITOR ItemSpawnEvent listener then matches spawned items against that record and defers each
 * match.
 */
object SmeltingDatapackCompat {

    /**
     * Compared against each main-hand enchantment's key in "namespace:key" form.
     */
    private val itemEntityEnchantments =
        setOf(
            "smelting_enchantment:smelting",
            "smelt_mining:smelt_mining",
            "smelt:smelt",
        )
    /**
     * Roughly 0.4 seconds at 20 ticks per second.
     */
    private const val COLLECTION_DELAY_TICKS = 8L
    /**
     * Marks entities already deferred; isDeferred reads it, and it is also passed to dispatch.
     */
    private val deferredDropKey = NamespacedKey("magnetic", "smelting_datapack_deferred")
    /**
     * Each thread holds at most one batch, so only spawns fired on the thread that recorded the
     * batch can consume it.
     */
    private val pendingVeinminerDrops = ThreadLocal<PendingVeinminerDrops?>()

    private class PendingVeinminerDrops(val authorization: DropAuthorization, val tick: Int, val stacks: MutableList<ItemStack>)

    fun listenForEvents() {
        val itemSpawnListener = object : SingleListener() {
            override fun onEvent(event: Event) {
                if (event !is ItemSpawnEvent) return
                // A cancelled spawn creates no entity, so it must not use up a pending stack.
                if (event.isCancelled) return
                val pending = pendingVeinminerDrops.get() ?: return
                // Pending drops are only matched against items spawned in the same tick
                if (pending.tick != Bukkit.getCurrentTick()) {
                    pendingVeinminerDrops.remove()
                    return
                }

                // ItemStack equality includes the amount: with pending [2 iron, 1 gold], a spawned
                // stack of 2 iron removes index 0 and 1 iron matches nothing. Each duplicate spawn
                // consumes one entry.
                val index = pending.stacks.indexOfFirst { it == event.entity.itemStack }
                if (index < 0) return
                pending.stacks.removeAt(index)
                // Clearing the batch once it is empty stops later spawns in the same tick from
                // being checked.
                if (pending.stacks.isEmpty()) pendingVeinminerDrops.remove()

                collectAfterDatapack(event.entity, pending.authorization)
            }
        }
        Bukkit.getPluginManager()
            .registerEvent(
                ItemSpawnEvent::class.java,
                itemSpawnListener,
                EventPriority.MONITOR,
                { _, event -> if (event is ItemSpawnEvent) itemSpawnListener.onEvent(event) },
                Main.INSTANCE,
            )
    }

    fun defersDrops(player: Player): Boolean {
        // When config.itemsAllowed is false, no drops are deferred.
        if (!config.itemsAllowed) return false
        return player.inventory.itemInMainHand.enchantments
            .keys
            .any { itemEntityEnchantments.contains(it.key.asString()) }
    }

    fun isDeferred(item: Item): Boolean = item.persistentDataContainer.has(deferredDropKey)

    fun collectAfterDatapack(item: Item, authorization: DropAuthorization) {
        // The tag is set before scheduling, so isDeferred returns true during the whole delay.
        item.persistentDataContainer.set(deferredDropKey, PersistentDataType.BYTE, 1.toByte())
        // With a null retired callback, nothing runs if the entity is removed before the delay
        // ends.
        item.scheduler.execute(
            Main.INSTANCE,
            {
                // The entity may have been picked up, merged or despawned during the delay.
                if (!item.isValid) return@execute
                DropEntityDispatcher.claim(item) { claimedDrop -> DropEntityDispatcher.dispatch(claimedDrop, authorization, deferredDropKey) }
            },
            null,
            COLLECTION_DELAY_TICKS,
        )
    }

    fun deferVeinminerDrops(items: List<ItemStack>, authorization: DropAuthorization) {
        // An empty list leaves any earlier batch in place.
        if (items.isEmpty()) return
        // Replaces any earlier batch, and stores clones so later changes to the caller's stacks do
        // not affect matching.
        pendingVeinminerDrops.set(PendingVeinminerDrops(authorization, Bukkit.getCurrentTick(), items.map { it.clone() }.toMutableList()))
    }

}
