/*
 * Mutable holder for a group ID, starting as an empty string.
 */
package com.evveno.playerlibrary

class OnlineUsers {
  var groupId: String? = ""
}
