// Stand-in for Bukkit's BlockData: the material alone.
package org.bukkit.block.data

import org.bukkit.Material

class BlockData(val material: Material)
