/*
 * Collects Kotlin extension helpers for the SDK's UI layer: unit conversion, keyboard and dialog
 * handling, date and duration formatting, null-guarded multi-value lets, runtime permissions,
 * geocoding and bitmap loading. Two helpers use reflection to reach the current activity and the
 * application context held by the engine class, and both log and return null when the lookup
 * fails. Every dialog builder inflates the same ts_view_dialog layout; the StyleBundle variants
 * also style it from the "popup" style attributes through uiContext. requestPermission and
 * requestPermissionResult share one private request code, so a fragment must route its permission
 * callback to the latter.
 */
package com.ts.sdk.ui.base.utils

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.Geocoder
import android.os.Handler
import android.telephony.TelephonyManager
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DimenRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle

import com.google.android.material.snackbar.Snackbar
import com.google.maps.android.ui.IconGenerator
import com.ts.sdk.ui.R
import com.ts.sdk.ui.base.mvvm.TSFragment
import com.ts.sdk.ui.uihandler.BaseViewModel
import com.ts.sdk.ui.uihandler.DefaultUIFragment
import com.ts.sdk.ui.uihandler.formatString
import com.ts.sdk.ui.views.styles.StyleBundle
import com.ts.sdk.ui.views.styles.UIStyleAttributes
import com.ts.sdk.ui.views.styles.applyStyleToButtons
import com.ts.sdk.ui.views.styles.applyStyleToText
import com.ts.sdk.ui.views.styles.backgroundColorHex
import com.ts.sdk.ui.views.styles.getStyle
import com.ts.sdk.ui.views.styles.tintColorHex

import java.net.HttpURLConnection
import java.net.URL
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import timber.log.Timber

/**
 * Performs a checked cast that yields null instead of throwing on a mismatch. Reified T lets the
 * check run inline at each call site, e.g. 5.cast<String>() returns null while "a".cast<String>()
 * returns "a". For a generic T only the erased class is checked.
 */
@Suppress("NOTHING_TO_INLINE")
inline fun <reified T> Any?.cast(): T? {
  return this as? T
}

/**
 * Converts a dimension resource to whole pixels: getDimension already applies the display density,
 * and toInt truncates the fraction. The receiver is nullable but dereferenced with !!, so a null
 * context throws NullPointerException.
 */
fun Context?.getDimen(@DimenRes size: Int): Int = this!!.resources.getDimension(size).toInt()

/**
 * Reads resources through the host activity; requireActivity throws IllegalStateException if the
 * fragment is not attached.
 */
@Suppress("DEPRECATION")
fun Fragment.getDimen(@DimenRes size: Int): Int = requireActivity().resources.getDimension(size).toInt()
fun Activity.getDimen(@DimenRes size: Int): Int = this.resources.getDimension(size).toInt()

/**
 * Multiplies by the display density and truncates, e.g. 3 dp at density 2.625 gives 7.875,
 * returned as 7.
 */
fun Context.dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

/**
 * Returns the running activity only when its class is exactly thisActivity, so a subclass does not
 * match, and its lifecycle has reached at least state. Asking for STARTED accepts a RESUMED
 * activity but not a CREATED one; every other case gives null.
 */
fun Any?.getThisActivityInState(thisActivity: Class<out AppCompatActivity>, state: Lifecycle.State): AppCompatActivity? {
  getRunningActivity().let {
    Timber.d("getThisActivityInState: current activity is ${it}")
    if (it != null && it::class.java == thisActivity) {
      val currentState = it.lifecycle.currentState
      Timber.d("getThisActivityInState: current activity is ${it} with state ${currentState}")
      if (currentState.isAtLeast(state)) {
        return it
      }
    }
    return null
  }
}

