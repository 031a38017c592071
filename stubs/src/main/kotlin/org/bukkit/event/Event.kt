// Stand-ins for Bukkit's event base types.
package org.bukkit.event

abstract class Event {
    open fun getHandlers() = HandlerList()
}

class HandlerList

interface Cancellable {
    var isCancelled: Boolean
}

interface Listener

/** Listeners run from LOWEST to MONITOR. */
enum class EventPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }
