/*
 * Finds the entry whose "command" is "provision" in a JSON object's "commands" array and saves it
 * as a string in the Transmit preferences under KEY_PROVISION_COMMAND. Both promise overloads get
 * an editor from setHasDeltas(app, false), which puts KEY_DELTA as true, and then commit the flag
 * and the command together. The second overload also parses the command into TSProvision and
 * merges its auth server fields into the stored connection settings. fetchProvision reads the
 * command back through the shared Gson instance.
 */
package com.ts.sharedui.provision

import android.app.Application
import android.content.SharedPreferences
import com.google.gson.Gson
import com.ts.mobile.sdk.JsonDataProcessingResult
import com.ts.mobile.sdk.util.PromiseFuture
import com.ts.sdk.ui.base.DIProvider
import com.ts.sdk.ui.base.utils.toStrings
import com.ts.sharedui.arch.DefaultUIInit
import com.ts.sharedui.util.getTransmitPreferences
import com.ts.sharedui.util.getTransmitPreferencesEditor
import org.json.JSONObject
import timber.log.Timber

object ProvisionJsonData {

    object PrefKeysProvision {

        const val KEY_DELTA = "KEY_PROVISION_COMMAND_DELTA"
        const val KEY_PROVISION_COMMAND = "KEY_PROVISION_COMMAND"

    }

    /**
     * Returns the first match. A missing key or wrong type in any entry before it throws, is
     * logged and yields null, so one malformed entry ends the search.
     */
    private fun parseProvisionJSON(orgJSON: JSONObject): JSONObject? {
        try {
            val commandArray = orgJSON.getJSONArray(JSON_DATA_COMMANDS)
            for (i in 0 until commandArray.length()) {
                val command = commandArray.getJSONObject(i)
                if (command.getString(JSON_DATA_COMMAND).equals(JSON_DATA_PROVISION_COMMAND)) {
                    return command
                }
            }
        } catch (e: Exception) {
            Timber.e("Error parsing command: %s", e.message)
        }

        return null
    }

    /**
     * Returns null when no provision command exists; otherwise returns a future already completed
     * with a true result.
     */
    fun promise(orgJSON: JSONObject, app: Application): PromiseFuture<JsonDataProcessingResult, Void>? {
        val provision = parseProvisionJSON(orgJSON)
        if (provision != null) {
            // Commit synchronously
            val editor = setHasDeltas(app, false)
            editor.putString(PrefKeysProvision.KEY_PROVISION_COMMAND, provision.toString())
            // commit() writes synchronously, so both the flag and the command are stored before
            // the future is returned.
            editor.commit()

            // Return a completed future
            val promise = PromiseFuture<JsonDataProcessingResult, Void>()
            promise.complete(JsonDataProcessingResult.create(true))
            return promise
        }
        return null
    }

    /**
     * isProvision is false only when no provision command was found, and the other two flags can
     * be true only alongside it.
     */
    data class PromiseAuthServerResult(
        val isProvision: Boolean,
        val containsAuthServer: Boolean,
        val authServerCriticalUpdated: Boolean
    )

