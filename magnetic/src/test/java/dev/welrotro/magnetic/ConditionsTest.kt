/*
 * Tests the conditions setting, both through block breaks and by checking ConditionExpression
 * directly against a sneaking player who is not creative.
 */
package dev.welrotro.magnetic

import dev.welrotro.magnetic.config.conditions.ConditionExpression
import org.bukkit.GameMode
import org.bukkit.Material.STONE
import org.bukkit.World
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class ConditionsTest {

    @Test
    fun `only players who pass the config's conditions collect`() {
        startMagnetic(mapOf("conditions" to "SNEAKING AND CREATIVE"))
        val world = World()
        val sneaking = world.player().apply { isSneaking = true }
        val both = world.player().apply { isSneaking = true; gameMode = GameMode.CREATIVE }
        sneaking.breakBlock(world.block(1, 64, 0, STONE))
        both.breakBlock(world.block(2, 64, 0, STONE))
        assertEquals(0, sneaking.count(STONE))
        // Only the player who is both sneaking and creative collects, so the other STONE stays as
        // the single dropped item.
        assertEquals(1, both.count(STONE))
        assertEquals(1, world.droppedItems().size)
    }

    @Test
    fun `the expression reads operators, the empty expression and reports bad words`() {
        val player = World().player().apply { isSneaking = true }.handle
        assertFalse(ConditionExpression("SNEAKING AND CREATIVE").check(player))
        // The test expects || to be an operator's identifier; sneaking alone makes the OR true.
        assertTrue(ConditionExpression("SNEAKING || CREATIVE").check(player))
        assertTrue(ConditionExpression("").check(player))
        assertTrue(assertThrows<IllegalArgumentException> { ConditionExpression("SNEAKING XOR CREATIVE") }.message!!.contains("XOR"))
        // Two conditions in a row put CREATIVE at an odd place, which must hold an operator.
        assertTrue(assertThrows<IllegalArgumentException> { ConditionExpression("SNEAKING CREATIVE") }.message!!.contains("CREATIVE"))
    }
}