// Finds the first non-paused activity through the internal records of ActivityThread
@Suppress("ReplaceCallWithBinaryOperator")
fun Any?.getRunningActivity(): AppCompatActivity? {
  // Obtains the process's ActivityThread through its static currentActivityThread method, then
  // reads its private mActivities map of activity records. Any missing class, method or field
  // lands in the catch and yields null.
  try {
    val activityThreadClass = Class.forName("android.app.ActivityThread")
    val activityThread = activityThreadClass!!.getMethod("currentActivityThread").invoke(null)
    val activitiesField = activityThreadClass!!.getDeclaredField("mActivities")
    activitiesField.setAccessible(true)
    val activities = activitiesField.get(activityThread) as Map<*, *>
    // Returns on the first record, in the map's iteration order, whose paused flag is false; if
    // every record is paused the loop ends and the result is null.
    for (activityRecord in activities.values) {
      if (activityRecord == null) continue
      val activityRecordClass: Class<*> = activityRecord.javaClass
      val pausedField = activityRecordClass.getDeclaredField("paused")
      pausedField.setAccessible(true)
      if (!pausedField.getBoolean(activityRecord)) {
        val activityField = activityRecordClass.getDeclaredField("activity")
        activityField.setAccessible(true)
        val activity = activityField.get(activityRecord)
        // If that activity is not an AppCompatActivity, the cast throws ClassCastException, which
        // the catch turns into a null result without inspecting further records.
        return activity as AppCompatActivity
      }
    }
  } catch (e: Exception) {
    Timber.e("Failed to find activity. error: ${e.message}")
  }
  return null
}

// Reads the application context held by the SDK engine
fun Any?.getApplication(): Application? {
    // Reads the field named context on the engine class reflectively and casts it to Application;
    // any reflection or cast failure is logged and gives null.
    try {
        val tarsusEngineClass = Class.forName("com.ts.mobile.tarsus.TarsusEngine")
        val appField = tarsusEngineClass.getDeclaredField("context").apply { isAccessible = true }
        val result = appField.get(tarsusEngineClass) as Application
        // Restores the field's accessibility after the read; this step is skipped when the get or
        // the cast throws.
        appField.isAccessible = false
        return result
    } catch (e: Exception) {
        Timber.e("Failed to find application. error: ${e.message}")
    }
    return null
}

/**
 * Posts on the view's handler when the view is attached. Only a null v or a null handler falls
 * back to the no-view overload; a false return from postDelayed does not trigger the fallback.
 */
fun Runnable.delayUI(v: View?, delayMills: Long = 200) {
  v?.handler?.postDelayed(this, delayMills) ?: delayUI(delayMills)
}

/**
 * Handler() binds to the calling thread's Looper, so the caller must be on a thread that has one;
 * otherwise the constructor throws.
 */
fun Runnable.delayUI(delayMills: Long = 200) {
  Handler().postDelayed(this, delayMills)
}

/**
 * Decodes Base64 text into bytes and sets the bitmap on this view only when BitmapFactory
 * recognises them as an image. Unrecognised bytes return null and leave the view unchanged, while
 * malformed Base64 makes Base64.decode throw IllegalArgumentException.
 */
fun ImageView.base64ToBitmap(encodedImage: String): Bitmap? {
  val decodedString = Base64.decode(encodedImage, Base64.DEFAULT)
  val decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
  return decodedByte?.also {
    this.setImageBitmap(it)
  }
}

/**
 * Defaults to the activity's currently focused view; with no view nothing happens.
 */
fun Activity.showKeyboard(view: View? = currentFocus, withDelay: Boolean = false) {
  view?.let {
    val inputMethodManager: InputMethodManager = it.context
        .getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager

    // Focus is requested before showSoftInput so that the input method attaches to this view.
    val showBlock = {
      it.requestFocus();
      inputMethodManager.showSoftInput(it, 0)
    }

    if (withDelay) {
      // With withDelay the block is posted to the view's message queue and runs after 100 ms
      // instead of immediately.
      it.postDelayed({
        showBlock()
      }, 100)
    } else {
      showBlock()
    }
  }
}

/**
 * Hides the soft keyboard using the window token of v, which defaults to the fragment's root view;
 * a null view does nothing.
 */
fun Fragment.closeKeyboard(v: View? = view) {
  v?.run {
    try {
      // When the fragment has no activity, the cast of null to InputMethodManager throws; the
      // exception is caught and only logged.
      val inputMethodManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
      inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
    } catch (e: Exception) {
      Timber.e("Fragment.closeKeyboard() error: ${e.message}")
    }
  }
}

