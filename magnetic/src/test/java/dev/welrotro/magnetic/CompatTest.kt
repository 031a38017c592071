/*
 * Checks that drops handed out by other plug-ins and datapacks reach the player: mcMMO, Veinminer,
 * AuraSkills, Tree Feller, TimberZ and tree capitator markers. Magnetic starts once for the class,
 * with an axe listener on TimberZ's behalf. JUnit builds a new instance per test, so each test
 * gets its own world and player.
 */
package dev.welrotro.magnetic

import com.gmail.nossr50.events.items.McMMOItemSpawnEvent
import com.gmail.nossr50.events.skills.fishing.McMMOPlayerFishingTreasureEvent
import com.gmail.nossr50.events.skills.fishing.McMMOPlayerShakeEvent
import com.thizthizzydizzy.treefeller.compat.TreeFeller
import com.zetaplugins.timberz.TimberZ
import de.miraculixx.veinminer.VeinMinerEvent
import dev.aurelium.auraskills.api.event.loot.LootDropEvent
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.Material.*
import org.bukkit.World
import org.bukkit.entity.Marker
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.block.BlockBreakEvent
import org.bukkit.inventory.ItemStack
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test

class CompatTest {
    private val world = World()
    private val player = world.player()

    @Test
    fun `mcMMO bonus drops, treasure and shake drops are collected, a spawn without a player is not`() {
        val spawn = McMMOItemSpawnEvent(player.location, ItemStack(COD), player).also(::call)
        val alone = McMMOItemSpawnEvent(player.location, ItemStack(COD), null).also(::call)
        val treasure = McMMOPlayerFishingTreasureEvent(player, ItemStack(COD)).also(::call)
        call(McMMOPlayerShakeEvent(player, ItemStack(COD)))
        assertTrue(spawn.isCancelled)
        assertFalse(alone.isCancelled)
        assertNull(treasure.treasure)
        // Three COD arrive: from the spawn with a player, the treasure and the shake. The spawn
        // without a player stays uncancelled and adds none.
        assertEquals(3, player.count(COD))
    }

    @Test
    fun `vein-mined items and experience are collected`() {
        val event = VeinMinerEvent.VeinminerDropEvent(world.block(1, 64, 0, IRON_ORE), player, mutableListOf(ItemStack(IRON_ORE, 3)), 7)
        call(event)
        assertEquals(3, player.count(IRON_ORE))
        // The event's 7 experience points go to the player, and its item list is emptied since all
        // 3 ore fit.
        assertEquals(7, player.totalExperience)
        assertTrue(event.items.isEmpty())
    }

    @Test
    fun `AuraSkills loot is collected, and what does not fit stays in the event`() {
        val collected = LootDropEvent(player, null, ItemStack(COD), player.location, LootDropEvent.Cause.EPIC_CATCH, false).also(::call)
        // Every slot holds full COD except one with 63 STONE, so only 1 of the 2 STONE fits.
        val full = world.player().apply { inventory.contents.fill(ItemStack(COD, 64)); inventory.contents[0] = ItemStack(STONE, 63) }
        val left = LootDropEvent(full, null, ItemStack(STONE, 2), full.location, LootDropEvent.Cause.EPIC_CATCH, false).also(::call)
        assertTrue(collected.isCancelled)
        assertEquals(1, player.count(COD))
        assertFalse(left.isCancelled)
        // The single STONE left over is set back on the event, which stays uncancelled so it still
        // drops.
        assertEquals(ItemStack(STONE, 1), left.item)
    }

    @Test
    fun `items spawned while a tree capitator marker stands next to a broken log are collected`() {
        player.breakBlock(world.block(1, 64, 0, OAK_LOG))
        // The datapack stands its marker next to the log and fells the rest of the tree.
        world.spawn(Location(world, 1.0, 65.0, 0.0), Marker::class.java) {}
        world.dropItemNaturally(Location(world, 1.5, 65.5, 0.5), ItemStack(OAK_LOG))
        // One tick passes so that work scheduled on the item, such as for an item still spawning,
        // can run.
        ticks(1)
        // Two logs arrive: the broken block's own drop and the one dropped while the marker stands
        // beside it.
        assertEquals(2, player.count(OAK_LOG))
    }

    @Test
    fun `blocks Tree Feller breaks for a player have their drops collected`() {
        val log = world.block(1, 64, 0, OAK_LOG)
        // Tree Feller hands the block to its compatibilities, then drops its items.
        (Bukkit.getPluginManager().getPlugin("TreeFeller") as TreeFeller).compatibilities.forEach { it.breakBlock(player, log) }
        // The block is cleared before its item drops, as after a real break. The claim that
        // breakBlock keyed on its position still holds.
        log.type = AIR
        world.dropItemNaturally(log.location, ItemStack(OAK_LOG))
        ticks(1)
        assertEquals(1, player.count(OAK_LOG))
    }

    @Test
    fun `a tree TimberZ fells has its logs and leaves collected, but not for a sneaking player`() {
        player.inventory.itemInMainHand = ItemStack(DIAMOND_AXE)
        val sneaking = world.player().apply { inventory.itemInMainHand = ItemStack(DIAMOND_AXE); isSneaking = true }
        val tree = listOf(world.block(1, 64, 0, OAK_LOG), world.block(1, 65, 0, OAK_LOG), world.block(2, 65, 0, OAK_LEAVES))
        val other = world.block(5, 64, 0, OAK_LOG)
        // The axe listener registered in start cancels the break, so breakBlock returns false, and
        // only the felling drops remain to collect.
        assertFalse(player.breakBlock(tree[0]))
        assertFalse(sneaking.breakBlock(other))
        // TimberZ fells the trees itself.
        (tree + other).forEach { world.dropItemNaturally(it.location, ItemStack(it.type)) }
        ticks(1)
        // Both logs and the leaf reach the first player. As the test name requires, nothing is
        // collected for the sneaking player.
        assertEquals(2, player.count(OAK_LOG))
        assertEquals(1, player.count(OAK_LEAVES))
        assertEquals(0, sneaking.count(OAK_LOG))
    }

    companion object {
        @JvmStatic
        @BeforeAll
        fun start() {
            val timberZ = TimberZ().apply { config.set("instantLeafDecay", true) }
            // TimberZ cancels the break of a log hit with an axe and fells the tree itself.
            Bukkit.getPluginManager().registerEvent(BlockBreakEvent::class.java, object : Listener {}, EventPriority.LOW, { _, event ->
                if (event is BlockBreakEvent && event.player.inventory.itemInMainHand.type == DIAMOND_AXE) event.isCancelled = true
            }, timberZ)
            // Magnetic starts once for every test of the class, after the axe listener, with these
            // plug-ins loaded alongside it.
            startMagnetic(others = arrayOf(plugin("mcMMO"), plugin("AuraSkills"), TreeFeller(), timberZ))
        }
    }
}
