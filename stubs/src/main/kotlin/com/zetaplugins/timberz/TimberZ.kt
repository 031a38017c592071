// Stand-in for the TimberZ plug-in and its tree detection: connected logs and the leaves that belong to a log type.
package com.zetaplugins.timberz

import com.zetaplugins.timberz.service.TreeDetectionService
import org.bukkit.plugin.java.JavaPlugin

class TimberZ : JavaPlugin() {
    val treeDetectionService = TreeDetectionService()
}
