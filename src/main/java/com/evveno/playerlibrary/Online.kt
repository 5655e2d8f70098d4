/*
 * Mutable holder of one client's token and device details, each starting empty.
 */
package com.evveno.playerlibrary

class Online  {
  var userToken: String? = ""
  var clientType: String? = ""
  var deviceName: String? = ""
}
