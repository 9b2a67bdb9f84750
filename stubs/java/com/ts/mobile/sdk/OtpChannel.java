// Stands in for the closed SDK's OtpChannel: the channel a one-time code is sent through.
package com.ts.mobile.sdk;

public enum OtpChannel {
    Unknown,
    Sms,
    Email,
    PushNotification,
    VoiceCall
}
