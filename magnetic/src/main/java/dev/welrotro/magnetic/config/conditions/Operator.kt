/*
 * An operator folds one condition's result for a player into the running result.
 */
package dev.welrotro.magnetic.config.conditions

import net.minecraft.server.level.ServerPlayer

sealed interface Operator: Statement {
    override val identifiers: Set<String>

    fun apply(previous: Boolean, condition: Condition, player: ServerPlayer): Boolean

}
