package com.ts.common.internal.core.external_authenticators;

import com.ts.common.internal.core.utils.AsyncInitializationTarget;

/**
 * Prepares an authenticator whose setup runs asynchronously.
 */
public interface AsyncAuthenticatorInitializer extends AsyncInitializationTarget {
}
