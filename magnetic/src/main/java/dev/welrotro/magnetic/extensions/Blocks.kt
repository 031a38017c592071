package dev.welrotro.magnetic.extensions

import dev.welrotro.magnetic.config.config
import org.bukkit.Location
import org.bukkit.Material
import org.bukkit.block.Block
import org.bukkit.block.BlockFace
import java.util.UUID

/** A block position in a world, usable as a map key where the block itself is not. */
data class BlockKey(val world: UUID, val x: Int, val y: Int, val z: Int) {
    /** Positions in different worlds are as far apart as can be. */
    fun distanceSquared(other: BlockKey): Long {
        if (world != other.world) return Long.MAX_VALUE
        val dx = (x - other.x).toLong()
        val dy = (y - other.y).toLong()
        val dz = (z - other.z).toLong()
        return dx * dx + dy * dy + dz * dz
    }
}

fun Block.toPositionKey() = BlockKey(world.uid, x, y, z)

/** The block the location lies in. */
fun Location.toPositionKey() = BlockKey(world.uid, blockX, blockY, blockZ)

/** The six faces that touch a block. */
val adjacentFaces = listOf(BlockFace.UP, BlockFace.DOWN, BlockFace.NORTH, BlockFace.SOUTH, BlockFace.EAST, BlockFace.WEST)

/** Block types listed under ignoredBlocks in config.yml, whose drops are left alone. */
val Material.isIgnored: Boolean
    get() = this in config.ignoredBlocks
