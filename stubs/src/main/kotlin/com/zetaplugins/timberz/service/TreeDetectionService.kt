// Stand-in for TimberZ's tree detection and tool checks.
package com.zetaplugins.timberz.service

import com.zetaplugins.timberz.TimberZ
import org.bukkit.Material
import org.bukkit.block.Block
import org.bukkit.block.BlockFace
import org.bukkit.inventory.ItemStack

class TreeDetectionService {
    fun containsLog(type: Material) = type.name.endsWith("_LOG")

    /** The logs connected to the block through their faces. */
    fun identifyTreeStructure(block: Block): Set<Block> {
        val logs = LinkedHashSet<Block>()
        val open = ArrayDeque(listOf(block))
        while (open.isNotEmpty()) {
            val log = open.removeFirst()
            if (containsLog(log.type) && logs.none { it.x == log.x && it.y == log.y && it.z == log.z }) {
                logs += log
                BlockFace.entries.mapTo(open, log::getRelative)
            }
        }
        return logs
    }

    fun getLeafTypes(log: Material) = Material.entries.filter { it.name == log.name.replace("_LOG", "_LEAVES") }
}

object MaterialTypeChecks {
    fun isValidAxe(item: ItemStack, plugin: TimberZ) = item.type.name.endsWith("_AXE")
}
