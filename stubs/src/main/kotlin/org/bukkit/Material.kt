// Stand-in for Bukkit's Material: only the types the plug-in and its tests use.
package org.bukkit

enum class Material {
    AIR, STONE, DIRT, TORCH, IRON_ORE, IRON_INGOT, OAK_LOG, OAK_LEAVES, DIAMOND_PICKAXE, DIAMOND_AXE, COD
}

enum class GameMode { SURVIVAL, CREATIVE }

data class NamespacedKey(val namespace: String, val key: String) {
    fun asString() = "$namespace:$key"
}
