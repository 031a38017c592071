package dev.welrotro.magnetic.config

import dev.welrotro.magnetic.config.conditions.ConditionExpression
import org.bukkit.Material
import org.bukkit.configuration.file.FileConfiguration

/** The settings of config.yml, read when the plug-in is enabled. */
lateinit var config: Config

class Config(file: FileConfiguration) {
    /** When false, drops stay in the world and only experience is collected. */
    val itemsAllowed = file.getBoolean("itemsAllowed", true)
    val leafDecay = LeafDecay(file.getBoolean("leafDecay.enabled"), file.getLong("leafDecay.abilityTimeout"))
    val ignoredBlocks = file.getStringList("ignoredBlocks").map(Material::valueOf).toSet()
    val conditions = ConditionExpression(file.getString("conditions").orEmpty())

    /** Whether leaves of felled trees are collected, and for how many milliseconds after the fall. */
    class LeafDecay(val enabled: Boolean, val abilityTimeout: Long)
}
