package com.ts.sdk.ui.controlflow.session.authenticator.mobile_approve

/**
 * A view model whose screen waits on a polling loop that the view model itself drives
 * (see [TSShowPollingFragment]).
 */
interface IShowPollingViewModel
