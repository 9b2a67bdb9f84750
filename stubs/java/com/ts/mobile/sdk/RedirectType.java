// Stands in for the closed SDK's RedirectType: the kind of a policy redirect. The app names none.
package com.ts.mobile.sdk;

public enum RedirectType {
}
