/*
 * Firebase push handler that opens ContainerActivity for notifications and lets the SDK handle its
 * own notifications automatically, while message parsing stays with the base class.
 */
package com.zalrivia.eac.gcm

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.messaging.RemoteMessage
import com.zalrivia.eac.act.ContainerActivity
import com.ts.sharedui.gcm.BaseFirebasePushService

class PushService : BaseFirebasePushService() {

    override fun onParseRemoteMessage(remoteMessage: RemoteMessage): PushItem {

        return super.onParseRemoteMessage(remoteMessage)
    }

    override val targetActivity: Class<out AppCompatActivity>
        get() = ContainerActivity::class.java

    override val shouldAutoInvokeSDKNotifications: Boolean
        get() = true
}
