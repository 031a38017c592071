// Stand-ins for Bukkit's ItemStack and PlayerInventory: 36 slots, stacks of up to 64.
package org.bukkit.inventory

import org.bukkit.Material
import org.bukkit.enchantments.Enchantment

data class ItemStack(val type: Material, var amount: Int = 1, val enchantments: MutableMap<Enchantment, Int> = HashMap()) {
    /**
     * Fixed at 64 here, even for tools, which stack to only 1 in Bukkit.
     */
    val maxStackSize get() = 64

    fun clone() = copy(enchantments = HashMap(enchantments))

    fun isSimilar(other: ItemStack?) = other != null && type == other.type && enchantments == other.enchantments
}

class PlayerInventory {
    val contents = arrayOfNulls<ItemStack>(36)
    var itemInMainHand = ItemStack(Material.AIR)

    /** Fills similar stacks, then empty slots; returns by argument index what did not fit. */
    fun addItem(vararg items: ItemStack): HashMap<Int, ItemStack> {
        val left = HashMap<Int, ItemStack>()
        items.forEachIndexed { index, item ->
            var amount = item.amount
            for (slot in contents.indices) {
                val stack = contents[slot] ?: item.clone().apply { this.amount = 0 }.also { contents[slot] = it }
                if (!stack.isSimilar(item)) continue
                val moved = minOf(amount, stack.maxStackSize - stack.amount)
                stack.amount += moved
                amount -= moved
                if (amount == 0) break
            }
            if (amount > 0) left[index] = item.clone().apply { this.amount = amount }
        }
        contents.indices.filter { contents[it]?.amount == 0 }.forEach { contents[it] = null }
        return left
    }
}
