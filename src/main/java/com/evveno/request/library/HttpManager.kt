/*
 * Wraps Fuel for a deserialized GET and a file download, posting every completion handler to the
 * main thread. httpGet calls its handler with either the parsed result or the error, never both.
 * httpDownload writes into a named file under external storage, reports percent progress from the
 * download thread, and on success hands back that same File. Both return the Fuel Request.
 */
package com.evveno.request.library

import android.os.Environment
import android.os.Handler
import android.os.Looper
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Method
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.ResponseDeserializable
import java.io.File

/**
 * 网络请求,基于 Fuel。回调都在主线程执行。
 */
class HttpManager private constructor() {

    companion object {
        /**
         * One shared instance per process, created when the class loads and reached through
         * getInstance().
         */
        private val INSTANCE = HttpManager()

        fun getInstance() = INSTANCE
    }

    /**
     * GET 请求,响应体经 deserializer 解析后回调 (result, null),失败回调 (null, error)
     */
    fun <T : Any> httpGet(url: String, params: List<Pair<String, Any?>>, deserializer: ResponseDeserializable<T>,
                          handler: (T?, FuelError?) -> Unit): Request =
            Fuel.get(url, params).responseObject(deserializer) { _, _, result ->
                onMainThread { result.fold({ handler(it, null) }, { handler(null, it) }) }
            }

    /**
     * 下载到外部存储的 fileName,progress 收到下载百分比(在下载线程),完成回调 (file, null),失败回调 (null, error)
     */
    fun httpDownload(fileName: String, url: String, params: List<Pair<String, Any?>>,
                     handler: (File?, FuelError?) -> Unit, progress: (Int) -> Unit): Request {
        // The target file is fixed before the request starts; the destination callback returns it
        // and the success handler receives it.
        val file = File(Environment.getExternalStorageDirectory(), fileName)
        // Progress is skipped while the total size is unknown (0 or less). Reading 512 of 2048
        // bytes reports 25.
        return Fuel.download(url, Method.GET, params)
                .fileDestination { _, _ -> file }
                .progress { readBytes, totalBytes ->
                    if (totalBytes > 0) progress((readBytes * 100 / totalBytes).toInt())
                }
                .response { _, _, result ->
                    onMainThread { result.fold({ handler(file, null) }, { handler(null, it) }) }
                }
    }

    private fun onMainThread(block: () -> Unit) {
        // Always posts, even from the main thread, so the handler runs on a later main-looper
        // turn.
        Handler(Looper.getMainLooper()).post(block)
    }
}
