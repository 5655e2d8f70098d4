/*
 * Requests Android runtime permissions through a headless support Fragment, and reports one
 * Boolean per request as an RxJava Observable. RxPermissions finds the fragment under a fixed tag
 * in the given FragmentManager, or adds it, so repeated requests reuse one fragment and its
 * subject. The fragment answers true at once when every permission is already granted. Otherwise
 * it asks the system and emits the outcome of the next result carrying its request code.
 * showDialog is separate: it explains a missing permission and offers the app's system settings
 * page.
 */
package com.evveno.rx.permissions

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * 运行时权限申请:request() 在全部权限都已授予时发出 true,否则向系统申请,全部允许发出 true,有一个拒绝发出 false。
 */
class RxPermissions(private val fragmentManager: FragmentManager) {

    companion object {
        private const val TAG = "RxPermissions"
        /**
         * Results with any other request code are ignored by the fragment.
         */
        private const val REQUEST_CODE = 42

        /**
         * 提示缺少权限,并可打开 packageName 的应用设置
         */
        fun showDialog(activity: Activity, packageName: String, message: String) {
            AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton("去设置") { _, _ ->
                        activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:$packageName")))
                    }
                    .setNegativeButton("取消", null)
                    .show()
        }
    }

    fun request(vararg permissions: String): Observable<Boolean> {
        val fragment = fragmentManager.findFragmentByTag(TAG) as? PermissionsFragment
                ?: PermissionsFragment().also {
                    // The commit runs now, so the fragment is attached before request() calls
                    // requireContext(); allowing state loss lets it commit after state is saved.
                    fragmentManager.beginTransaction().add(it, TAG).commitNowAllowingStateLoss()
                }
        return fragment.request(permissions)
    }

    class PermissionsFragment : Fragment() {

        /**
         * A PublishSubject does not replay, so only subscriptions made before the user answers see
         * the result; take(1) ends each one after that value.
         */
        private val mResults = PublishSubject.create<Boolean>()

        fun request(permissions: Array<out String>): Observable<Boolean> {
            // requireContext() throws if the fragment is not attached.
            if (permissions.all { ContextCompat.checkSelfPermission(requireContext(), it) == PackageManager.PERMISSION_GRANTED }) {
                return Observable.just(true)
            }
            requestPermissions(permissions, REQUEST_CODE)
            return mResults.take(1)
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            if (requestCode == REQUEST_CODE) {
                // An empty result array, as when the request is interrupted, counts as refused,
                // and one denied permission also makes the whole request false.
                mResults.onNext(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
            }
        }
    }
}
