// Stand-in for Paper's BlockDestroyEvent, fired when the server destroys a block, such as one that lost its support.
package com.destroystokyo.paper.event.block

import org.bukkit.block.Block
import org.bukkit.event.Cancellable
import org.bukkit.event.Event

class BlockDestroyEvent(val block: Block, var expToDrop: Int = 0) : Event(), Cancellable {
    override var isCancelled = false
    private var willDrop = true

    fun willDrop() = willDrop

    fun setWillDrop(willDrop: Boolean) {
        this.willDrop = willDrop
    }
}
