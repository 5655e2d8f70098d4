/*
 * Mutable holder pairing a Message with sending and receiving user IDs.
 */
package com.evveno.playerlibrary

class Control {
  var message: Message? = null
  var sendUserId: String? = ""
  var receivedUserId: String? = ""
}