/**
 * Builds a dialog from the ts_view_dialog layout but does not show it, so the caller must call
 * show(). The cancel button is always visible and runs onClickCancel before dismissing. The second
 * button appears only when cta is non-null and runs onClickCTA before dismissing.
 */
fun Context.createCancelableDialog(title: String, message: String, cta: String? = null,
                                   onClickCTA: (Dialog) -> Unit,
                                   onClickCancel: (Dialog) -> Unit): AlertDialog {
  val dialogView = LayoutInflater.from(this).inflate(R.layout.ts_view_dialog, null, false)
  val alertDialog = AlertDialog.Builder(this).setView(dialogView).create()
  val tvTitle = dialogView.findViewById<TextView>(R.id.ts_view_tv_title)
  val tvMessage = dialogView.findViewById<TextView>(R.id.ts_view_tv_message)
  val btnCancel = dialogView.findViewById<Button>(R.id.ts_view_btn_default_cta)
  btnCancel.visibility = View.VISIBLE
  btnCancel.setOnClickListener { onClickCancel(alertDialog); alertDialog.dismiss() }
  tvTitle.text = title
  tvMessage.text = message
  cta?.let {
    val btnOk = dialogView.findViewById<TextView>(R.id.ts_view_btn_second_cta)
    btnOk.visibility = View.VISIBLE
    btnOk.text = cta
    btnOk.setOnClickListener { onClickCTA(alertDialog); alertDialog.dismiss() }
  }

  return alertDialog
}

/**
 * Uses the same layout and wiring as Context.createCancelableDialog, but shows the dialog before
 * returning it. Here onClickCancel defaults to dismissing the dialog.
 */
fun Context.showCancelableDialog(title: String, message: String, cta: String? = null,
                                 onClickCTA: (Dialog) -> Unit,
                                 onClickCancel: (Dialog) -> Unit = { it.dismiss() }): AlertDialog {
  val dialogView = LayoutInflater.from(this).inflate(R.layout.ts_view_dialog, null, false)
  val alertDialog = AlertDialog.Builder(this).setView(dialogView).create()
  val tvTitle = dialogView.findViewById<TextView>(R.id.ts_view_tv_title)
  val tvMessage = dialogView.findViewById<TextView>(R.id.ts_view_tv_message)
  val btnCancel = dialogView.findViewById<Button>(R.id.ts_view_btn_default_cta)
  btnCancel.visibility = View.VISIBLE
  btnCancel.setOnClickListener { onClickCancel(alertDialog); alertDialog.dismiss() }
  tvTitle.text = title
  tvMessage.text = message
  cta?.let {
    val btnOk = dialogView.findViewById<TextView>(R.id.ts_view_btn_second_cta)
    btnOk.visibility = View.VISIBLE
    btnOk.text = it
    btnOk.setOnClickListener { onClickCTA(alertDialog); alertDialog.dismiss() }
  }
  alertDialog.show()
  return alertDialog
}

/**
 * Styled counterpart of Context.createCancelableDialog: title, message, background and buttons
 * take their look from this bundle's "popup" style attributes through uiContext. The title and
 * message use copies of those attributes tagged "title" and "description". The dialog is returned
 * without being shown.
 */
