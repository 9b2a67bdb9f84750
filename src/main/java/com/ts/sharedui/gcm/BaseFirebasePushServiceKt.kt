/*
 * Helpers move an approve payload through intents. addPayload attaches it under ACTION,
 * passPayload copies it from an incoming intent, getPayload reads it back, and targetActivity
 * chooses the class that notifications open.
 */
@file:JvmName("BaseFirebasePushServiceKt")

package com.ts.sharedui.gcm

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.ts.mobile.sdk.MobileApprovePushRequestPayload
import com.ts.sdk.ui.base.utils.getRunningActivity
import com.ts.sharedui.gcm.BaseFirebasePushService.Companion.ACTION
import com.ts.sharedui.gcm.BaseFirebasePushService.Companion.PAYLOAD
import timber.log.Timber
import java.io.Serializable

/**
 * A null payload still sets ACTION, so getPayload later logs a warning and returns null.
 */
internal fun Intent.addPayload(payload: MobileApprovePushRequestPayloadSerializable?) {
    putExtra(PAYLOAD, payload as Serializable?).setAction(ACTION)
}

internal fun Intent.passPayload(intent: Intent?) {
    // Intents without ACTION, or whose extra is not the serializable wrapper, leave this intent
    // unchanged.
    intent?.takeIf {
        it.action == ACTION
    }?.let {
        (it.getSerializableExtra(PAYLOAD) as? MobileApprovePushRequestPayloadSerializable)
                ?.let { serializable ->
                    Timber.i("passPayloadIfExists() found payload! passing to next activity")
                    putExtra(PAYLOAD, serializable as Serializable)
                    setAction(ACTION)
                }
    }
}

/**
 * Returns the payload only when the intent carries [ACTION], i.e. it was sent by an SDK notification
 * built by [BaseFirebasePushService].
 */
fun Intent.getPayload(): MobileApprovePushRequestPayload? = takeIf {
    it.action == ACTION
}?.run {
    val serializable = getSerializableExtra(PAYLOAD)

    return@run (serializable as? MobileApprovePushRequestPayloadSerializable)
            ?.also { Timber.i("getPayload() payload of type $it") }
            ?: run {
                Timber.w("getPayload() no payload found. $this")
                null
            }
}

/**
 * A running activity takes precedence over targetActivity, so tapping a notification reopens
 * whatever is in front. The cast only narrows the class type.
 */
internal fun Context.targetActivity(targetActivity: Class<out AppCompatActivity>): Class<out Activity> {
    val runningActivity = getRunningActivity()
    return ((runningActivity?.javaClass ?: targetActivity).also {
        Timber.i("targetActivity() currentActivity is '${runningActivity ?: "none"}'. target: ${it.simpleName}")
    }) as Class<out Activity>
}
