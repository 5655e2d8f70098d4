/*
 * Holds a player screen's classroom state and exposes it through LiveData. getClassroomDetail
 * fetches the classroom detail, derives a stream address from the room count, publishes the detail
 * and then chains into getCoco3. Each request reports its errors to its own failure LiveData.
 * setRooms and setRoomsStatus parse JSON messages, rewrite the room list inside the currently
 * published detail and republish it, so they rely on a detail having been loaded first. onCleared
 * cancels both pending requests and clears the uuid map.
 */
package com.evveno.playerlibrary

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.text.TextUtils
import com.evveno.request.library.HttpManager
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.requests.tryCancel
import org.json.JSONArray
import org.json.JSONObject

internal class PlayerViewModel(app: Application) : AndroidViewModel(app) {

    private val mLiveData = MutableLiveData<ClassroomDetail>()
    private val mCoco3LiveData = MutableLiveData<Coco3>()
    private val mFailure = MutableLiveData<FuelError>()
    private val mCocoFailure = MutableLiveData<FuelError>()
    private var mClassroomDetailRequest: Request? = null  // 请求课堂详情
    private var mCoco3Request: Request? = null // 请求coco3
    private val mLiveUuids = HashMap<String, String>()

    fun getUuid(key: String) = mLiveUuids[key]
    fun setUuid(key: String, v: String) {
        mLiveUuids[key] = v
    }

    fun classroomDetail(): MutableLiveData<ClassroomDetail> = mLiveData
    fun failure(): MutableLiveData<FuelError> = mFailure
    fun cocoFailure(): MutableLiveData<FuelError> = mCocoFailure
    fun coco3(): MutableLiveData<Coco3> = mCoco3LiveData

    fun getClassroomDetail(url: String) {
        // The returned request handle is kept so onCleared can cancel it.
        mClassroomDetailRequest = HttpManager.getInstance().httpGet(url, listOf(), ClassroomDetail.Deserializer()) { result, error ->
            if (error != null || result == null) {  // 请求有问题或者没数据
                // When only the result is missing, error is null, so observers of failure can
                // receive null.
                mFailure.value = error
            } else {
                // One room gives a single-speaker stream address. For example, pmsServer "s",
                // mainSpeak "A" and mid "7" give "s/class_A_u_7__main"; several rooms give
                // "s/visitor_7".
                if (result.data.rooms.size == 1) {  // 只有一个教室情况，单视频,pmsServer/class_mainSpeak_u_mid__main
                    result.data.streamAddress =
                            "${result.data.pmsServer}/class_${result.coco.mainSpeak}_u_${result.coco.mid}__main"
                } else { // 多个教室的情况
                    result.data.streamAddress = "${result.data.pmsServer}/visitor_${result.coco.mid}"
                }
                mLiveData.value = result
                // This runs after mLiveData is set because getCoco3 builds its user id through
                // getUserId, which reads the published detail.
                getCoco3(result)
            }
        }
    }

    fun getCoco3(classroomDetail: ClassroomDetail) {
        val serverAddress = classroomDetail.common_path + "/coco-server/cms.do"
        val userId = getUserId()
        mCoco3Request = HttpManager.getInstance().httpGet(serverAddress, listOf(
                Pair("baseUserId", userId),
                Pair("userRealName", userId),
                Pair("groupId", classroomDetail.coco.mid),
                Pair("clsSchoolId", classroomDetail.clsSchoolId)

        ), Coco3.Deserializer()) { result, error ->
            if (error != null || result == null) {
                mCocoFailure.value = error
            } else {
                mCoco3LiveData.value = result
            }
        }
    }

    /**
     * 只有教室详情存在的时候才能获取rooms
     */
    fun getRooms() = classroomDetail().value?.data?.rooms ?: arrayListOf()