fun StyleBundle.createCancelableDialog(context: Context, title: String, message: String, cta: String? = null,
                                       onClickCTA: (Dialog) -> Unit,
                                       onClickCancel: (Dialog) -> Unit = { it.dismiss() }): AlertDialog {

  val dialogView = LayoutInflater.from(context).inflate(R.layout.ts_view_dialog, null, false)
  val alertDialog = AlertDialog.Builder(context).setView(dialogView).create()
  val tvTitle = dialogView.findViewById<TextView>(R.id.ts_view_tv_title)
  val tvMessage = dialogView.findViewById<TextView>(R.id.ts_view_tv_message)
  tvTitle.text = title
  tvMessage.text = message

  uiContext.applyStyleToText(UIStyleAttributes(this, "popup").copyWithTags("title"), tvTitle)
  uiContext.applyStyleToText(UIStyleAttributes(this, "popup").copyWithTags("description"), tvMessage)
  // The background comes from the untagged popup style, whereas the button colours come from the
  // style tagged "button".
  val backgroundColor = uiContext.getStyle(UIStyleAttributes(this, "popup").copy(), arrayOf()).backgroundColorHex
  dialogView.setBackgroundColor(backgroundColor)
  val ctaStyle = uiContext.getStyle(UIStyleAttributes(this, "popup").copyWithTags("button"), arrayOf())
  val btnCancel = dialogView.findViewById<Button>(R.id.ts_view_btn_default_cta)
  btnCancel.visibility = View.VISIBLE
  btnCancel.setOnClickListener { onClickCancel(alertDialog); alertDialog.dismiss() }
  uiContext.applyStyleToButtons(UIStyleAttributes(this, "popup"), btnCancel)
  cta?.let {
    val btnOk = dialogView.findViewById<TextView>(R.id.ts_view_btn_second_cta)
    // The second button only takes the tint colour, while the cancel button gets the full button
    // styling through applyStyleToButtons.
    btnOk.setTextColor(ctaStyle.tintColorHex)
    btnOk.visibility = View.VISIBLE
    btnOk.text = cta
    btnOk.setOnClickListener { onClickCTA(alertDialog); alertDialog.dismiss() }
  }

  return alertDialog
}

/**
 * Variant with caller-supplied cancel text. The cancel button only dismisses and has no callback,
 * both buttons use the button style's tint as their text colour, and the dialog is returned
 * without being shown.
 */
fun StyleBundle.createCancelableDialog(context: Context, title: String, message: String, cancelCta: String, cta: String? = null,
                                       onClickCTA: (Dialog) -> Unit): AlertDialog {
  val dialogView = LayoutInflater.from(context).inflate(R.layout.ts_view_dialog, null, false)
  val alertDialog = AlertDialog.Builder(context).setView(dialogView).create()
  val tvTitle = dialogView.findViewById<TextView>(R.id.ts_view_tv_title)
  val tvMessage = dialogView.findViewById<TextView>(R.id.ts_view_tv_message)
  tvTitle.text = title
  tvMessage.text = message

  uiContext.applyStyleToText(UIStyleAttributes(this, "popup").copyWithTags("title"), tvTitle)
  uiContext.applyStyleToText(UIStyleAttributes(this, "popup").copyWithTags("description"), tvMessage)
  val backgroundColor = uiContext.getStyle(UIStyleAttributes(this, "popup").copy(), arrayOf()).backgroundColorHex
  dialogView.setBackgroundColor(backgroundColor)
  val ctaStyle = uiContext.getStyle(UIStyleAttributes(this, "popup").copyWithTags("button"), arrayOf())
  val btnCancel = dialogView.findViewById<TextView>(R.id.ts_view_btn_default_cta)
  btnCancel.text = cancelCta
  btnCancel.setTextColor(ctaStyle.tintColorHex)
  btnCancel.visibility = View.VISIBLE
  btnCancel.setOnClickListener { alertDialog.dismiss() }
  tvTitle.text = title
  tvMessage.text = message
  cta?.let {
    val btnOk = dialogView.findViewById<TextView>(R.id.ts_view_btn_second_cta)
    btnOk.text = it
    btnOk.setTextColor(ctaStyle.tintColorHex)
    btnOk.visibility = View.VISIBLE
    btnOk.setOnClickListener { onClickCTA(alertDialog); alertDialog.dismiss() }
  }

  return alertDialog
}

/**
 * Same as the cancelCta variant of StyleBundle.createCancelableDialog, except that the dialog is
 * shown before it is returned.
 */
