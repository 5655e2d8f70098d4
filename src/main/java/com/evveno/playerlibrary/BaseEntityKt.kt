/*
 * Builds JSON command messages and posts them through COCO.getDefault(). Each send function fills
 * a payload object and passes it to sendCocoMessage, which wraps it in a BaseEntity, serializes it
 * with Gson, logs it and posts the string. Control messages always go out under the command
 * "singleChat". Their content list comes from getContent, which adds a trailing empty entry, or
 * from getContentWithBack, which does not. The ArrayList overloads give the same lists as the
 * vararg ones for the same parameters, and the JvmName annotation makes Java see these functions
 * as static methods of BaseEntityKt.
 */
@file:JvmName("BaseEntityKt")

package com.evveno.playerlibrary

import com.evveno.cocolibrary.COCO
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import java.util.UUID

fun sendOnlineUsers(groupId: String) {
    val onlineUsers = OnlineUsers()
    onlineUsers.groupId = groupId
    sendCocoMessage(onlineUsers, "onlineUsers")
}

fun sendOnlineCommand(token: String) {
    val online = Online()
    // Both values are fixed, so every online command reports itself as "mobile" and "androidPad"
    // whatever the real device.
    online.clientType = "mobile"
    online.deviceName = "androidPad"
    online.userToken = token
    sendCocoMessage(online, "online")
}

/**
 * Gson serializes body by its runtime class, so any payload type works here. With Gson's default
 * settings, null fields are left out of the JSON instead of being written as null.
 */
fun <T> sendCocoMessage(data: T, command: String) {
    val baseEntity: BaseEntity<T> = BaseEntity()
    baseEntity.command = command
    baseEntity.body = data
    val baseEntityJson: String = Gson().toJson(baseEntity)
    Logger.d("send $command:")
    Logger.d(baseEntityJson)
    COCO.getDefault().post(baseEntityJson)
}

fun sendAddGroup(groupId: String, userId: String) {
    val addGroup = AddGroup()
    addGroup.groupId = groupId
    addGroup.userId = userId
    sendCocoMessage(addGroup, "addGroup")
}

/**
 * sendUserId is used twice: as the second entry of the content list and as the sender field of the
 * Control.
 */
fun sendControl(sendUserId: String, receivedUserId: String, control: String, vararg params: String) {
    val content: Message = Message()
    // The spread operator passes the vararg array on unchanged, so getContent gets the same
    // parameters in the same order.
    content.content = getContent(sendUserId, control, *params)
    val mControl: Control = Control()
    mControl.message = content
    mControl.sendUserId = sendUserId
    mControl.receivedUserId = receivedUserId
    sendCocoMessage(mControl, "singleChat")
}

fun sendControl(sendUserId: String, receivedUserId: String, control: String, params: ArrayList<String>) {
    val content: Message = Message()
    content.content = getContent(sendUserId, control, params)
    val mControl: Control = Control()
    mControl.message = content
    mControl.sendUserId = sendUserId
    mControl.receivedUserId = receivedUserId
    sendCocoMessage(mControl, "singleChat")
}


fun sendControlWithBack(sendUserId: String, receivedUserId: String, control: String, vararg params: String) {
    val content: Message = Message()
    content.content = getContentWithBack(sendUserId, control, *params)
    val mControl: Control = Control()
    mControl.message = content
    mControl.sendUserId = sendUserId
    mControl.receivedUserId = receivedUserId
    sendCocoMessage(mControl, "singleChat")
}

fun sendControlWithBack(sendUserId: String, receivedUserId: String, control: String, params: ArrayList<String>) {
    val content: Message = Message()
    content.content = getContentWithBack(sendUserId, control, params)
    val mControl: Control = Control()
    mControl.message = content
    mControl.sendUserId = sendUserId
    mControl.receivedUserId = receivedUserId
    sendCocoMessage(mControl, "singleChat")
}

/**
 * Builds "S", userId, control, the params and a trailing empty entry.
 */
fun getContent(userId: String, control: String, vararg params: String): ArrayList<String> {
    // For example, getContent("u1", "play", "a", "b") returns ["S", "u1", "play", "a", "b", ""],
    // six entries.
    val content: ArrayList<String> = ArrayList<String>()
    content.add("S")
    content.add(userId)
    content.add(control)
    for (param in params) {
        content.add(param)
    }
    content.add("")
    return content
}

fun getContent(userId: String, control: String, params: ArrayList<String>): ArrayList<String> {
    val content = ArrayList<String>()
    content.add("S")
    content.add(userId)
    content.add(control)
    for (param in params) {
        content.add(param)
    }
    content.add("")
    return content
}

/**
 * Like getContent, but without the trailing empty entry.
 */
fun getContentWithBack(userId: String, control: String, vararg params: String): ArrayList<String> {
    // For example, getContentWithBack("u1", "play", "a") returns ["S", "u1", "play", "a"], four
    // entries.
    val content: ArrayList<String> = ArrayList<String>()
    content.add("S")
    content.add(userId)
    content.add(control)
    for (param in params) {
        content.add(param)
    }
    return content
}

fun getContentWithBack(userId: String, control: String, params: ArrayList<String>): ArrayList<String> {
    val content: ArrayList<String> = ArrayList<String>()
    content.add("S")
    content.add(userId)
    content.add(control)
    for (param in params) {
        content.add(param)
    }
    return content
}

fun getUUID32(): String {
    // A random UUID string is 36 characters long; taking out its four hyphens leaves 32 hex
    // characters in lower case.
    return UUID.randomUUID().toString().replace("-", "").toLowerCase()
}
