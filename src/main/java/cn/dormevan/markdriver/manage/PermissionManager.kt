/*
 * Collects permission names, then in initPermission keeps only those the activity does not yet
 * hold. If any remain, it requests them in a single call with request code 100. The outcome
 * reaches the activity's onRequestPermissionsResult under that code.
 */
package cn.dormevan.markdriver.manage

import android.app.Activity
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

/**
 * Collects permissions, then asks for those not yet granted in one system request:
 * PermissionManager.with(activity).addPermission(a).addPermission(b).initPermission().
 */
class PermissionManager private constructor(private val activity: Activity) {

    private val permissions = ArrayList<String>()

    companion object {
        private const val REQUEST_CODE = 100

        fun with(activity: Activity) = PermissionManager(activity)
    }

    /**
     * Duplicates are kept as given. The method returns this manager, so calls can be chained.
     */
    fun addPermission(permission: String) = apply { permissions.add(permission) }

    fun initPermission() {
        val missing = permissions.filter { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }
        // When everything is already granted, no dialog is shown and no result callback follows.
        if (missing.isNotEmpty()) ActivityCompat.requestPermissions(activity, missing.toTypedArray(), REQUEST_CODE)
    }
}
