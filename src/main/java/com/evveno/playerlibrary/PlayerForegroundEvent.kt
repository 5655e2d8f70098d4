package com.evveno.playerlibrary

/**
 * Posted on EventBus when the player leaves (false) the foreground.
 */
data class PlayerForegroundEvent(val isForeground: Boolean)
