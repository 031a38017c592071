/*
 * Registers Magnetic's compatibility handler with the TreeFeller plugin's compatibility registry.
 */
package dev.welrotro.magnetic.compat

object TreeFellerCompat {

    fun register() {
        com.thizthizzydizzy.treefeller.compat.TreeFellerCompat.addPluginCompatibility(MagneticTreeFellerCompatibility())
    }
}
