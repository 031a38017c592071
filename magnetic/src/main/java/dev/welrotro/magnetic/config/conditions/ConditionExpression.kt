package dev.welrotro.magnetic.config.conditions

import net.minecraft.server.level.ServerPlayer

/**
 * The conditions of config.yml, such as `SNEAKING AND CREATIVE`: conditions and operators in turn,
 * read left to right. An empty expression passes every player.
 */
class ConditionExpression(expression: String) {
    private val statements: List<Statement> = expression.split(' ').filter(String::isNotBlank).mapIndexed { index, word ->
        val statement = knownStatements.firstOrNull { word in it.identifiers }
            ?: throw IllegalArgumentException("Unknown word in conditions: $word")
        // Even places hold conditions and odd places operators.
        require((statement is Condition) == (index % 2 == 0)) { "Misplaced word in conditions: $word" }
        statement
    }

    init {
        require(statements.isEmpty() || statements.last() is Condition) { "Conditions end with an operator: $expression" }
    }

    fun check(player: ServerPlayer): Boolean {
        if (statements.isEmpty()) return true
        var result = (statements.first() as Condition).check(player)
        for (index in 1 until statements.size step 2) {
            result = (statements[index] as Operator).apply(result, statements[index + 1] as Condition, player)
        }
        return result
    }

    private companion object {
        val knownStatements = listOf(SneakingCondition, CreativeCondition, AndOperator, OrOperator)
    }
}
