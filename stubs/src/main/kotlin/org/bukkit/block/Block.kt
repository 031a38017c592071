// Stand-in for Bukkit's Block: one position of a world, whose type the world holds.
package org.bukkit.block

import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.World
import org.bukkit.block.data.BlockData
import org.bukkit.inventory.ItemStack

class Block(val world: World, val x: Int, val y: Int, val z: Int) {
    var type: Material
        get() = world.types[Triple(x, y, z)] ?: Material.AIR
        set(value) { world.types[Triple(x, y, z)] = value }
    val location get() = Location(world, x.toDouble(), y.toDouble(), z.toDouble())
    val blockData get() = BlockData(type)
    val drops get() = if (type == Material.AIR) emptyList() else listOf(ItemStack(type))

    fun getRelative(face: BlockFace) = getRelative(face.modX, face.modY, face.modZ)

    fun getRelative(dx: Int, dy: Int, dz: Int) = world.getBlockAt(x + dx, y + dy, z + dz)

    /** Only a torch needs support here: a block below it. */
    fun canPlace(data: BlockData) = data.material != Material.TORCH || getRelative(BlockFace.DOWN).type != Material.AIR
}

enum class BlockFace(val modX: Int, val modY: Int, val modZ: Int) {
    NORTH(0, 0, -1), EAST(1, 0, 0), SOUTH(0, 0, 1), WEST(-1, 0, 0), UP(0, 1, 0), DOWN(0, -1, 0)
}

class BlockState(val type: Material)
