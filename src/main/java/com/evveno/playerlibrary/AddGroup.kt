/*
 * Payload for the addGroup command, pairing a group id with a user id.
 */
package com.evveno.playerlibrary

class AddGroup{
    var groupId: String? = ""

    var userId:String? = ""

}
