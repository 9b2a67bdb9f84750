// Stands in for the closed SDK's DefaultTransportProvider: the SDK's own way of reaching its server.
package com.ts.mobile.sdk.util.defaults;

/**
 * The transport the SDK uses when the app gives it none. It carries no requests yet: the SDK core
 * that would send them is not part of this stand-in.
 */
public class DefaultTransportProvider {
}
