// Stand-in for the server-side player, reading the state of its Bukkit player.
package net.minecraft.server.level

import org.bukkit.GameMode
import org.bukkit.entity.Player

class ServerPlayer(private val player: Player) {
    fun isShiftKeyDown() = player.isSneaking

    fun isCreative() = player.gameMode == GameMode.CREATIVE
}
