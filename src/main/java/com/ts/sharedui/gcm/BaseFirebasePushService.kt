/*
 * Receives Firebase data messages and turns each into a PushItem on the main thread, which then
 * becomes either a plain notification or an SDK notification whose tap intent carries the parsed
 * payload. onMessageReceived calls onParseRemoteMessage, which picks the SDK or custom channel
 * from the "push_type" field and, for SDK messages, asks TransmitSDK for a payload, wrapping
 * approve payloads in a serializable form. For SDK items with shouldAutoInvokeSDKNotifications on
 * and targetActivity resumed, the tap intent is sent at once instead of notifying. On API 26 and
 * above, a channel matching the item's id is created before each notify. New tokens are handed to
 * FirebaseUpdateTokenIntentService.
 */
package com.ts.sharedui.gcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationCompat
import androidx.lifecycle.Lifecycle
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.ts.mobile.sdk.MobileApprovePushRequestPayload
import com.ts.mobile.sdk.OtpPushRequestPayload
import com.ts.mobile.sdk.PushRequestPayload
import com.ts.mobile.sdk.TransmitSDK
import com.ts.sdk.ui.base.utils.getThisActivityInState
import com.ts.sdk.ui.uihandler.DefaultUIHandlerUnsupportedException
import com.ts.sharedui.R
import org.json.JSONObject
import timber.log.Timber

abstract class BaseFirebasePushService : FirebaseMessagingService() {

    companion object {

        const val ACTION = "ts_notification_action"
        const val PAYLOAD = "ts_notification_payload"
        const val NOTIFICATION_CHANNEL_ID_CUSTOM = "custom_notification"
        const val NOTIFICATION_CHANNEL_ID_PAYLOADS = "payload_notification"
        const val NOTIFICATION_CHANNEL_NAME_CUSTOM = "Demo App Notifications"
        const val NOTIFICATION_CHANNEL_NAME_PAYLOADS = "SDK Notifications"

        /**
         * Any push_type other than "device_notification" counts as SDK; a missing key gives null
         * and so false. For example, "otp" gives true, while a message with no push_type goes to
         * the custom channel.
         */
        fun isSDKNotification(json: JSONObject) = json.optString("push_type", null)?.let {
            when (it) {
                "device_notification" -> false
                else -> true
            }
        } ?: false
    }

