// Stand-in for Bukkit's YAML configuration: values by dotted path.
package org.bukkit.configuration.file

import org.yaml.snakeyaml.Yaml
import java.io.InputStream

class FileConfiguration {
    private val values = HashMap<String, Any?>()

    fun load(input: InputStream) = flatten("", Yaml().load(input) ?: emptyMap<String, Any?>())

    /**
     * Only leaves are kept, under dotted keys; unlike Bukkit, a path naming a section holds no
     * value.
     */
    private fun flatten(prefix: String, map: Map<*, *>) {
        map.forEach { (key, value) -> if (value is Map<*, *>) flatten("$prefix$key.", value) else values["$prefix$key"] = value }
    }

    fun set(path: String, value: Any?) {
        values[path] = value
    }

    fun getBoolean(path: String, default: Boolean = false) = values[path] as? Boolean ?: default

    fun getInt(path: String, default: Int = 0) = (values[path] as? Number)?.toInt() ?: default

    fun getLong(path: String, default: Long = 0) = (values[path] as? Number)?.toLong() ?: default

    fun getString(path: String) = values[path]?.toString()

    fun getStringList(path: String) = (values[path] as? List<*>).orEmpty().map { it.toString() }
}
