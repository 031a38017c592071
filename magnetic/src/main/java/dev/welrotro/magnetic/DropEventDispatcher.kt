package dev.welrotro.magnetic

import dev.welrotro.magnetic.config.config
import org.bukkit.Bukkit
import org.bukkit.craftbukkit.entity.CraftPlayer
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import java.util.UUID

/** Proof that the player passed the config's conditions when the drop began. */
class DropAuthorization(val playerId: UUID)

object DropEventDispatcher {

    /** Null when the player fails the conditions in config.yml. */
    fun authorize(player: Player): DropAuthorization? =
        if (config.conditions.check((player as CraftPlayer).handle)) DropAuthorization(player.uniqueId) else null

    /**
     * Calls the event, then moves its items and experience to the authorized player if online.
     * What did not fit stays in [DropEvent.items]; the experience is left at 0.
     */
    fun callAuthorized(event: DropEvent, authorization: DropAuthorization) {
        Bukkit.getPluginManager().callEvent(event)
        val player = Bukkit.getPlayer(authorization.playerId) ?: return
        if (config.itemsAllowed && event.items.isNotEmpty()) {
            // Clones, since adding may change the stacks passed in.
            val left = player.inventory.addItem(*event.items.map(ItemStack::clone).toTypedArray())
            val collected = event.items.mapIndexedNotNull { index, stack ->
                val leftAmount = left[index]?.amount ?: 0
                if (leftAmount < stack.amount) stack.clone().apply { amount -= leftAmount } else null
            }
            event.items.clear()
            event.items.addAll(left.values)
            Animation.show(collected, event.location)
        }
        player.giveExp(event.experience.toInt())
        event.experience.setValue(0)
    }
}
