/*
 * Sets up app-wide libraries once in onCreate, before any activity runs. The Boxing media loader
 * gets a Glide-backed loader, and a Logger adapter is added. An activity lifecycle listener is
 * also registered. Each time a PlayerActivity stops, the listener posts
 * PlayerForegroundEvent(false) on the default EventBus, so subscribers learn that the player has
 * left the foreground.
 */
package com.evveno.classroom.assistant

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.support.multidex.MultiDexApplication
import com.bilibili.boxing.BoxingMediaLoader
import com.evveno.playerlibrary.BoxingGlideLoader
import com.evveno.playerlibrary.PlayerActivity
import com.evveno.playerlibrary.PlayerForegroundEvent
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import org.greenrobot.eventbus.EventBus

/**
 * 自定义Application实现
 */

class NApplication : MultiDexApplication() {
    override fun onCreate() {
        super.onCreate()
        initLogger()
        initBoxing()
        initTimber()
        registerActivityLifecycle()
    }
    private fun initBoxing() {
        BoxingMediaLoader.getInstance().init(BoxingGlideLoader())

    }

    private fun initLogger() {
        Logger.addLogAdapter(object : AndroidLogAdapter() {
            // Returning false for every priority and tag means nothing sent through Logger via
            // this adapter is printed.
            override fun isLoggable(priority: Int, tag: String?): Boolean {
                return false
            }
        })
    }

    private fun initTimber() {
    }




    private fun registerActivityLifecycle() {
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            }

            override fun onActivityStarted(activity: Activity) {
            }

            override fun onActivityResumed(activity: Activity) {
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
                // Only PlayerActivity triggers the event; when any other activity stops, nothing
                // is posted.
                if (activity is PlayerActivity) {
                    EventBus.getDefault().post(PlayerForegroundEvent(false))
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {
            }

            override fun onActivityDestroyed(activity: Activity) {
            }
        })
    }
}
