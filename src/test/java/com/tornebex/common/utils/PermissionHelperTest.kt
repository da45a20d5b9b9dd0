/*
 * Drives PermissionHelper through a real ExampleActivity, playing Android's part in the permission
 * dialog by hand. A request launches the system permission activity for a result. answer finds
 * that launch, grants the chosen permissions in the shadow app and returns an intent with a result
 * code per permission. Every callback is recorded into results as granted, denied, all-granted and
 * never-ask-again, so tests compare whole call sequences. confirmDialog reads and accepts the
 * explanation dialog shown before asking again or opening settings.
 */
package com.tornebex.common.utils

import android.Manifest.permission.*
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.hjq.permissions.Permission
import com.tornebex.common.example.ExampleActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Extra keys under which the platform's permission request carries the permission names, and its
 * result carries the grant codes.
 */
private const val NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"
private const val RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS"

@RunWith(RobolectricTestRunner::class)
class PermissionHelperTest {
    /**
     * setup() takes the activity through create, start and resume, so fragments can be added to
     * it.
     */
    private val screen = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
    private val results = mutableListOf<List<Any>>()
    /**
     * Snapshots the lists with toList, so later changes to them cannot alter what was recorded.
     */
    private val record = { g: MutableList<String>, d: MutableList<String>, all: Boolean, never: Boolean ->
        results += listOf(g.toList(), d.toList(), all, never)
        Unit
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Android's answer to the pending request: [granted] are allowed, the rest refused. */
    private fun answer(activity: Activity, vararg granted: String) {
        // Runs pending main-looper work so the request's launch has happened before it is looked
        // up.
        idle()
        // Throws if no request was started. Reading it also consumes it, so the next answer sees
        // the next launch.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        val names = request.getStringArrayExtra(NAMES)!!
        // Grants first so that later checkSelfPermission calls agree with the result codes.
        shadowOf(activity.application).grantPermissions(*granted)
        // Every name not in granted is answered DENIED. For example, names CAMERA and RECORD_AUDIO
        // with CAMERA granted give GRANTED, DENIED.
        val codes = names.map {
            if (it in granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        }
        val result = Intent().putExtra(NAMES, names).putExtra(RESULTS, codes.toIntArray())
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result)
        // Lets the callbacks, and any dialog triggered by the result, run.
        idle()
    }

    private fun confirmDialog(): String {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val message = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
        // The positive button continues the flow, by asking again or opening settings, and the
        // idle lets that run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        return message
    }

    @Test
    fun requestFromScreenReportsGranted() {
        PermissionHelper.with(screen).permission(CAMERA).request(record)
        answer(screen, CAMERA)
        assertEquals(listOf(listOf(listOf(CAMERA), emptyList<String>(), true, false)), results)
        assertTrue(PermissionHelper.isGranted(CAMERA))
        assertFalse(PermissionHelper.isGranted(CAMERA, RECORD_AUDIO))
    }

    @Test
    fun partialResultWaitsForBothHalvesThenExplainsAndAsksAgain() {
        // A rationale is shown for RECORD_AUDIO, so its denial is not "never ask again" and the
        // helper may explain and ask again.
        shadowOf(screen.packageManager).setShouldShowRequestPermissionRationale(RECORD_AUDIO, true)
        PermissionHelper.with(screen).permission(CAMERA, RECORD_AUDIO)
            .onExplainRequestReason { true }
            .request(record)
        answer(screen, CAMERA)
        // Expected: one combined callback once both halves are known, CAMERA granted and
        // RECORD_AUDIO denied.
        assertEquals(listOf(listOf(listOf(CAMERA), listOf(RECORD_AUDIO), false, false)), results)
        // Kept to prove that confirming the dialog starts a new request.
        val first = shadowOf(screen).lastRequestedPermission
        assertTrue(confirmDialog().contains("RECORD_AUDIO"))
        assertNotSame(first, shadowOf(screen).lastRequestedPermission)
        answer(screen, RECORD_AUDIO)
        // After the second round, CAMERA from the first round and RECORD_AUDIO are reported
        // granted together.
        assertEquals(listOf(CAMERA, RECORD_AUDIO), results.last()[0])
        assertEquals(true, results.last()[2])
    }

    @Test
    fun deniedForGoodOpensSettingsOnlyWhenAsked() {
        // Nothing granted and no rationale, so the denial counts as never ask again.
        PermissionHelper.with(screen).permission(CAMERA).onForwardToSettings { true }.request(record)
        answer(screen)
        assertEquals(listOf(emptyList<String>(), listOf(CAMERA), false, true), results.single())
        // Forwarding to settings alone shows no dialog.
        assertNull(ShadowDialog.getLatestDialog())

        PermissionHelper.with(screen).permission(CAMERA)
            .onExplainRequestReason { true }
            .onForwardToSettings { true }
            .request(record)
        answer(screen)
        confirmDialog()
        // Here the confirmed explanation is expected to open the app's details page in system
        // settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(screen).nextStartedActivity.action)
    }

    @Test
    fun deprecatedStoragePermissionsReplacedBeforeAsking() {
        // On the SDK run here, the legacy storage group must be swapped for the three media
        // permissions before Android is asked.
        PermissionHelper.with(screen).permission(*Permission.Group.STORAGE).request(record)
        idle()
        val media = listOf(READ_MEDIA_IMAGES, READ_MEDIA_VIDEO, READ_MEDIA_AUDIO)
        assertEquals(media, shadowOf(screen).lastRequestedPermission.requestedPermissions.toList())
        answer(screen)
        // With nothing granted, all three media permissions come back denied, in that order.
        assertEquals(media, results.single()[1])
    }
}