fun StyleBundle.showCancelableDialog(context: Context, title: String, message: String, cancelCta: String, cta: String? = null,
                                     onClickCTA: (Dialog) -> Unit): AlertDialog {
  val dialogView = LayoutInflater.from(context).inflate(R.layout.ts_view_dialog, null, false)
  val alertDialog = AlertDialog.Builder(context).setView(dialogView).create()
  val tvTitle = dialogView.findViewById<TextView>(R.id.ts_view_tv_title)
  val tvMessage = dialogView.findViewById<TextView>(R.id.ts_view_tv_message)
  tvTitle.text = title
  tvMessage.text = message

  uiContext.applyStyleToText(UIStyleAttributes(this, "popup").copyWithTags("title"), tvTitle)
  uiContext.applyStyleToText(UIStyleAttributes(this, "popup").copyWithTags("description"), tvMessage)
  val backgroundColor = uiContext.getStyle(UIStyleAttributes(this, "popup").copy(), arrayOf()).backgroundColorHex
  dialogView.setBackgroundColor(backgroundColor)
  val ctaStyle = uiContext.getStyle(UIStyleAttributes(this, "popup").copyWithTags("button"), arrayOf())
  val btnCancel = dialogView.findViewById<TextView>(R.id.ts_view_btn_default_cta)
  btnCancel.text = cancelCta
  btnCancel.setTextColor(ctaStyle.tintColorHex)
  btnCancel.visibility = View.VISIBLE
  btnCancel.setOnClickListener {
    alertDialog.dismiss()
  }
  tvTitle.text = title
  tvMessage.text = message
  cta?.let {
    val btnOk = dialogView.findViewById<TextView>(R.id.ts_view_btn_second_cta)
    btnOk.text = it
    btnOk.setTextColor(ctaStyle.tintColorHex)
    btnOk.visibility = View.VISIBLE
    btnOk.setOnClickListener { onClickCTA(alertDialog); alertDialog.dismiss() }
  }
  alertDialog.show()
  return alertDialog
}

/**
 * Shows a popup-styled dialog whose cancel button runs onClickCancel and then dismisses. Unlike
 * the StyleBundle create variant with the same parameters, onClickCancel has no default here.
 */
fun StyleBundle.showCancelableDialog(context: Context, title: String, message: String, cta: String? = null,
                                     onClickCTA: (Dialog) -> Unit,
                                     onClickCancel: (Dialog) -> Unit): AlertDialog {
  val dialogView = LayoutInflater.from(context).inflate(R.layout.ts_view_dialog, null, false)
  val alertDialog = AlertDialog.Builder(context).setView(dialogView).create()
  val tvTitle = dialogView.findViewById<TextView>(R.id.ts_view_tv_title)
  val tvMessage = dialogView.findViewById<TextView>(R.id.ts_view_tv_message)
  tvTitle.text = title
  tvMessage.text = message

  uiContext.applyStyleToText(UIStyleAttributes(this, "popup").copyWithTags("title"), tvTitle)
  uiContext.applyStyleToText(UIStyleAttributes(this, "popup").copyWithTags("description"), tvMessage)
  val backgroundColor = uiContext.getStyle(UIStyleAttributes(this, "popup").copy(), arrayOf()).backgroundColorHex
  dialogView.setBackgroundColor(backgroundColor)
  val ctaStyle = uiContext.getStyle(UIStyleAttributes(this, "popup").copyWithTags("button"), arrayOf())
  val btnCancel = dialogView.findViewById<Button>(R.id.ts_view_btn_default_cta)
  btnCancel.visibility = View.VISIBLE
  btnCancel.setOnClickListener { onClickCancel(alertDialog);alertDialog.dismiss() }
  uiContext.applyStyleToButtons(UIStyleAttributes(this, "popup"), btnCancel)
  cta?.let {
    val btnOk = dialogView.findViewById<TextView>(R.id.ts_view_btn_second_cta)
    btnOk.setTextColor(ctaStyle.tintColorHex)
    btnOk.visibility = View.VISIBLE
    btnOk.text = cta
    btnOk.setOnClickListener { onClickCTA(alertDialog); alertDialog.dismiss() }
  }
  alertDialog.show()
  return alertDialog
}

/**
 * Formats only the date, in the default locale's long style; the time of day is left out.
 */
fun Calendar.calendarName(): String {
  return DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault()).format(this.time)
}

