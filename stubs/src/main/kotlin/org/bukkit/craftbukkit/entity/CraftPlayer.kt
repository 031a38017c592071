// Stand-in for the server's Player implementation; its handle is the server-side player that the conditions read.
package org.bukkit.craftbukkit.entity

import net.minecraft.server.level.ServerPlayer
import org.bukkit.Location
import org.bukkit.entity.Player

class CraftPlayer(location: Location) : Player(location) {
    val handle = ServerPlayer(this)

    init {
        isValid = true
    }
}
