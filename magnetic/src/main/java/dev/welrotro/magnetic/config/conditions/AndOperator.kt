/*
 * ANDs a condition's result for a player into the running result, matched by "AND" or "&&".
 */
package dev.welrotro.magnetic.config.conditions

import net.minecraft.server.level.ServerPlayer

object AndOperator: Operator {
    override val identifiers: Set<String> = setOf(
        "AND",
        "&&"
    )

    /**
     * check runs first, so it is always called, even when previous is already false.
     */
    override fun apply(previous: Boolean, condition: Condition, player: ServerPlayer): Boolean = condition.check(player) && previous
}
