package dev.welrotro.magnetic

import org.bukkit.Material.*
import org.bukkit.World

/** Does the server's part: enables the plug-in from plugin.yml and lets a player break a few blocks. */
fun main() {
    startMagnetic()
    val world = World()
    val player = world.player()
    world.block(0, 65, 0, TORCH)
    listOf(world.block(0, 64, 0, STONE), world.block(1, 64, 0, DIRT), world.block(2, 64, 0, OAK_LOG)).forEach(player::breakBlock)
    println("Inventory: " + player.inventory.contents.filterNotNull().joinToString { "${it.amount} ${it.type}" })
}
