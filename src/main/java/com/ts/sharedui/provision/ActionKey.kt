package com.ts.sharedui.provision

/**
 * receivers can consume ops annotated with this annotation to indicate if they should be
 * ignored, based on the current [ProvisionOperation.action]
 */
annotation class ActionKey
