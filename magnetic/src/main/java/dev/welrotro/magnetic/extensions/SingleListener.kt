package dev.welrotro.magnetic.extensions

import org.bukkit.event.Event
import org.bukkit.event.Listener

/**
 * A listener for one event type, registered through `registerEvent` with an executor that checks
 * the type before calling [onEvent].
 */
abstract class SingleListener : Listener {
    abstract fun onEvent(event: Event)
}
