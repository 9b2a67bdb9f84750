/*
 * Turns form JSON into a FormTable, publishes it through payloadObserver, and turns the user's
 * choice into a FormInput that completes the session's pending promise. The table is read from
 * "menu.id", "title", "menu.items" and "footer_buttons". Any parsing exception falls back to a
 * table with no rows.
 */
package com.ts.sdk.ui.quickstart.form.account

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.ts.mobile.sdk.FormInput
import com.ts.mobile.sdk.util.PromiseFuture
import com.ts.sdk.ui.base.DIProvider
import com.ts.sdk.ui.base.mvvm.TSViewModel
import org.json.JSONObject
import timber.log.Timber

class AccountFormViewModel : TSViewModel<AccountFormSession>() {

    lateinit var table: FormTable

    /**
     * On first access, reuses a Gson registered in DIProvider; if there is none, it builds a
     * default one and registers it for later requests.
     */
    val gson: Gson by lazy {
        val injectedInstance = DIProvider.injector.requestInstance(Gson::class.java)
        when (injectedInstance) {
            null -> {
                val gsonInstance = GsonBuilder().create()
                DIProvider.injector.addInstance(Gson::class.java, gsonInstance)
                gsonInstance
            }
            else -> injectedInstance
        }
    }
    /**
     * Set with value, so onNewJson has to run on the main thread.
     */
    val payloadObserver = MutableLiveData<FormTable>()

    fun onNewJson(payload: JSONObject, isError: Boolean) {
        val menu = payload.optJSONObject("menu")
        // A missing "menu" object leaves menu null, so this dereference throws and the catch block
        // builds the fallback.
        val f = try {
            FormTable(
                menu.optString("id"),
                payload.optString("title"),
                gson.fromJson(menu.optJSONArray("items").toString(), Array<FormFieldItem>::class.java)?.toList()
                    ?: emptyList(),
                gson.fromJson(payload.optJSONArray("footer_buttons").toString(), Array<FormFieldItem>::class.java)?.toList()
                    ?: emptyList()
            )
        } catch (e: Exception) {
            Timber.e(e, "onNewJson: failed to parse json. raw: $payload")
            // Keeps the id, or "" when "menu" is absent, and the title, but drops every menu and
            // footer row.
            FormTable(
                menu?.optString("id") ?: "", payload.optString("title"),
                emptyList(),
                emptyList()
            )
        }

        Timber.w("onNewJson: f: $f")
        // table is lateinit, so calling provideItem before the first onNewJson throws.
        table = f
        payloadObserver.value = f
    }

    /**
     * Sends the current table id and the chosen item id, for example
     * {"formID":"f1","selected_option":"opt2"}.
     */
    fun provideItem(item: FormFieldItem) {
        JSONObject().also {
            it.put("formID", table.id)
            it.put("selected_option", item.id)
            with(session) {
                // If no promise is pending, no submission is sent.
                promisePositive?.complete(FormInput.createFormInputSubmissionRequest(it))
            }
        }
    }

    override fun provideCancel() {
        with(session) {
            this.promisePositive?.complete(FormInput.createFormCancellationRequest())
        }
    }
}
