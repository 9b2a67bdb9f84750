package com.ts.sharedui.provision

/**
 * receivers can consume ops annotated with this annotation to indicate if they should be ignored,
 * based on the current journey
 */
annotation class ActionJourney
