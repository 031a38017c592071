// Stand-in for Bukkit's Location: a point in a world.
package org.bukkit

import kotlin.math.floor

class Location(val world: World, val x: Double, val y: Double, val z: Double) {
    val blockX get() = floor(x).toInt()
    val blockY get() = floor(y).toInt()
    val blockZ get() = floor(z).toInt()
    val block get() = world.getBlockAt(blockX, blockY, blockZ)

    fun toCenterLocation() = Location(world, blockX + 0.5, blockY + 0.5, blockZ + 0.5)
}
