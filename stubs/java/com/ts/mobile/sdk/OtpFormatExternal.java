// Stands in for the closed SDK's OtpFormatExternal: a one-time code handled outside the app.
package com.ts.mobile.sdk;

public class OtpFormatExternal extends OtpFormat {
}
