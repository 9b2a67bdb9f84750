/*
 * Marker interface that extends BaseViewModel without adding any members of its own.
 */
package com.ts.sdk.ui.uihandler

interface TotpChallengeViewModel : BaseViewModel
