// Stands in for the closed SDK's ActionEscapeOptionPresentation: how an escape option is offered to the user.
package com.ts.mobile.sdk;

public enum ActionEscapeOptionPresentation {
    Action,
    Cancel
}
