/*
 * String fields of the coco object that ClassroomDetail reads from its JSON response.
 */
package com.evveno.playerlibrary

data class Coco(
        val cipher: String,
        val uid: String,
        val license: String,
        val uname: String,
        val port: String,
        val mainSpeak: String,
        val ip: String,
        val serverType: String,
        val mid: String,
        val enterpriseId: String
)