    fun setRooms(message: String) {
        if (TextUtils.isEmpty(message)) {
            return
        }
        val jb = JSONObject(message)
        val sendUserId = jb.optJSONObject("body").optString("sendUserId")
        // Element 3 of content must be a JSONArray; a shorter array or another type throws here.
        val jam = jb.optJSONObject("body").optJSONObject("message").optJSONArray("content").get(3) as JSONArray
        val rooms = ArrayList<Room>()
        (0 until jam.length()).forEach { index ->
            val data = jam.optJSONObject(index)
            if (data != null) {
                val id = data.optString("clsClassroomId")
                // The sender's own classroom is typed "main" and every other entry takes its
                // position as type, so the third entry becomes "2". All rooms start with status
                // "N".
                val type = if (id == sendUserId) "main" else index.toString()
                rooms.add(Room(id, type, "N"))
            } else {
                // Entries that are not objects still get a blank Room, so list positions match the
                // message's indices.
                rooms.add(Room("", "", ""))
            }
        }
        val classroomDetail = classroomDetail().value
        classroomDetail?.data?.rooms = rooms
        // The room count may have changed, so the stream address is rebuilt with the same rule
        // getClassroomDetail uses.
        if (classroomDetail?.data?.rooms?.size == 1) {
            classroomDetail?.data?.streamAddress =
                    "${classroomDetail?.data?.pmsServer}/class_${classroomDetail?.coco?.mainSpeak}_u_${classroomDetail?.coco?.mid}__main"
        } else {
            classroomDetail?.data?.streamAddress = "${classroomDetail?.data?.pmsServer}/visitor_${classroomDetail?.coco?.mid}"
        }
        mLiveData.value = classroomDetail
    }

    fun setRoomsStatus(message: String) {
        if (TextUtils.isEmpty(message)) {
            return
        }
        val jb = JSONObject(message)
        val classroomDetail = classroomDetail().value
        // When a detail exists, this is the same list object the detail holds, so the status
        // changes below modify it in place. Without a detail it is an empty list and nothing is
        // marked.
        val rooms = getRooms()
        val jam = jb.optJSONObject("body").optJSONArray("userList")
        (0 until jam.length()).forEach { index ->
            val userId = jam.getJSONObject(index).optString("userId")
            (0 until rooms.size).forEach { i ->
                if (rooms[i].id == userId) {
                    // Statuses are only ever raised to "Y" here; rooms missing from userList keep
                    // whatever status they already had.
                    rooms[i].status = "Y"
                }
            }
        }
        classroomDetail?.data?.rooms = rooms
        mLiveData.value = classroomDetail
    }

    /**
     * 任务分发 焦点设置
     */
    fun getSetSpeakerId(message: String): String {
        val jb = JSONObject(message)
        val jam = jb.optJSONObject("body").optJSONArray("content")
        // Returns the element at index 3 of content as a string.
        return jam.getString(3)
    }


    /**
     * 获取白板信息
     */
    fun getInitPadInfo(message: String): String {
        val jb = JSONObject(message)
        val jam = jb.optJSONObject("body").optJSONArray("content").getJSONObject(3)
        return jam.optString("speakerId")
    }

    /**
     * 获取服务器信息
     */
    fun getResourceServer() = classroomDetail().value?.resourceServer
            ?: ResourceServer("", "", "", "")

    /**
     * 获取userId
     */
    fun getUserId() = classroomDetail().value?.let {
        // The uid is cut to 28 characters before "_pad" is appended, so the id is at most 32
        // characters; a 30-character uid becomes its first 28 plus "_pad". With no detail the
        // result is just "_pad".
        if (it.coco.uid.length > 28) {
            it.coco.uid.substring(0, 28) + "_pad"
        } else {
            it.coco.uid.plus("_pad")
        }
    } ?: "_pad"

    /**
     * 获取焦点用户
     */
    fun getReceivedUserId(): String {
        return classroomDetail().value?.coco?.mainSpeak ?: ""
    }


    /**
     * Pending requests are cancelled before the model goes away.
     */
    override fun onCleared() {
        mClassroomDetailRequest?.tryCancel()
        mCoco3Request?.tryCancel()
        mLiveUuids.clear()
        super.onCleared()
    }
}
