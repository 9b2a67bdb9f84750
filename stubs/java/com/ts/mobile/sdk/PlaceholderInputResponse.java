// Stands in for the closed SDK's PlaceholderInputResponse: the input of an authenticator the app supplies.
package com.ts.mobile.sdk;

public interface PlaceholderInputResponse extends InputResponseType {
}
