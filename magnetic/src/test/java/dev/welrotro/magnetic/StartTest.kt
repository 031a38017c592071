/*
 * Enables the plug-in against the stub server with a name-only TreeFeller and a TimberZ stub
 * present, then checks the loaded config, the reaction to an mcMMO item spawn event and the
 * registered listeners. A handler added to the shared Magnetic logger before enabling collects
 * each record's message, because the failure is logged while enabling runs.
 */
package dev.welrotro.magnetic

import com.gmail.nossr50.events.items.McMMOItemSpawnEvent
import com.zetaplugins.timberz.TimberZ
import dev.welrotro.magnetic.config.config
import org.bukkit.Bukkit
import org.bukkit.Material.COD
import org.bukkit.World
import org.bukkit.event.block.BlockDamageEvent
import org.bukkit.inventory.ItemStack
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger

class StartTest {

    @Test
    fun `enabling loads config yml, skips absent compats and logs a failing one while the rest register`() {
        val messages = ArrayList<String>()
        val logger = Logger.getLogger("Magnetic").apply {
            addHandler(object : Handler() {
                override fun publish(record: LogRecord) { messages += record.message }
                override fun flush() {}
                override fun close() {}
            })
        }
        // Not Tree Feller, though it has its name, so Tree Feller's API fails.
        startMagnetic(others = arrayOf(plugin("TreeFeller"), TimberZ()))

        assertEquals(5_000L, config.leafDecay.abilityTimeout)
        val player = World().player()
        val spawn = McMMOItemSpawnEvent(player.location, ItemStack(COD), player).also(::call)
        assertFalse(spawn.isCancelled)
        assertEquals(0, player.count(COD))
        // single() fails on zero or several records, so nothing else may be logged under that
        // logger during startup.
        assertTrue(messages.single().startsWith("Failed to enable Tree Feller compatibility"), "$messages")
        assertTrue(Bukkit.getPluginManager().registrations.any { it.event == BlockDamageEvent::class.java })
    }
}