    /**
     * pref defaults to the Transmit preferences and is used both to read and to save the
     * connection settings.
     */
    fun promise(orgJSON: JSONObject, app: Application, pref: SharedPreferences = app.getTransmitPreferences()): PromiseAuthServerResult {
        val provision = parseProvisionJSON(orgJSON)
        if (provision != null) {
            var criticalUpdated: Boolean
            val editor = setHasDeltas(app, false)

            val strProvision = provision.toString()
            // Process and handle the full JSON with new auth server information
            val state = parseProvision(strProvision)
            // A provision that lacks userAssociation.authServer skips the merge below but is still
            // saved.
            if(state?.userAssociation?.authServer != null) {
                val provisionAS = state.userAssociation.authServer

                val conSettings = DefaultUIInit.fetchConnection(app, pref)
                Timber.i("promiseWithNewServer: current: ${conSettings.toStrings()} and new ${provisionAS.toString()}")

                // a changed server address or realm counts as a critical update
                criticalUpdated = provisionAS.url?.takeIf { it != conSettings.serverAddress }
                        ?.also { url ->
                            Timber.i("promiseWithNewServer: updated from ${conSettings.serverAddress} to $url")
                            // Traced: a url that differs from serverAddress is stored and sets
                            // criticalUpdated to true; an equal or null url leaves it false.
                            conSettings.serverAddress = url
                        } != null
                // A changed realm can only set criticalUpdated to true, so a change to either the
                // url or the realm marks the update critical.
                provisionAS.realm?.takeIf { it != conSettings.realm }
                        ?.also { realm ->
                            Timber.i("promiseWithNewServer: updated from ${conSettings.realm} to $realm")
                            conSettings.realm = realm
                            criticalUpdated = true
                        }
                // Changes to the token name, token value and app ID are saved but never count as
                // critical.
                provisionAS.tokenId?.takeIf { it != conSettings.tokenName }
                        ?.also { tokenId ->
                            Timber.i("promiseWithNewServer: updated from ${conSettings.tokenName} to $tokenId")
                            conSettings.tokenName = tokenId
                        }
                provisionAS.tokenValue?.takeIf { it != conSettings.token }
                        ?.also { tokenValue ->
                            Timber.i("promiseWithNewServer: updated token value")
                            conSettings.token = tokenValue
                        }
                provisionAS.appId?.takeIf { it != conSettings.appId }
                        ?.also { appId ->
                            Timber.i("promiseWithNewServer: updated from ${conSettings.appId} to $appId")
                            conSettings.appId = appId
                        }
                // The crypto mode is replaced only when a mode is already stored and the parsed
                // one differs; when no mode is stored it stays unset.
                TSAuthServer.cryptoFromString(provisionAS.crypto)
                        ?.takeIf { if (conSettings.cryptoMode != null) it != conSettings.cryptoMode else false }
                        ?.also { crypto ->
                            Timber.i("promiseWithNewServer: updated from ${conSettings.cryptoMode} to $crypto")
                            conSettings.cryptoMode = crypto
                        }

                // Connection settings are saved through DefaultUIInit before the provision command
                // and the delta flag are committed.
                DefaultUIInit.commitConnection(app, conSettings, pref)

                // Commit the full provision JSON synchronously
                editor.putString(PrefKeysProvision.KEY_PROVISION_COMMAND, strProvision)
                editor.commit()

                return PromiseAuthServerResult(isProvision = true, containsAuthServer = true, authServerCriticalUpdated = criticalUpdated)
            }

            Timber.w("promiseWithNewServer: auth_server not found")
            editor.putString(PrefKeysProvision.KEY_PROVISION_COMMAND, strProvision)
            editor.commit()
            return PromiseAuthServerResult(isProvision = true, containsAuthServer = false, authServerCriticalUpdated = false)
        }
        /**
         * Without a provision command nothing is written, not even the delta flag.
         */
        return PromiseAuthServerResult(isProvision = false, containsAuthServer = false, authServerCriticalUpdated = false)
    }

    fun remove(app: Application) {
        // Only the command is removed; KEY_DELTA keeps its value.
        app.getTransmitPreferencesEditor().remove(PrefKeysProvision.KEY_PROVISION_COMMAND).commit()
    }

    fun fetchProvision(app: Application): TSProvision? {
        val provisionData = app.getTransmitPreferences().getString(PrefKeysProvision.KEY_PROVISION_COMMAND, null)
        // A stored command is parsed without touching the delta flag, while a missing one clears
        // it.
        return if (provisionData != null) {
            parseProvision(provisionData)
        } else {
            removeDeltas(app)
            null
        }
    }

    fun parseProvision(json: String): TSProvision? {
        return gson.fromJson(json, TSProvision::class.java)
    }

    /**
     * Passing shouldCommit as false lets callers add more writes to the returned editor and commit
     * them in one step.
     */
    fun setHasDeltas(app: Application, shouldCommit: Boolean = true): SharedPreferences.Editor {
        val editor = app.getTransmitPreferencesEditor()
        editor.putBoolean(PrefKeysProvision.KEY_DELTA, true)
        if (shouldCommit) {
            editor.commit()
        }
        return editor
    }

    fun removeDeltas(app: Application, shouldCommit: Boolean = true): SharedPreferences.Editor {
        val editor = app.getTransmitPreferencesEditor()
        editor.remove(PrefKeysProvision.KEY_DELTA)
        if (shouldCommit) {
            editor.commit()
        }
        return editor
    }

    fun hasDeltas(app: Application): Boolean {
        return app.getTransmitPreferences().getBoolean(PrefKeysProvision.KEY_DELTA, false)
    }

    val gson: Gson
        get() {
            // Reuses the injector's Gson when one is registered; otherwise a new one is created
            // and registered, so later calls share it.
            var gson: Gson? = DIProvider.injector.requestInstance(Gson::class.java)
            if (gson == null) {
                gson = Gson()
                DIProvider.injector.addInstance(Gson::class.java, gson)
            }
            return gson
        }
}

private val JSON_DATA_COMMAND = "command"
private val JSON_DATA_COMMANDS = "commands"
private val JSON_DATA_PROVISION_COMMAND = "provision"
