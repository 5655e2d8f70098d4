/*
 * New messages start with type "control" and an empty content list.
 */
package com.evveno.playerlibrary

class Message {
  var type: String? = "control"
  var content: ArrayList<String>? = ArrayList()
}
