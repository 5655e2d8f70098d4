package com.evveno

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.io.File
import java.nio.file.Files

/**
 * Starts the update-service / classroom-platform stand-in on a new folder holding [files]
 * (path to content): HTTPS on 443 for https://mobile.update-service.example, HTTP on a free port.
 */
fun startStandIn(files: Map<String, String>): Pair<StandInServer, File> {
    val folder = Files.createTempDirectory("stand-in").toFile()
    files.forEach { (path, content) -> writeFile(folder, path, content) }
    val server = StandInServer(folder, 443, 0, File("target/stub-keystore.p12"))
    server.start()
    return server to folder
}

fun writeFile(folder: File, path: String, content: String) {
    File(folder, path).apply { parentFile.mkdirs() }.writeText(content)
}

/** Runs the main looper until [condition] holds, while other threads do their work. */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}