    /**
     * The id doubles as the notification channel id and selects the SDK path. Title, body and
     * payload are mutable because onMessageReceived and buildSDKNotification fill them in after
     * parsing.
     */
    data class PushItem(
            val id: String,
            val name: String,
            var title: String?,
            var body: String? = null,
            var payload: PushRequestPayload?
    ) {
        /**
         * Only the channel id decides this, so an SDK item whose payload failed to parse still
         * reports true.
         */
        fun isSdkNotification(): Boolean = id == NOTIFICATION_CHANNEL_ID_PAYLOADS

        fun buildPendingIntent(context: Context,
                               targetActivity: Class<out AppCompatActivity>): PendingIntent {
            // The intent targets the running activity if there is one, otherwise targetActivity.
            // Only a MobileApprovePushRequestPayloadSerializable payload is attached as an extra.
            val pushIntent = Intent(context, context.targetActivity(targetActivity))
                    .setAction(ACTION)
                    .apply {
                        (payload as? MobileApprovePushRequestPayloadSerializable)?.let {
                            addPayload(it)
                        }
                    }
            // A distinct request code per call gives each notification its own PendingIntent,
            // so earlier, still-visible notifications keep their own extras.
            return PendingIntent.getActivity(context, System.currentTimeMillis().toInt(), pushIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        }

        /**
         * Title and body are set only when non-null. No content intent is set here;
         * buildSDKNotification adds one.
         */
        fun buildAppNotification(context: Context): NotificationCompat.Builder =
                NotificationCompat.Builder(context, id).apply {
                    setSmallIcon(R.drawable.ts_ic_auth_fingerprint)
                    priority = NotificationCompat.PRIORITY_HIGH
                    title?.let { setContentTitle(it) }
                    body?.let { setContentText(it) }
                    setAutoCancel(true)
                    setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                }

        /**
         * A null payload throws, so callers check payload first. For approve and OTP payloads,
         * body is overwritten with the payload's body plus userId on a new line, or userId alone.
         * For example, "Approve login" and "u1" give "Approve login\nu1". This replaces the
         * message's own body in the PushItem.
         */
        fun buildSDKNotification(context: Context,
                                 targetActivity: Class<out AppCompatActivity>): NotificationCompat.Builder =
                buildAppNotification(context).apply {
                    priority = NotificationCompat.PRIORITY_MAX
                    val mobileAuthRequestPayload = payload
                            ?: throw DefaultUIHandlerUnsupportedException("buildSDKNotification() needs payload")
                    if (mobileAuthRequestPayload is MobileApprovePushRequestPayload) {
                        body = mobileAuthRequestPayload.body()
                                ?.let { "$it\n${mobileAuthRequestPayload.userId()}" }
                                ?: mobileAuthRequestPayload.userId()
                    } else if (mobileAuthRequestPayload is OtpPushRequestPayload) {
                        body = mobileAuthRequestPayload.body()
                                ?.let { "$it\n${mobileAuthRequestPayload.userId()}" }
                                ?: mobileAuthRequestPayload.userId()
                    }

                    val pendingIntent = buildPendingIntent(context, targetActivity)
                    setAutoCancel(true)
                    setContentIntent(pendingIntent)
                    (mobileAuthRequestPayload.title()?.takeUnless { it.isBlank() })
                            ?.let { setContentTitle(it) }
                    body?.let { setContentText(it) }
                }
    }

    /**
     * Whether an SDK notification should open [targetActivity] directly while it is resumed,
     * instead of showing a notification.
     */
    open val shouldAutoInvokeSDKNotifications: Boolean
        get() = false

    /**
     * This is the activity opened by the notification when no activity is running.
     */
    abstract val targetActivity: Class<out AppCompatActivity>

    /**
     * All three results copy title and body from the raw data and differ only in channel and
     * payload. A parse exception yields an SDK item with a null payload, which onMessageReceived
     * then tries to parse again.
     */
    open fun onParseRemoteMessage(remoteMessage: RemoteMessage): PushItem {
        val messageDataRaw: MutableMap<String, String> = remoteMessage.data
                .also { Timber.d("onMessageReceived() message: $it") }

        val messageDataJSON: JSONObject = JSONObject(messageDataRaw)
                .also { Timber.d("onMessageReceived() json message: $it") }

        return if (isSDKNotification(messageDataJSON)) {
            try {
                // Approve payloads are wrapped so they can travel in an Intent as Serializable.
                // Other payload types are kept as they are and are never attached to an intent.
                val payload = TransmitSDK.getInstance().pushRequestPayloadFromJSON(messageDataJSON)?.let {
                    (it as? MobileApprovePushRequestPayload)
                            ?.let { MobileApprovePushRequestPayloadSerializable(it) } ?: it
                }
                PushItem(
                        id = NOTIFICATION_CHANNEL_ID_PAYLOADS,
                        name = NOTIFICATION_CHANNEL_NAME_PAYLOADS,
                        title = messageDataRaw["title"],
                        body = messageDataRaw["body"],
                        payload = payload
                )
            } catch (e: Exception) {
                Timber.e(e, "onParseRemoteMessage: failed to parse due to ${e.message}")
                PushItem(
                        id = NOTIFICATION_CHANNEL_ID_PAYLOADS,
                        name = NOTIFICATION_CHANNEL_NAME_PAYLOADS,
                        title = messageDataRaw["title"],
                        body = messageDataRaw["body"],
                        payload = null
                )
            }
        } else {
            PushItem(
                    id = NOTIFICATION_CHANNEL_ID_CUSTOM,
                    name = NOTIFICATION_CHANNEL_NAME_CUSTOM,
                    title = messageDataRaw["title"],
                    body = messageDataRaw["body"],
                    payload = null
            )
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Everything below runs later on the main thread, after onMessageReceived has returned.
        Handler(Looper.getMainLooper()).post {
            val pushItem = onParseRemoteMessage(remoteMessage)

            val notificationBuilder =
                    if (pushItem.isSdkNotification()) {
                        /**
                         * Open [targetActivity] directly only when [shouldAutoInvokeSDKNotifications] is true
                         * and [targetActivity] is in [Lifecycle.State.RESUMED]; otherwise show a notification.
                         */
                        if (shouldAutoInvokeSDKNotifications && getThisActivityInState(targetActivity, Lifecycle.State.RESUMED) != null) {
                            Timber.i("onMessageReceived: starting auto invoke flow")
                            pushItem.buildPendingIntent(this, targetActivity).send()
                            return@post
                        }

                        pushItem.apply {
                            // This second parse is not wrapped in MobileApprovePushRequestPayloadSerializable,
                            // so the resulting notification's intent carries no payload extra.
                            payload = payload ?: try {
                                TransmitSDK.getInstance()
                                    .pushRequestPayloadFromJSON(JSONObject(remoteMessage.data))
                            } catch (e: Exception) {
                                Timber.e(e, "onMessageReceived: failed to parse due to ${e.message}")
                                null
                            }
                        }.let { if (it.payload != null) it.buildSDKNotification(this, targetActivity) else it.buildAppNotification(this) }
                    } else
                        pushItem.buildAppNotification(this)

            val notificationManager = getSystemService(android.content.Context.NOTIFICATION_SERVICE) as NotificationManager
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                val importance = NotificationManager.IMPORTANCE_HIGH
                // The channel uses the item's id and name, so SDK and custom items post to
                // separate channels.
                val mChannel = NotificationChannel(pushItem.id, pushItem.name, importance)
                mChannel.enableLights(true)
                mChannel.lightColor = Color.GREEN
                mChannel.enableVibration(true)
                // The values are millisecond durations that alternate between wait and vibrate,
                // starting with a wait.
                mChannel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
                notificationManager.createNotificationChannel(mChannel)
            }
            // The message's hashCode serves as the notification id; any later notify with the same
            // id replaces this notification.
            remoteMessage.hashCode().also { notificationManager.notify(it, notificationBuilder.build()) }
        }
    }

    /**
     * The refreshed token is forwarded on the main thread.
     */
    override fun onNewToken(t: String) {
        super.onNewToken(t)
        Handler(Looper.getMainLooper()).post {
            FirebaseUpdateTokenIntentService.updateToken(t)
        }
    }

}
