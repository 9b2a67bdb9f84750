// Stands in for the closed SDK's OtpFormat: the form a one-time code takes.
package com.ts.mobile.sdk;

public abstract class OtpFormat {
}
