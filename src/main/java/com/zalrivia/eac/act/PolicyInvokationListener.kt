/*
 * A single callback that requests an anonymous policy run; both of its arguments may be null.
 */
package com.zalrivia.eac.act

import org.json.JSONObject

interface PolicyInvokationListener {
    fun onInvokeAnonymousPolicyCalled(policyId: String?, additionalParameters: JSONObject?)
}
