/*
 * ORs a condition's result for a player into the running result, matched by "OR" or "||".
 */
package dev.welrotro.magnetic.config.conditions

import net.minecraft.server.level.ServerPlayer

object OrOperator: Operator {
    override val identifiers: Set<String> = setOf(
        "OR",
        "||"
    )

    /**
     * check runs first, so it is always called, even when previous is already true.
     */
    override fun apply(previous: Boolean, condition: Condition, player: ServerPlayer): Boolean = condition.check(player) || previous
}
