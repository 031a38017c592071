/*
 * Conditions are the words a ConditionExpression tests against the server player. Each object
 * answers to one identifier, which config.yml's conditions may use.
 */
package dev.welrotro.magnetic.config.conditions

import net.minecraft.server.level.ServerPlayer

interface Condition: Statement {
    fun check(player: ServerPlayer): Boolean
}

object SneakingCondition: Condition {
    override val identifiers: Set<String> = setOf("SNEAKING")

    override fun check(player: ServerPlayer): Boolean = player.isShiftKeyDown()
}

object CreativeCondition: Condition {
    override val identifiers: Set<String> = setOf("CREATIVE")

    override fun check(player: ServerPlayer): Boolean = player.isCreative()
}
