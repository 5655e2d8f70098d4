package com.evveno.playerlibrary

/**
 * type is "main" or the room's list index. status is "Y" or "N".
 */
data class Room(
        /* 用户id */
        var id: String,
        /* 用户类型(主场/副场) */
        var type: String, // main/index
        /* 用户状态 */
        var status: String  // Y/N
)
