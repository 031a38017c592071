// Stand-in for Tree Feller's compatibility API: it hands each block it breaks or removes for a player to the added compatibilities.
package com.thizthizzydizzy.treefeller.compat

import org.bukkit.Bukkit
import org.bukkit.block.Block
import org.bukkit.entity.Player
import org.bukkit.plugin.java.JavaPlugin

class TreeFeller : JavaPlugin() {
    val compatibilities = ArrayList<PluginCompatibility>()
}

object TreeFellerCompat {
    fun addPluginCompatibility(compatibility: PluginCompatibility) {
        (Bukkit.getPluginManager().getPlugin("TreeFeller") as TreeFeller).compatibilities += compatibility
    }
}

abstract class PluginCompatibility {
    abstract fun getPluginName(): String

    open fun breakBlock(player: Player, block: Block) {}

    open fun removeBlock(player: Player, block: Block) {}
}
