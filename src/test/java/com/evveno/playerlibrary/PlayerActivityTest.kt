/*
 * Runs PlayerActivity under Robolectric against two local endpoints: a web server from
 * startStandIn that serves the classroom JSON the activity's url names, and a ServerSocket that
 * plays the messaging server. A daemon thread accepts the app's connection, keeps a writer back to
 * it in toApp and queues every line the app sends in received. Tests read those lines in order
 * with nextMessage and push server messages through toApp. joinClassroom consumes the three
 * messages sent on joining, so tests call it before reading any other message. Results are read
 * from the VideoView's shadow, PlayerViewModel, MyViewModel, the shown dialogs and the latest
 * toast.
 */
package com.evveno.playerlibrary

import android.arch.lifecycle.ViewModelProvider
import android.content.Intent
import android.support.v4.app.DialogFragment
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import com.evveno.cmui.Designated6ScreenDialog
import com.evveno.cmui.Designated8ScreenDialog
import com.evveno.cmui.MyViewModel
import com.evveno.cmui.Switch6ScreenDialog
import com.evveno.startStandIn
import com.evveno.waitUntil
import com.evveno.writeFile
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVideoView
import standin.StandInServer
import java.io.PrintWriter
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.thread

/**
 * The player, classroom messages, remote control and background, against the
 * classroom-platform stand-in and a local socket standing for the messaging server.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {

    /**
     * 32 characters; userId keeps the first 28 and appends _pad, which gives the id every message
     * from the app must carry.
     */
    private val uid = "u1234567890123456789012345678901"
    private val userId = uid.substring(0, 28) + "_pad"
    private lateinit var platform: StandInServer
    private lateinit var messaging: ServerSocket
    /**
     * Filled by the accept thread and drained by the test thread, hence a blocking queue; lines
     * keep the order the app sent them in.
     */
    private val received = LinkedBlockingQueue<String>()
    /**
     * Null until the app connects; println flushes at once, so each message reaches the app right
     * away, and the !! uses fail the test if no connection was made.
     */
    private var toApp: PrintWriter? = null
    private lateinit var controller: ActivityController<PlayerActivity>
    private lateinit var activity: PlayerActivity

    @Before
    fun startPlayer() {
        // Port 0 takes any free port, which cms.do below hands to the app; the socket listens only
        // on loopback.
        messaging = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))
        // Serves one connection at a time: forEachLine blocks until the app's connection closes,
        // and the next connection then replaces toApp. As a daemon thread it cannot keep the test
        // JVM running.
        thread(isDaemon = true) {
            while (true) {
                val socket = messaging.accept()
                toApp = PrintWriter(socket.getOutputStream().writer(), true)
                socket.getInputStream().bufferedReader().forEachLine { received.add(it) }
            }
        }
        // Returns the web server and the folder it serves; the two files written below are what
        // the app fetches.
        val (server, folder) = startStandIn(emptyMap())
        platform = server
        val host = "http://127.0.0.1:${server.httpPort}"
        // One room c1, main speaker c1, mid m1 and an empty streamAddress, so the stream path
        // checked later must come from the app; common_path is this same server, where cms.do
        // sits.
        writeFile(folder, "pad/remote/control/yunnan.do", """{"result":"success","clsSchoolId":"school1",
            "data":{"rooms":[{"id":"c1","type":"main","status":"N"}],"pmsServer":"rtmp://pms","streamAddress":""},
            "coco":{"uid":"$uid","mid":"m1","mainSpeak":"c1"},"resourceServer":{},"common_path":"$host"}""")
        // Gives the messaging socket's port and token1; joinClassroom expects token1 back as
        // userToken in the app's first message.
        writeFile(folder, "coco-server/cms.do", """{"message":"ok","retcode":"0","status":0,"result":{
            "port":${messaging.localPort},"serverHost":"127.0.0.1","serverName":"coco","token":"token1"}}""")
        controller = Robolectric.buildActivity(PlayerActivity::class.java,
                Intent().putExtra("url", "$host/pad/remote/control/yunnan.do?id=7")).setup()
        activity = controller.get()
    }

    @After
    fun stop() {
        platform.stop()
        messaging.close()
    }

    /**
     * Waits for at least one line, then removes and parses the oldest, so each call consumes
     * exactly one message.
     */
    private fun nextMessage(): JSONObject {
        waitUntil { received.isNotEmpty() }
        return JSONObject(received.poll()!!)
    }

    /**
     * The app's first three messages must be, in this order: one carrying userToken token1,
     * addGroup for group m1 from userId, then onlineUsers for m1.
     */
    private fun joinClassroom() {
        assertEquals("token1", nextMessage().getJSONObject("body").getString("userToken"))
        val addGroup = nextMessage()
        assertEquals("addGroup", addGroup.getString("command"))
        assertEquals("m1", addGroup.getJSONObject("body").getString("groupId"))
        assertEquals(userId, addGroup.getJSONObject("body").getString("userId"))
        val onlineUsers = nextMessage()
        assertEquals("onlineUsers", onlineUsers.getString("command"))
        assertEquals("m1", onlineUsers.getJSONObject("body").getString("groupId"))
    }

    /**
     * Null until the activity gives the VideoView a path.
     */
    private fun videoPath() = shadowOf(activity.findViewById<VideoView>(R.id.video_view)).videoPath

    /**
     * With the activity as owner, this returns the PlayerViewModel already stored for it, if there
     * is one.
     */
    private fun playerViewModel() = ViewModelProvider(activity, ViewModelProvider.AndroidViewModelFactory
            .getInstance(activity.application)).get(PlayerViewModel::class.java)

    /**
     * The classroom ids of MyViewModel's list, in its order; null while the list has no value.
     */
    private fun classrooms() = ViewModelProvider(activity, ViewModelProvider.NewInstanceFactory())
            .get(MyViewModel::class.java).data.value?.map { it.clsClassroomId }

    /** A rooms message from c2 naming [ids] as the classrooms, c2 the main one. */
    private fun sendRooms(vararg ids: String) {
        val rooms = JSONArray(ids.map { JSONObject().put("clsClassroomId", it).put("isMain", it == "c2") })
        // Content is S, the sender c2, the command setRooms, the rooms and an empty last item.
        val content = JSONArray(listOf("S", "c2", "setRooms", rooms, ""))
        toApp!!.println(JSONObject().put("command", "singleChat").put("body", JSONObject()
                .put("sendUserId", "c2").put("message", JSONObject().put("type", "control").put("content", content))))
        // Returns only once MyViewModel holds as many classrooms as were sent, so the app has
        // handled the message before the test goes on.
        waitUntil { classrooms()?.size == ids.size }
    }

    @Test
    fun loadsTheClassroomPlaysItsStreamAndJoinsItsGroup() {
        waitUntil { videoPath() != null }
        // With one room the expected stream is this class path naming c1 and m1; after a rooms
        // message with several rooms it becomes visitor_m1 instead.
        assertEquals("rtmp://pms/class_c1_u_m1__main", videoPath())
        joinClassroom()
    }

    @Test
    fun classroomMessagesUpdateRoomsStreamAndOrder() {
        joinClassroom()
        // onlineUsers naming c1 must turn the single room's status to Y.
        toApp!!.println("""{"command":"onlineUsers","body":{"userList":[{"userId":"c1"}]}}""")
        waitUntil { playerViewModel().getRooms().single().status == "Y" }
        sendRooms("c1", "c2", "c3")
        // The new list replaces the old one: c1's Y is gone, c2 as main gets type main, the others
        // get their index, and with three rooms the stream switches to visitor_m1.
        assertEquals(listOf(Room("c1", "0", "N"), Room("c2", "main", "N"), Room("c3", "2", "N")), playerViewModel().getRooms())
        assertEquals("rtmp://pms/visitor_m1", videoPath())
        assertEquals(listOf("c1", "c2", "c3"), classrooms())
        // A groupChat setSpeakerId must move c3 to the front of MyViewModel's list, and
        // initPadInfo with speakerId c1 must move c1 back.
        toApp!!.println("""{"command":"groupChat","body":{"content":["S","c2","setSpeakerId","c3"]}}""")
        waitUntil { classrooms()!![0] == "c3" }
        toApp!!.println("""{"command":"groupChat","body":{"content":["S","c2","initPadInfo",{"speakerId":"c1"}]}}""")
        waitUntil { classrooms()!![0] == "c1" }
    }

    @Test
    fun stoppingThePlayerPausesPlaybackAndResumingPlaysAgain() {
        waitUntil { videoPath() != null }
        val video = shadowOf(activity.findViewById<VideoView>(R.id.video_view))
        // Stopping the activity must pause the VideoView, and restarting it must start playback
        // again.
        controller.pause().stop()
        assertEquals(ShadowVideoView.PAUSE, video.currentVideoState)
        controller.restart().resume()
        assertEquals(ShadowVideoView.START, video.currentVideoState)
    }

    @Test
    fun unservedClassroomShowsTheFailureDialog() {
        // A second activity whose url names no file on the server, so the server answers 404.
        controller = Robolectric.buildActivity(PlayerActivity::class.java,
                Intent().putExtra("url", "http://127.0.0.1:${platform.httpPort}/missing.do")).setup()
        activity = controller.get()
        waitUntil { activity.supportFragmentManager.findFragmentByTag("failure") != null }
        val view = (activity.supportFragmentManager.findFragmentByTag("failure") as DialogFragment).view!!
        assertEquals("课堂信息加载失败,请稍后重试", view.findViewById<TextView>(R.id.tv_dialog_content).text.toString())
        // The sure button of the failure dialog must finish the activity.
        view.findViewById<View>(R.id.btn_dialog_sure).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun switchScreensAndDesignateSpeakerSendCommandsToTheMainSpeaker() {
        joinClassroom()
        // Five rooms, with c2 main, bring up the 6-screen kind of each dialog.
        sendRooms("c1", "c2", "c3", "c4", "c5")
        activity.findViewById<View>(R.id.btn_switch_screen).performClick()
        val switch = activity.supportFragmentManager.findFragmentByTag("switchScreen") as Switch6ScreenDialog
        // The third pick, btn_5, is refused with the toast, so confirm sends 0 and 2, the
        // zero-based positions of btn_1 and btn_3, and closes the dialog.
        listOf(R.id.btn_1, R.id.btn_3, R.id.btn_5).forEach { switch.view!!.findViewById<View>(it).performClick() }
        assertEquals("请先取消选择1个画面", ShadowToast.getTextOfLatestToast())
        switch.view!!.findViewById<View>(R.id.btn_confirm).performClick()
        assertControl("switchScreen", "0", "2")
        assertFalse(switch.isAdded)

        activity.findViewById<View>(R.id.btn_designate_speaker).performClick()
        val designated = activity.supportFragmentManager.findFragmentByTag("designatedScreen") as Designated6ScreenDialog
        // btn_2 stands for c2, the main classroom set by sendRooms, so it is disabled; btn_4 sends
        // position 3, and the dialog must be gone after confirm.
        assertFalse(designated.view!!.findViewById<View>(R.id.btn_2).isEnabled)
        designated.view!!.findViewById<View>(R.id.btn_4).performClick()
        designated.view!!.findViewById<View>(R.id.btn_confirm).performClick()
        assertControl("designatedScreen", "3")
        assertNull(activity.supportFragmentManager.findFragmentByTag("designatedScreen"))
    }

    @Test
    fun aDesignateDialogRecreatedByRotationStillSends() {
        joinClassroom()
        // Eight rooms bring up the 8-screen designate dialog.
        sendRooms("c1", "c2", "c3", "c4", "c5", "c6", "c7", "c8")
        activity.findViewById<View>(R.id.btn_designate_speaker).performClick()
        // Recreating the activity, as a rotation does, must restore the dialog under its tag with
        // a working confirm.
        activity = controller.recreate().get()
        val designated = activity.supportFragmentManager.findFragmentByTag("designatedScreen") as Designated8ScreenDialog
        designated.view!!.findViewById<View>(R.id.btn_8).performClick()
        designated.view!!.findViewById<View>(R.id.btn_confirm).performClick()
        // Waits for the designatedScreen line and drops every other queued line, so the check
        // below reads that line whatever else the app sent around the recreation.
        waitUntil { received.any { "designatedScreen" in it } }
        received.removeIf { "designatedScreen" !in it }
        assertControl("designatedScreen", "7")
    }

    /**
     * Requires the next message to be a singleChat from userId to c1, the mainSpeak classroom of
     * the JSON. Its content must be S, userId, the control, its parameters and an empty last item.
     * The content is compared as JSON text, so order and string types must match exactly.
     */
    private fun assertControl(control: String, vararg params: String) {
        val message = nextMessage()
        assertEquals("singleChat", message.getString("command"))
        val body = message.getJSONObject("body")
        assertEquals(userId, body.getString("sendUserId"))
        assertEquals("c1", body.getString("receivedUserId"))
        assertEquals(JSONArray(listOf("S", userId, control, *params, "")).toString(),
                body.getJSONObject("message").getJSONArray("content").toString())
    }
}
