package dev.welrotro.magnetic.config.conditions

/**
 * A word of the config's conditions, known by any of its identifiers.
 */
interface Statement {
    val identifiers: Set<String>
}
