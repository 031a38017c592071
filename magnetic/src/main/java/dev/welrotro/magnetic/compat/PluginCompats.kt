/*
 * Holds the fixed list of integrations and installs, in list order, each one whose plugin and
 * class checks pass. Entries with neither a plugin nor a class are installed on every call. A
 * failure while one entry registers is logged as a warning and does not stop the entries after it.
 */
package dev.welrotro.magnetic.compat

import dev.welrotro.magnetic.Main

object PluginCompats {

    private val compats = listOf(
        PluginCompat("mcMMO", plugin = "mcMMO") { McMMOCompat.listenForEvents() },
        PluginCompat("Veinminer", requiredClass = "de.miraculixx.veinminer.VeinMinerEvent\$VeinminerDropEvent") { VeinminerCompat.listenForEvents() },
        PluginCompat("AuraSkills", plugin = "AuraSkills") { AuraSkillsCompat.listenForEvents() },
        PluginCompat("TreeCapitator") { TreeCapitatorCompat.listenForEvents() },
        PluginCompat("block break drops") { BlockBreakDropCapture.listenForEvents() },
        PluginCompat("auto-smelt datapacks") { SmeltingDatapackCompat.listenForEvents() },
        PluginCompat("Tree Feller", plugin = "TreeFeller", requiredClass = "com.thizthizzydizzy.treefeller.compat.TreeFellerCompat") { TreeFellerCompat.register() },
        PluginCompat("TimberZ", plugin = "TimberZ", requiredClass = "com.zetaplugins.timberz.TimberZ") { TimberZCompat.register() },
    )

    fun registerAvailable() {
        compats.forEach { compat ->
            if (!compat.isAvailable()) return@forEach
            try {
                compat.register()
            } catch (e: Exception) {
                warn(compat, e)
            } catch (e: LinkageError) {
                warn(compat, e)
            }
        }
    }

    private fun warn(compat: PluginCompat, e: Throwable) {
        Main.INSTANCE.logger.warning("Failed to enable ${compat.name} compatibility: $e")
    }

}
