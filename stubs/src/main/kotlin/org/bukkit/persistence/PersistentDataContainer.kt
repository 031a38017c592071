// Stand-ins for Bukkit's persistent data: values by key.
package org.bukkit.persistence

import org.bukkit.NamespacedKey

class PersistentDataContainer {
    private val values = HashMap<NamespacedKey, Any>()

    fun has(key: NamespacedKey) = key in values

    /**
     * The type is ignored here, unlike Bukkit, which converts the value through it.
     */
    fun <T : Any> set(key: NamespacedKey, type: PersistentDataType<T>, value: T) {
        values[key] = value
    }
}

class PersistentDataType<T> private constructor() {
    companion object {
        val BYTE = PersistentDataType<Byte>()
    }
}
