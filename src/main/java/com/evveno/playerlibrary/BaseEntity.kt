/*
 * The JSON envelope that Gson serializes: a command name plus a body of any type.
 */
package com.evveno.playerlibrary

class BaseEntity<T> {

    var command: String? = null
    var body: T? = null

}
