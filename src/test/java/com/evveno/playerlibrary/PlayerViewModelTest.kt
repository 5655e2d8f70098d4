/*
 * Tests PlayerViewModel directly, without an activity, by setting its classroomDetail LiveData and
 * reading back getUserId, getRooms and the stream address; one test loads the detail over HTTP
 * from a local server instead. detail builds a ClassroomDetail with a chosen uid and rooms and
 * fixed values for the rest, so each test varies only what it checks.
 */
package com.evveno.playerlibrary

import com.evveno.startStandIn
import com.evveno.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * PlayerViewModel's rules: stream address, user id, room status and rooms.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerViewModelTest {

    private val model = PlayerViewModel(RuntimeEnvironment.getApplication())

    private fun detail(uid: String, vararg rooms: Room) = ClassroomDetail("success", "school1",
            Data(rooms.toList(), "", "", "", "", "", "rtmp://pms", ""),
            Coco("", uid, "", "", "", "c1", "", "", "m1", ""), ResourceServer("", "", "", ""), "")

    @Test
    fun severalRoomsPlayTheVisitorStream() {
        // Two rooms in the served detail must make the model set the visitor address; the server
        // is stopped in finally, even when a check fails.
        val (server, _) = startStandIn(mapOf("detail.do" to """{"result":"success","coco":{"uid":"u","mid":"m1","mainSpeak":"c1"},
            "data":{"rooms":[{"id":"c1"},{"id":"c2"}],"pmsServer":"rtmp://pms"},"common_path":"http://127.0.0.1:1"}"""))
        try {
            model.getClassroomDetail("http://127.0.0.1:${server.httpPort}/detail.do")
            waitUntil { model.classroomDetail().value != null }
            assertEquals("rtmp://pms/visitor_m1", model.classroomDetail().value!!.data.streamAddress)
        } finally {
            server.stop()
        }
    }

    @Test
    fun userIdIsTheUidCutTo28CharactersWithPad() {
        // Without a detail only _pad is returned; a 5-character uid is kept whole and a
        // 30-character one is cut to its first 28.
        assertEquals("_pad", model.getUserId())
        model.classroomDetail().value = detail("short")
        assertEquals("short_pad", model.getUserId())
        model.classroomDetail().value = detail("a".repeat(28) + "bc")
        assertEquals("a".repeat(28) + "_pad", model.getUserId())
    }

    @Test
    fun onlineUsersMarkOnlyTheirRoomsOnline() {
        model.classroomDetail().value = detail("u", Room("c1", "main", "N"), Room("c2", "1", "N"), Room("c3", "2", "Y"))
        model.setRoomsStatus("""{"command":"onlineUsers","body":{"userList":[{"userId":"c2"}]}}""")
        // Only c2 is listed: it becomes Y, c3 keeps its Y and c1 keeps N, so rooms that are not
        // listed are left as they were.
        assertEquals(listOf("N", "Y", "Y"), model.getRooms().map { it.status })
    }

    @Test
    fun roomsMessageReplacesRoomsAndTheStream() {
        model.classroomDetail().value = detail("u", Room("c1", "main", "N"), Room("c2", "1", "N"))
        // A null entry becomes a room of empty strings, and c2, the sender, becomes main. In the
        // next message the single room c3 gets type 0, its index, and the stream goes back to the
        // class path for c1, even though c1 is no longer a room.
        model.setRooms("""{"body":{"sendUserId":"c2","message":{"content":["S","c2","setRooms",[null,{"clsClassroomId":"c2"}]]}}}""")
        assertEquals(listOf(Room("", "", ""), Room("c2", "main", "N")), model.getRooms())
        assertEquals("rtmp://pms/visitor_m1", model.classroomDetail().value!!.data.streamAddress)
        model.setRooms("""{"body":{"sendUserId":"c2","message":{"content":["S","c2","setRooms",[{"clsClassroomId":"c3"}]]}}}""")
        assertEquals(listOf(Room("c3", "0", "N")), model.getRooms())
        assertEquals("rtmp://pms/class_c1_u_m1__main", model.classroomDetail().value!!.data.streamAddress)
    }
}
