// Stands in for the closed SDK's MultiInputStepDescription: one step of an authenticator that takes several inputs.
package com.ts.mobile.sdk;

public abstract class MultiInputStepDescription {
}