fun Calendar.calendarNameWithTime(): String {
  // Uses the default locale and prints a 12-hour hour with the AM/PM marker, e.g. "02:05 PM".
  val hourFormat = SimpleDateFormat("hh:mm a")
  val hour = hourFormat.format(this.time)
  // Joins the long-style date and the 12-hour time with a single space.
  return "${calendarName()} ${hour}"
}

/**
 * Formats only the date, in the default locale's short numeric style.
 */
fun Calendar.shortCalendarName(): String {
  return DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(this.time)
}

/// Extension on a time interval, to convert it to a formatted string.
fun Int.secondsToTime(): String {
  // Integer division splits total seconds into minutes and leftover seconds, e.g. 125 gives 2 and
  // 5, printed as "2:05". Minutes are never carried into hours, so 3725 gives "62:05".
  val m = this / 60
  val s = this % 60
  return "%d:%02d".format(m, s)
}

/**
 * Runs block only when the receiver and p2 are both non-null, passing them as non-null values;
 * otherwise it returns null. Because block may also return null, a null result does not tell which
 * case happened.
 */
fun <T1, T2, R> T1?.lett(p2: T2?, block: (T1, T2) -> R?): R? =
    this?.let { p1 -> p2?.let { p2 -> block(p1, p2) } }

/**
 * Three-value form: the values are checked in order, and the first null short-circuits to null
 * without calling block.
 */
fun <T1, T2, T3, R> T1?.lett(p2: T2?, p3: T3?, block: (T1, T2, T3) -> R?): R? =
    this?.let { p1 -> p2?.let { p2 -> p3?.let { p3 -> block(p1, p2, p3) } } }

fun <T1, T2, T3, T4, R> T1?.lett(p2: T2?, p3: T3?, p4: T4?, block: (T1, T2, T3, T4) -> R?): R? =
    this?.let { p1 -> p2?.let { p2 -> p3?.let { p3 -> p4?.let { p4 -> block(p1, p2, p3, p4) } } } }

/**
 * Puts the receiver followed by vals into one list and passes it to block. A null receiver or any
 * null element gives null and block is not called, e.g. "a" with ["b", "c"] passes [a, b, c],
 * while ["b", null] gives null.
 */
fun <R> String?.lett(vals: Array<String?>, block: (List<String>) -> R): R? {
  val list = mutableListOf<String>()
  this?.let {
    list.add(it)
    vals.forEach { v ->
      if (v == null) return@let null
      list.add(v)
    }
    return block(list)
  }
  return null
}

/**
 * Passes every element of ps to block as a non-null list; the first null element returns null from
 * the whole function before block runs. With no arguments, block receives an empty list.
 */
fun <T, R> Any?.letVararg(vararg ps: T?, block: (List<T>) -> R): R? {
  val list = mutableListOf<T>()
  ps.forEach { p ->
    p?.let { list.add(it) } ?: return@letVararg null
  }
  return block(list)
}

/**
 * Request code shared by requestPermission and requestPermissionResult; the result handler ignores
 * callbacks that carry any other code.
 */
private const val ARG_PERMISSION_REQUEST_CODE = 532

/**
 * Returns true only when the permission is already granted. Otherwise it starts the system request
 * and returns false, and the outcome arrives later in the fragment's permission callback, which
 * should pass it to requestPermissionResult.
 */
