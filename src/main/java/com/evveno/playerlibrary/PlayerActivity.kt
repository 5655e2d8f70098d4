/*
 * Plays a classroom's video stream and remotely controls the speaking classroom over a COCO
 * messaging connection. extend() wires the view-model observers first, then asks for the classroom
 * detail named by the intent's "url" extra. The detail starts playback. The coco3 result opens the
 * COCO connection, which depends on that detail already being present, and sends the online,
 * add-group and online-users commands. Incoming messages update room status and the room list in
 * the two view models. The switch and designated dialogs read that list to choose a layout for the
 * room count. Their listeners, attached in onAttachFragment, send control words back through
 * sendControl.
 */
package com.evveno.playerlibrary

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProvider
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.view.View
import android.widget.VideoView
import com.evveno.cmui.Designated10ScreenDialog
import com.evveno.cmui.Designated2ScreenDialog
import com.evveno.cmui.Designated4ScreenDialog
import com.evveno.cmui.Designated6ScreenDialog
import com.evveno.cmui.Designated8ScreenDialog
import com.evveno.cmui.ImmersiveDialogFragment
import com.evveno.cmui.MyConfirmDialog
import com.evveno.cmui.MyViewModel
import com.evveno.cmui.Switch10ScreenDialog
import com.evveno.cmui.Switch4ScreenDialog
import com.evveno.cmui.Switch6ScreenDialog
import com.evveno.cmui.Switch8ScreenDialog
import com.evveno.cmui.ToolbarActivity
import com.evveno.cocolibrary.COCO
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import timber.log.Timber

/**
 * 课堂播放:播放教室的视频流,并通过 COCO 收发课堂消息、遥控主讲教室。
 */
class PlayerActivity : ToolbarActivity() {

    /**
     * Control words travel at index 2 of a singleChat message's content array. For setRooms, the
     * room list sits at index 3.
     */
    companion object {
        /** 收到的控制字(singleChat 的 content[2]) */
        const val CONTROL_SET_ROOMS = "setRooms"
        const val CONTROL_SET_SPEAKER_ID = "setSpeakerId"
        const val CONTROL_INIT_PAD_INFO = "initPadInfo"
        /** 发出的控制字 */
        const val CONTROL_SWITCH_SCREEN = "switchScreen"
        const val CONTROL_DESIGNATED_SCREEN = "designatedScreen"
    }

    private lateinit var mPlayerViewModel: PlayerViewModel
    private lateinit var mMyViewModel: MyViewModel
    private lateinit var mVideoView: VideoView
    /**
     * Last address handed to the video view, so a repeated address does not restart playback. Null
     * until the first play, which also keeps onResume from starting an empty view.
     */
    private var mStreamAddress: String? = null

    override fun getLayoutView(): Int = R.layout.activity_player

