/*
 * Tests the main collection path: block drops, leftovers, ignored types, torches on broken blocks,
 * smelting delays, animation items and DropEvent listeners. Magnetic starts once with DIRT
 * ignored. Each test gets its own world and player.
 */
package dev.welrotro.magnetic

import com.destroystokyo.paper.event.block.BlockDestroyEvent
import de.miraculixx.veinminer.VeinMinerEvent
import dev.welrotro.magnetic.extensions.toPositionKey
import dev.welrotro.magnetic.listeners.SupportBreakListeners
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.Material.*
import org.bukkit.NamespacedKey
import org.bukkit.World
import org.bukkit.enchantments.Enchantment
import org.bukkit.entity.Item
import org.bukkit.entity.Marker
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.inventory.ItemStack
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test

class DropCollectionTest {
    private val world = World()
    private val player = world.player()

    @Test
    fun `block drops are collected, what does not fit stays and ignored types are left alone`() {
        player.breakBlock(world.block(1, 64, 0, STONE))
        player.breakBlock(world.block(2, 64, 0, DIRT))
        assertEquals(1, player.count(STONE))
        assertEquals(0, player.count(DIRT))

        val full = world.player().apply { inventory.contents.fill(ItemStack(COD, 64)) }
        full.breakBlock(world.block(3, 64, 0, STONE))
        // The DIRT from the first case stays as an ignored drop, followed by the STONE that did
        // not fit the full inventory.
        assertEquals(listOf(DIRT, STONE), world.droppedItems().map { it.itemStack.type })
    }

    @Test
    fun `the torch on a broken block is collected, unless its mark expired or it can still stand`() {
        world.block(1, 65, 0, TORCH)
        player.breakBlock(world.block(1, 64, 0, STONE))
        assertEquals(1, player.count(TORCH))
        // The torch above the broken stone lost its support, so it was collected and its block
        // left as air.
        assertEquals(AIR, world.getBlockAt(1, 65, 0).type)

        val authorization = DropEventDispatcher.authorize(player)!!
        val now = System.currentTimeMillis()
        val unsupported = world.block(2, 65, 0, TORCH)
        // A mark that expired a millisecond ago no longer authorizes the torch's drop.
        SupportBreakListeners.marks[unsupported.toPositionKey()] = SupportBreakListeners.Mark(authorization, now - 1)
        val standing = world.block(3, 65, 0, TORCH).also { world.block(3, 64, 0, STONE) }
        // This mark is still valid, but the torch stands on stone, so its destroy event keeps its
        // own drop.
        SupportBreakListeners.marks[standing.toPositionKey()] = SupportBreakListeners.Mark(authorization, now + 1_000)
        listOf(unsupported, standing).map(::BlockDestroyEvent).forEach {
            call(it)
            assertTrue(it.willDrop())
        }
        // Still one torch: both events kept dropping, and the count is the torch from the first
        // case.
        assertEquals(1, player.count(TORCH))
    }

    @Test
    fun `with a smelting tool, drops are collected 8 ticks later as the datapack left them`() {
        val smelting = Enchantment(NamespacedKey("smelting_enchantment", "smelting"))
        player.inventory.itemInMainHand = ItemStack(DIAMOND_PICKAXE, enchantments = hashMapOf(smelting to 1))
        player.breakBlock(world.block(1, 64, 0, IRON_ORE))
        // Veinminer's items spawn in the same tick as its event.
        val vein = VeinMinerEvent.VeinminerDropEvent(world.block(2, 64, 0, IRON_ORE), player, mutableListOf(ItemStack(IRON_ORE)), 0)
        call(vein)
        vein.items.forEach { world.dropItemNaturally(vein.block.location, it) }

        val items = world.droppedItems()
        assertEquals(2, items.size)
        // The test turns the drops into ingots, as the datapack would, before the collection delay
        // runs out.
        items.forEach { it.itemStack = ItemStack(IRON_INGOT) }
        ticks(7)
        assertEquals(0, player.count(IRON_INGOT))
        ticks(1)
        // After 8 ticks both items are collected in their changed form as ingots, and the item
        // entities are removed.
        assertEquals(2, player.count(IRON_INGOT))
        assertTrue(items.none(Item::isValid))
    }

    @Test
    fun `animation items are not collected again and vanish`() {
        // A marker next to the log keeps a tree capitator session ready to take any item spawning there.
        world.spawn(Location(world, 2.0, 64.0, 0.0), Marker::class.java) {}
        player.breakBlock(world.block(1, 64, 0, OAK_LOG))
        // The only item is the animation shown for the collected log. It spawns next to the
        // marker, yet is not taken again.
        val shown = world.entities.filterIsInstance<Item>().single()
        assertTrue(Animation.tracksItem(shown))
        ticks(1)
        assertEquals(1, player.count(OAK_LOG))
        ticks(10)
        // The item is gone after the 10-tick lifetime that Animation schedules on it.
        assertFalse(shown.isValid)
    }

    @Test
    fun `a DropEvent listener changes what is collected`() {
        Bukkit.getPluginManager().registerEvent(DropEvent::class.java, object : Listener {}, EventPriority.NORMAL, { _, event ->
            if (event is DropEvent && event.player == player) {
                // The listener sets the first stack's amount to 2 and the experience to 5, and
                // this is what the player receives.
                event.items[0].amount = 2
                event.experience.setValue(5)
            }
        }, Main.INSTANCE)
        player.breakBlock(world.block(1, 64, 0, STONE))
        assertEquals(2, player.count(STONE))
        assertEquals(5, player.totalExperience)
    }

    companion object {
        @JvmStatic
        @BeforeAll
        fun start() = startMagnetic(mapOf("ignoredBlocks" to listOf("DIRT")))
    }
}
