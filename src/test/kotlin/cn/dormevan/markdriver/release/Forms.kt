package cn.dormevan.markdriver.release

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.Screens
import cn.dormevan.markdriver.view.LocationDialog
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

/** Driving the release and payment screens' dialogs as a user does: address list, pickers, pay rows, pay password. */
object Forms {

    fun <T : View> Activity.v(id: Int): T = findViewById(id)

    /** Taps [field], waits for the saved addresses and picks the row whose address holds [address]. */
    fun pickAddress(a: Activity, field: Int, address: String) {
        a.findViewById<View>(field).performClick()
        row(ShadowDialog.getLatestDialog() as LocationDialog, R.id.listRV) {
            it.findViewById<TextView>(R.id.fromAddressTv).text.contains(address)
        }.performClick()
    }

    /** The row of the [list] in [dialog] that [match]es, once the rows are laid out. */
    fun row(dialog: Dialog, list: Int, match: (View) -> Boolean): View {
        val rows = dialog.findViewById<RecyclerView>(list)
        var found: View? = null
        Screens.waitUntil("a matching row") {
            found = (0 until rows.childCount).map { rows.getChildAt(it) }.firstOrNull(match)
            found != null
        }
        return found!!
    }

    /** Taps [field] and picks item [index] of the list picker it opens (after the picker's own fetch, if any). */
    fun pick(a: Activity, field: Int, index: Int) {
        val before = ShadowAlertDialog.getLatestAlertDialog()
        a.findViewById<View>(field).performClick()
        Screens.waitUntil("the picker") { ShadowAlertDialog.getLatestAlertDialog().let { it != null && it !== before && it.isShowing } }
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index)
    }

    /** A time [days] ahead at 10:00 on a day the month's wheel always holds. */
    fun later(days: Int): Calendar = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_MONTH, days)
        while (get(Calendar.DAY_OF_MONTH) > 28) add(Calendar.DAY_OF_MONTH, 1)
        set(Calendar.HOUR_OF_DAY, 10); set(Calendar.MINUTE, 0)
    }

    /** Taps the time field, turns the date/time wheels to [at] (unchanged when null) and confirms. */
    fun pickTime(a: Activity, at: Calendar?) {
        val before = ShadowAlertDialog.getLatestAlertDialog()
        a.findViewById<View>(R.id.timeTv).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        check(dialog !== before && dialog.isShowing)
        if (at != null) {
            val wheels = ArrayList<NumberPicker>()
            fun walk(v: View) { if (v is NumberPicker) wheels.add(v) else if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i)) }
            walk(dialog.window!!.decorView)
            listOf(Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE).forEachIndexed { i, f ->
                wheels[i].value = at.get(f) + if (f == Calendar.MONTH) 1 else 0
            }
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Picks row [name] of the payment-mode dialog on screen. */
    fun payWith(name: String) {
        row(ShadowDialog.getLatestDialog(), R.id.payRV) { it.findViewById<TextView>(R.id.payBt).text == name }.performClick()
    }

    /** Types [pwd] into the pay-password dialog on screen; returns the amount it shows. */
    fun typePassword(pwd: String): String {
        val dialog = ShadowDialog.getLatestDialog()
        val shown = dialog.findViewById<TextView>(R.id.valueTv).text.toString()
        dialog.findViewById<EditText>(R.id.pwdEt).setText(pwd)
        return shown
    }
}