    override fun extend() {
        mVideoView = findViewById<VideoView>(R.id.video_view)
        mMyViewModel = ViewModelProvider(this, ViewModelProvider.NewInstanceFactory()).get(MyViewModel::class.java)
        mMyViewModel.data // creates the classroom list that setDatas posts to
        mPlayerViewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(application))
                .get(PlayerViewModel::class.java)
        // A null detail is ignored, and a non-null one hands its stream address to play().
        mPlayerViewModel.classroomDetail().observe(this, Observer { it?.let { play(it.data.streamAddress) } })
        // Both the request failure and the COCO failure lead to the same single exit dialog.
        mPlayerViewModel.failure().observe(this, Observer { showFailureDialog() })
        mPlayerViewModel.cocoFailure().observe(this, Observer { showFailureDialog() })
        // connect() reads the classroom detail's mid, so a coco3 result that arrives before the
        // detail opens no connection.
        mPlayerViewModel.coco3().observe(this, Observer { it?.let { connect(it) } })
        findViewById<View>(R.id.btn_switch_screen).setOnClickListener { showSwitchScreenDialog() }
        findViewById<View>(R.id.btn_designate_speaker).setOnClickListener { showDesignatedScreenDialog() }
        // Paired with unregister in onDestroy; the registered class must have a @Subscribe method,
        // here onPlayerForegroundEvent.
        EventBus.getDefault().register(this)
        // A missing "url" extra is passed on as an empty string rather than failing here.
        mPlayerViewModel.getClassroomDetail(intent.getStringExtra("url") ?: "")
    }

    private fun play(streamAddress: String) {
        // The same address delivered again, for example by LiveData redelivery, leaves the running
        // stream alone; only a new address resets the path and restarts.
        if (streamAddress != mStreamAddress) {
            mStreamAddress = streamAddress
            mVideoView.setVideoPath(streamAddress)
            mVideoView.start()
        }
    }

    override fun onResume() {
        super.onResume()
        // Restarts the stream paused by a background event, and only once some address has been
        // played.
        if (mStreamAddress != null) {
            mVideoView.start()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPlayerForegroundEvent(event: PlayerForegroundEvent) {
        // Only a "false" event acts here: it pauses the stream. A "true" event does nothing, and
        // playback comes back through onResume.
        if (!event.isForeground) {
            mVideoView.pause()
        }
    }

    private fun showFailureDialog() {
        // The tag check keeps the two failure sources from stacking a second dialog. Allowing
        // state loss lets it show even after the state is saved.
        if (supportFragmentManager.findFragmentByTag("failure") == null) {
            MyConfirmDialog.newInstance(getString(R.string.player_load_failed), null)
                    .showAllowingStateLoss(supportFragmentManager, "failure")
        }
    }

    private fun connect(coco3: Coco3) {
        // Returns without connecting when the classroom detail or its COCO mid has not arrived
        // yet.
        val mid = mPlayerViewModel.classroomDetail().value?.coco?.mid ?: return
        COCO.getDefault().connect(coco3.result.serverHost, coco3.result.port) { onCocoMessage(it) }
        // After connecting, sends the online command with the token, joins the classroom's group
        // as this user, then asks who is online in that group.
        sendOnlineCommand(coco3.result.token)
        sendAddGroup(mid, mPlayerViewModel.getUserId())
        sendOnlineUsers(mid)
    }

    /**
     * onlineUsers 的回复标记在线教室;singleChat 按 content[2] 的控制字分发。
     */
    private fun onCocoMessage(message: String) {
        // Any parse failure is logged with the raw message and the message is dropped. Examples
        // are malformed JSON, or a setRooms content without an array at index 3, where
        // getJSONArray(3) throws.
        try {
            val json = JSONObject(message)
            // Replies to onlineUsers go whole to setRoomsStatus, with no body parsing here.
            if ("onlineUsers" == json.optString("command")) {
                mPlayerViewModel.setRoomsStatus(message)
                return
            }
            val body = json.optJSONObject("body") ?: return
            // Looks for the content array first in body.message.content, then in body.content, and
            // ignores the message if neither exists.
            val content = body.optJSONObject("message")?.optJSONArray("content") ?: body.optJSONArray("content") ?: return
            // optString(2) gives "" when content has fewer than three items, so no branch runs.
            when (content.optString(2)) {
                CONTROL_SET_ROOMS -> {
                    mPlayerViewModel.setRooms(message)
                    // The room list at content[3] goes to the shared view model as JSON text; the
                    // dialogs later read it from there.
                    mMyViewModel.setDatas(content.getJSONArray(3).toString())
                }
                // Speaker id and pad info are parsed from the whole message, then fed to
                // screenSequence.
                CONTROL_SET_SPEAKER_ID -> mMyViewModel.screenSequence(mPlayerViewModel.getSetSpeakerId(message))
                CONTROL_INIT_PAD_INFO -> mMyViewModel.screenSequence(mPlayerViewModel.getInitPadInfo(message))
            }
        } catch (e: Exception) {
            Timber.e(e, "message %s", message)
        }
    }

    private fun showSwitchScreenDialog() {
        // Copies the current room list into a new ArrayList; with no list yet it is empty.
        val datas = ArrayList(mMyViewModel.data.value ?: emptyList())
        // The first size bound that fits wins: 0 rooms or 3 rooms give the 4-screen dialog, 5
        // gives 6-screen, and 11 gives 10-screen.
        val dialog: ImmersiveDialogFragment = when {
            datas.size <= 4 -> Switch4ScreenDialog.newInstance(datas, null)
            datas.size <= 6 -> Switch6ScreenDialog.newInstance(datas, null)
            datas.size <= 8 -> Switch8ScreenDialog.newInstance(datas, null)
            else -> Switch10ScreenDialog.newInstance(datas, null)
        }
        dialog.showAllowingStateLoss(supportFragmentManager, "switchScreen")
    }

    private fun showDesignatedScreenDialog() {
        val datas = ArrayList(mMyViewModel.data.value ?: emptyList())
        val dialog: ImmersiveDialogFragment = when {
            // Two rooms or fewer use the dialog without a list; its click handler in
            // onAttachFragment works out the target room itself.
            datas.size <= 2 -> Designated2ScreenDialog.newInstance(null)
            datas.size <= 4 -> Designated4ScreenDialog.newInstance(datas, null)
            datas.size <= 6 -> Designated6ScreenDialog.newInstance(datas, null)
            datas.size <= 8 -> Designated8ScreenDialog.newInstance(datas, null)
            else -> Designated10ScreenDialog.newInstance(datas, null)
        }
        dialog.showAllowingStateLoss(supportFragmentManager, "designatedScreen")
    }

    /**
     * The dialogs keep their listener in a field only, so each gets it here as it is attached,
     * also when the system recreates a shown dialog after a configuration change.
     */
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        // Dialogs are matched by class, and other fragments get no listener. For the 2-screen
        // designate dialog, the command is the index of the first room whose isMain is false, as
        // text: "1" for [main, other], "-1" if all rooms are main.
        when (fragment) {
            is MyConfirmDialog -> fragment.setOnclickListener { dialog ->
                dialog.dismissAllowingStateLoss()
                exit()
            }
            is Switch4ScreenDialog -> fragment.setOnclickListener { d, command -> sendSwitchScreen(d, command) }
            is Switch6ScreenDialog -> fragment.setOnclickListener { d, command -> sendSwitchScreen(d, command) }
            is Switch8ScreenDialog -> fragment.setOnclickListener { d, command -> sendSwitchScreen(d, command) }
            is Switch10ScreenDialog -> fragment.setOnclickListener { d, command -> sendSwitchScreen(d, command) }
            is Designated2ScreenDialog -> fragment.setOnclickListener { d ->
                sendDesignatedScreen(d, mMyViewModel.data.value.orEmpty().indexOfFirst { !it.isMain }.toString())
            }
            is Designated4ScreenDialog -> fragment.setOnclickListener { d, command -> sendDesignatedScreen(d, command) }
            is Designated6ScreenDialog -> fragment.setOnclickListener { d, command -> sendDesignatedScreen(d, command) }
            is Designated8ScreenDialog -> fragment.setOnclickListener { d, command -> sendDesignatedScreen(d, command) }
            is Designated10ScreenDialog -> fragment.setOnclickListener { d, command -> sendDesignatedScreen(d, command) }
        }
    }

    /**
     * Both senders address the control from this user to the received user id, then dismiss the
     * dialog. Switch sends a list of strings, while designate sends one string.
     */
    private fun sendSwitchScreen(dialog: DialogFragment, command: ArrayList<String>) {
        sendControl(mPlayerViewModel.getUserId(), mPlayerViewModel.getReceivedUserId(), CONTROL_SWITCH_SCREEN, command)
        dialog.dismissAllowingStateLoss()
    }

    private fun sendDesignatedScreen(dialog: DialogFragment, command: String) {
        sendControl(mPlayerViewModel.getUserId(), mPlayerViewModel.getReceivedUserId(), CONTROL_DESIGNATED_SCREEN, command)
        dialog.dismissAllowingStateLoss()
    }

    override fun onDestroy() {
        // Unregisters and disconnects COCO before super, so no event or message handling reaches a
        // destroyed activity.
        EventBus.getDefault().unregister(this)
        COCO.getDefault().disconnect()
        super.onDestroy()
    }
}
