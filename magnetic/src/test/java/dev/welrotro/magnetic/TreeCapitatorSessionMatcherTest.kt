/*
 * Checks selectTreeCapitatorSessionIndex with roots and markers on one row of the same world, so
 * the keys differ only in x.
 */
package dev.welrotro.magnetic

import dev.welrotro.magnetic.compat.selectTreeCapitatorSessionIndex
import dev.welrotro.magnetic.extensions.BlockKey
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import java.util.UUID

class TreeCapitatorSessionMatcherTest {
    private val world = UUID.randomUUID()

    private fun key(x: Int) = BlockKey(world, x, 64, 0)

    @Test
    fun `the nearest root wins, a tie goes to the later session, too far or no marker selects none`() {
        assertEquals(1, selectTreeCapitatorSessionIndex(listOf(key(0), key(10), key(20)), setOf(key(11))))
        // Roots at 0 and 2 are both 1 from the marker at 1, and index 1, the later one, is the
        // expected winner.
        assertEquals(1, selectTreeCapitatorSessionIndex(listOf(key(0), key(2)), setOf(key(1))))
        assertNull(selectTreeCapitatorSessionIndex(listOf(key(0)), setOf(key(2))))
        assertNull(selectTreeCapitatorSessionIndex(listOf(key(0)), emptySet()))
    }
}
