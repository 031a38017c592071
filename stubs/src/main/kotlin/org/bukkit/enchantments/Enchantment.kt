// Stand-in for Bukkit's Enchantment, known by its key.
package org.bukkit.enchantments

import org.bukkit.NamespacedKey

data class Enchantment(val key: NamespacedKey)
