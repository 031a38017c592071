/*
 * Describes one optional integration: a display name, an optional plugin that must be enabled, an
 * optional class that must load, and the callback that installs it.
 */
package dev.welrotro.magnetic.compat

import org.bukkit.Bukkit

class PluginCompat(val name: String, private val plugin: String? = null, private val requiredClass: String? = null, private val register: () -> Unit) {

    /**
     * A null plugin or class counts as satisfied, so a bare entry is always available.
     */
    fun isAvailable(): Boolean = (plugin == null || Bukkit.getPluginManager().isPluginEnabled(plugin)) && requiredClass?.isClassPresent() != false

    fun register() = register.invoke()

    private fun String.isClassPresent(): Boolean = try {
        // Passing false loads the class without running its static initializers; a missing class
        // or a linkage failure both count as absent.
        Class.forName(this, false, PluginCompat::class.java.classLoader)
        true
    } catch (_: ClassNotFoundException) {
        false
    } catch (_: LinkageError) {
        false
    }
}