fun Fragment.requestPermission(permission: String): Boolean {
  if (ContextCompat.checkSelfPermission(requireActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
    requestPermissions(arrayOf(permission), ARG_PERMISSION_REQUEST_CODE)
    Timber.i("showCodeFormatView() Requesting camera permission")
  } else {
    return true
  }
  return false
}

/**
 * Resolves the string resource with formatString and delegates to the String overload.
 */
fun TSFragment<out BaseViewModel>.requestPermissionResult(requestCode: Int, grantResults: IntArray, @StringRes failureIntroRes: Int): Boolean {
  return requestPermissionResult(requestCode, grantResults, formatString(failureIntroRes))
}

fun TSFragment<out BaseViewModel>.requestPermissionResult(requestCode: Int, grantResults: IntArray, failureIntro: String): Boolean {
  // Returns true only for this helper's request code with a granted first result; every other case
  // returns false.
  if (requestCode == ARG_PERMISSION_REQUEST_CODE) {
    Timber.i("onRequestPermissionsResult() request for camera returned. result: %s", grantResults.toString())
    grantResults.let {
      // Only the first result is read, since requestPermission asks for one permission. An empty
      // array means the request was interrupted, and it is treated as a denial.
      if (it.isNotEmpty() && it[0] == PackageManager.PERMISSION_GRANTED) {
        return true
      } else {
        // On denial, a long snackbar is shown on the fragment's root view; view!! throws if the
        // fragment has no view.
        Snackbar.make((this as Fragment).view!!, R.string.ts_authenticator_otp_error_qr_permission, Snackbar.LENGTH_LONG)
            .addCallback(object : Snackbar.Callback() {
              override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                // Tapping Cancel calls provideCancel and then dismisses with DISMISS_EVENT_ACTION,
                // which this check skips. As a result provideCancel runs once, whether the user
                // taps Cancel or the snackbar times out or is swiped away.
                if (event != DISMISS_EVENT_ACTION) {
                  viewModel.provideCancel()
                }
              }
            })
            .setAction(R.string.ts_gen_cancel) {
              viewModel.provideCancel()
            }.show()
      }
    }
  }
  return false
}

/**
 * Reverse-geocodes to at most one address in the default locale. An empty result makes
 * addresses[0] throw, and that or any geocoder failure is logged and returns null.
 */
fun Context.getAddress(latitude: Double, longitude: Double): String? {
  return try {
    val addresses = Geocoder(this, Locale.getDefault()).getFromLocation(latitude, longitude, 1)
    return addresses[0].let {

      // Builds the house number and street on the first line and the locality on the second,
      // dropping null parts, e.g. "10", "Main St" and "Springfield" give "10 Main
      // St\nSpringfield". With both street parts null, the first line is empty and the result is
      // "\nSpringfield".
      return listOfNotNull(listOfNotNull(it.subThoroughfare, it.thoroughfare).joinToString(" "), it.locality).joinToString("\n")
    }
  } catch (e: Exception) {
    Timber.e(e, "could not get location.")
    null
  }
}

/**
 * Renders the address text over the map-marker drawable with the Maps utility IconGenerator and
 * returns the resulting bitmap.
 */
fun Context.getMapIcon(address: String): Bitmap? {
  val iconFactory = IconGenerator(this)
  iconFactory.setBackground(getDrawableCompat(R.drawable.ts_drawable_map_marker))
  return iconFactory.makeIcon(address)
}

/**
 * getIdentifier returns 0, not null, when no drawable has that name, so callers must test for 0;
 * null appears only when the lookup throws.
 */
fun Context.getIconFromResource(imageName: String?): Int? {
  return try {
    resources.getIdentifier(imageName, "drawable", packageName)
  } catch (e: Exception) {
    e.printStackTrace()
    null
  }
}

/**
 * Downloads and decodes an image synchronously on the calling thread. A null or malformed src, a
 * network error or a body that is not an image each yield null. The stream is closed by use, and
 * the connection is disconnected in finally on every path.
 */
fun getBitmapFromURL(src: String?): Bitmap? {
  return try {
    val url = URL(src)
    val connection = url.openConnection() as HttpURLConnection
    try {
      connection.doInput = true
      connection.connect()
      val input = connection.inputStream
      input.use { BitmapFactory.decodeStream(it) }
    } finally {
      connection.disconnect()
    }
  } catch (e: Exception) { // Catch the download exception
    e.printStackTrace()
    null
  }
}

/**
 * Prefers the SIM's country code and then the network's, accepting each only when it has exactly
 * two characters; otherwise it returns null.
 */
fun getDeviceCountryCode(context: Context): String? {
  val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
  if (tm.simCountryIso != null && tm.simCountryIso.length == 2) return tm.simCountryIso
  if (tm.networkCountryIso != null && tm.networkCountryIso.length == 2) return tm.networkCountryIso
  return null
}
