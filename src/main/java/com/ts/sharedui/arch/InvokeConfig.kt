package com.ts.sharedui.arch

import org.json.JSONObject

/**
 * Default UI way to configure the invoke
 *
 * @property clientContext the client context for the invoke
 * @property invokeParams the params override for the invoke
 * @property shouldRemoveUI true by default (if you don't specify)
 */
data class InvokeConfig(var clientContext: Map<String, Any>? = null, var invokeParams: JSONObject? = JSONObject(), var shouldRemoveUI: Boolean = true)
