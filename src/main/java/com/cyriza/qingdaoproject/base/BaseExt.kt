/*
 * Gathers Kotlin extensions used by the screens: toasts, a two-button remind dialog, view
 * inflation, state-based text colors and backgrounds, Glide image loading, relative time labels, a
 * full-screen image viewer launch, EditText input filters and a version comparison. exitApp and
 * closeApp share the top-level first_exit_time, so a warning press in one and a second press in
 * the other within the window count as a pair. Each receiver-first function near the top forwards
 * to one extension below, so behavior changes belong in the extension. The filter helpers each
 * assign an EditText's whole filter array, so combining them keeps only the filters of the last
 * one called.
 */
package com.cyriza.qingdaoproject.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import cn.quavobex.alib.util.CacheUtil
import cn.dormevan.markdriver.R
import cn.dormevan.markdriver.base.BaseDialog
import cn.dormevan.markdriver.bigimg.ImgsObject
import cn.dormevan.markdriver.bigimg.ViewPagerImageActivity

import com.bumptech.glide.Glide
import com.google.gson.Gson

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.regex.Pattern

/**
 * Millisecond timestamp of the last warning press, read and written by both exitApp and closeApp;
 * starting at 0 means the first press is always more than 2000 ms after it and only warns.
 */
var first_exit_time : Long = 0

fun Any.gson(): Gson = Json.gson

/**
 * Parses p as a double and prints it with two fixed decimals and at least one integer digit, so
 * "3" gives "3.00" and ".5" gives "0.50"; any parse failure, such as an empty string or "abc",
 * gives "0.00".
 */
fun Any.formatPrice(p: String): String{
    return try {
        val df = DecimalFormat("#0.00")
        df.format(p.toDouble())
    }catch (e : Exception){
        "0.00"
    }
}

/*
 * Receiver-first forms, for callers that write toast(ctx, msg), formatPrice(owner, p) and so on;
 * each hands on to the extension of the same name.
 */
@JvmName("toastIn") fun toast(context: Context, message: CharSequence) = context.toast(message)
@JvmName("toastIn") fun toast(fragment: Fragment, message: CharSequence) = fragment.toast(message)
/**
 * The extension needs a non-null receiver, so a null owner falls back to p itself; formatPrice
 * never reads its receiver, so the result is the same either way.
 */
@JvmName("formatPriceOf") fun formatPrice(owner: Any?, p: String) = (owner ?: p).formatPrice(p)
@JvmName("timeAgoOf") fun timeAgo(fragment: Fragment, date: String) = fragment.timeAgo(date)
@JvmName("startBigImageOf") fun startBigImage(activity: AppCompatActivity, list: ArrayList<String>, pos: Int) = activity.startBigImage(list, pos)
@JvmName("inflateViewOf") fun inflateView(activity: AppCompatActivity, parent: ViewGroup?, layoutID: Int) = activity.inflateView(parent, layoutID)
@JvmName("showRemindDialogOf") fun showRemindDialog(fragment: Fragment, title: String, content: String, cancelClick: BaseDialog.CustomListener?, confirmClick: BaseDialog.CustomListener?) =
        fragment.showRemindDialog(title, content, cancelClick, confirmClick)
@JvmName("filterCHNTextOf") fun filterCHNText(editText: EditText, max: Int) = editText.filterCHNText(max)

fun Context.toast(message: CharSequence): Toast = Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

/**
 * Uses the hosting activity as context, which is null while the fragment is detached.
 */
fun Fragment.toast(message: CharSequence): Toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT).apply { show() }

fun AppCompatActivity.toast(message: CharSequence): Toast = Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

/**
 * Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0 when no
 * such resource exists, and then the height stays 0 rather than throwing.
 */
val AppCompatActivity.statusBarHeight: Int get() {
    var result = 0
    //获取status_bar_height资源的ID
    val resourceId = this.resources.getIdentifier("status_bar_height", "dimen", "android")
    if (resourceId > 0) {
        //根据资源ID获取响应的尺寸值
        result = this.resources.getDimensionPixelSize(resourceId)
    }
    return result
}

/**
 * Shorthand for the overload below with the default dialog_remind layout.
 */
fun Fragment.showRemindDialog(title : String, content : String, cancelClick : BaseDialog.CustomListener?, confirmClick : BaseDialog.CustomListener?){
    return showRemindDialog(R.layout.dialog_remind, title, content, cancelClick, confirmClick)
}

/**
 * Builds a BaseDialog on the fragment's activity, which must be attached since activity!! throws
 * otherwise, sets the layout, shows it, then fills the title and remindTv and wires cancelTv and
 * confirmTv. Each button dismisses before calling its listener, so a null listener still closes
 * the dialog; a layout lacking any of these ids just skips that step because each lookup is
 * null-safe.
 */
fun Fragment.showRemindDialog(layoutId : Int, title : String, content : String, cancelClick : BaseDialog.CustomListener?, confirmClick : BaseDialog.CustomListener?){
    BaseDialog(activity!!).apply dialog@{
        setContentView(layoutId)
        show()
        setTitleText(title)
        this.dialogView?.containerView?.findViewById<TextView>(R.id.remindTv)?.apply { text = content }
        // apply here runs on a nullable TextView, hence the this?. inside; the effect matches the
        // ?.apply used for remindTv.
        this.dialogView?.containerView?.findViewById<TextView>(R.id.cancelTv).apply {
            this?.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v : View) {
                    this@dialog.dismiss()
                    cancelClick?.click()
                }
            })
        }
        this.dialogView?.containerView?.findViewById<TextView>(R.id.confirmTv).apply {
            this?.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v : View) {
                    this@dialog.dismiss()
                    confirmClick?.click()
                }
            })
        }
    }
}

/**
 * The fragment's view; support Fragment 28 has no requireView, which the screens call.
 */
fun Fragment.requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

/**
 * attachToRoot is false: parent only supplies layout params, and the caller must add the returned
 * view itself. This form inflates with the hosting activity as context.
 */
fun Fragment.inflateView(parent: ViewGroup?, layoutID : Int):View =
        LayoutInflater.from(activity).inflate(layoutID, parent, false)

fun AppCompatActivity.inflateView(parent: ViewGroup?, layoutID : Int):View =
        LayoutInflater.from(this).inflate(layoutID, parent, false)


fun TextView.selector(normal : Int, pressed : Int){
    // ColorStateList uses the first state set that matches, so order matters here. Color.WHITE is opaque
    // white, used for selected-but-empty, focused and window-focused. normal and pressed are color
    // ints, not resource ids.
    val colors = intArrayOf(pressed, Color.WHITE, normal, Color.WHITE, Color.WHITE, normal)
    // Trace: enabled and selected picks pressed; enabled alone picks normal; a disabled view shows
    // white if focused or in a focused window, and reaches the empty set, normal, only otherwise.
    val states = arrayOf(intArrayOf(android.R.attr.state_selected, android.R.attr.state_enabled), intArrayOf(android.R.attr.state_selected, android.R.attr.state_empty), intArrayOf(android.R.attr.state_enabled), intArrayOf(android.R.attr.state_focused), intArrayOf(android.R.attr.state_window_focused), intArrayOf())
    this.setTextColor(ColorStateList(states, colors))
}

fun TextView.setselector(normal : Int, pressed : Int){
    // Selected or checked views get pressed and everything else normal; a view that is checked but
    // not selected still matches the second set and shows pressed.
    val colors = intArrayOf(pressed, pressed, normal, normal, normal)
    val states = arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf(android.R.attr.state_checked), intArrayOf(-android.R.attr.state_selected), intArrayOf(-android.R.attr.state_checked), intArrayOf())
    this.setTextColor(ColorStateList(states, colors))
}

/**
 * Arguments are drawable resource ids, with -1 meaning none for that state. The sets are tried in
 * order: selected and enabled shows pressed, enabled and focused shows focused, enabled alone
 * shows normal, a disabled focused view shows focused, a disabled view in a focused window shows
 * unable, and the empty set falls back to normal.
 */
fun ImageView.selector(idNormal : Int = -1, idPressed : Int = -1, idFocused : Int = -1, idUnable : Int = -1){
    val bg = StateListDrawable()
    val normal = if(idNormal == -1) null else ContextCompat.getDrawable(this.context, idNormal)
    val pressed = if(idPressed == -1) null else ContextCompat.getDrawable(this.context, idPressed)
    val focused = if(idFocused == -1) null else ContextCompat.getDrawable(this.context, idFocused)
    val unable = if(idUnable == -1) null else ContextCompat.getDrawable(this.context, idUnable)
    bg.addState(intArrayOf(android.R.attr.state_selected, android.R.attr.state_enabled), pressed)
    bg.addState(intArrayOf(android.R.attr.state_enabled, android.R.attr.state_focused), focused)
    bg.addState(intArrayOf(android.R.attr.state_enabled), normal)
    bg.addState(intArrayOf(android.R.attr.state_focused), focused)
    bg.addState(intArrayOf(android.R.attr.state_window_focused), unable)
    bg.addState(intArrayOf(), normal)
    this.setImageDrawable(bg)
}

/**
 * Same state order as ImageView.selector, but the arguments are color ints wrapped in
 * ColorDrawable, not resource ids. Because opaque white as a color int equals -1, passing
 * Color.WHITE leaves that state null, the same as omitting it.
 */
fun View.setSelectBG(idNormal : Int = -1, idPressed : Int = -1 , idFocused : Int = -1, idUnable : Int = -1){
    val bg = StateListDrawable()
    val normal = if(idNormal == -1) null else ColorDrawable(idNormal)
    val pressed = if(idPressed == -1) null else ColorDrawable(idPressed)
    val focused = if(idFocused == -1) null else ColorDrawable(idFocused)
    val unable = if(idUnable == -1) null else ColorDrawable(idUnable)
    bg.addState(intArrayOf(android.R.attr.state_selected, android.R.attr.state_enabled), pressed)
    bg.addState(intArrayOf(android.R.attr.state_enabled, android.R.attr.state_focused), focused)
    bg.addState(intArrayOf(android.R.attr.state_enabled), normal)
    bg.addState(intArrayOf(android.R.attr.state_focused), focused)
    bg.addState(intArrayOf(android.R.attr.state_window_focused), unable)
    bg.addState(intArrayOf(), normal)
    this.background = bg
}

/**
 * Builds the same table as ImageView.selector from drawable resource ids and returns it
 * unattached, so the caller decides where it's set.
 */
fun AppCompatActivity.createStateListDrawable(idNormal : Int = -1, idPressed : Int = -1, idFocused : Int = -1, idUnable : Int = -1) : StateListDrawable{
    val bg = StateListDrawable()
    val normal = if(idNormal == -1) null else ContextCompat.getDrawable(this, idNormal)
    val pressed = if(idPressed == -1) null else ContextCompat.getDrawable(this, idPressed)
    val focused = if(idFocused == -1) null else ContextCompat.getDrawable(this, idFocused)
    val unable = if(idUnable == -1) null else ContextCompat.getDrawable(this, idUnable)
    bg.addState(intArrayOf(android.R.attr.state_selected, android.R.attr.state_enabled), pressed)
    bg.addState(intArrayOf(android.R.attr.state_enabled, android.R.attr.state_focused), focused)
    bg.addState(intArrayOf(android.R.attr.state_enabled), normal)
    bg.addState(intArrayOf(android.R.attr.state_focused), focused)
    bg.addState(intArrayOf(android.R.attr.state_window_focused), unable)
    bg.addState(intArrayOf(), normal)
    return bg
}

/**
 * Glide fetches url asynchronously and sets the result on this view; urlAbs below does exactly the
 * same.
 */
fun ImageView.url(url:String){
    Glide.with(this.context).load(url).into(this)
}
fun ImageView.urlAbs(url:String){
    Glide.with(this.context).load(url).into(this)
}

/**
 * Two presses within 2000 ms exit: a press more than 2000 ms after the last warning toasts and
 * records its time, and the next press inside the window clears CacheUtil.context, finishes this
 * activity and ends the process. For example, presses at 10000 and 11500 ms exit, while 10000 and
 * 12500 ms both just warn.
 */
fun Activity.exitApp(){
    val curr_time =  System.currentTimeMillis()
    if ((curr_time - first_exit_time) > 2000) {
        Toast.makeText(this, "再按一次退出程序...", Toast.LENGTH_SHORT).show()
        first_exit_time = curr_time
    }
    else {
        CacheUtil.context = null
        this.finish()
        System.exit(0)
    }
}

/**
 * Same two-press timing and shared timestamp as exitApp, but it ends the process without clearing
 * CacheUtil.context or finishing the activity first.
 */
fun Activity.closeApp(){
    val curr_time =  System.currentTimeMillis()
    if ((curr_time - first_exit_time) > 2000) {
        Toast.makeText(this, "再按一次退出程序...", Toast.LENGTH_SHORT).show()
        first_exit_time = curr_time
    }
    else { System.exit(0) }
}


/**
 * date must match yyyy-MM-dd HH:mm:ss or parse throws; it's read in the device's default time
 * zone. A time in the future gives an empty string.
 */
fun Fragment.timeAgo(date : String): String {
    var mTime = ""
    var cTime = Date().time
    var old = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).time
    var claTime = cTime - old
    if(claTime < 0){
        mTime = ""
    }else{
        // The divisors up to a week fit in Int, but 30 days in milliseconds is about 2.6 billion,
        // past Int's maximum, which is why month is divided by a Long.
        var min = claTime/(1000 * 60).toLong()
        var h = claTime/(1000 * 60 * 60).toLong()
        var d = claTime/(1000 * 60 * 60 * 24).toLong()
        var week = claTime/(1000 * 60 * 60 * 24 * 7).toLong()
        // The month (30 days), week, day, hour and minute tiers are tested from largest to
        // smallest, so the first unit in range wins. For example, 90 minutes gives min=90 and h=1,
        // so the result is "1小时前".
        var month = claTime/(1000L * 60 * 60 * 24 * 30)
        mTime = when(month){
            in 1..3 -> mTime + "${month}月前"
            else-> when(week){
                in 1..3 -> mTime + "${week}周前"
                else-> when(d){
                    in 1..6 -> mTime + "${d}天前"
                    else-> when(h){
                        in 1..23 -> mTime + "${h}小时前"
                        else-> when(min){
                            in 1..59-> mTime + "${min}分钟前"
                            else-> when(claTime){
                                in 0..(1000 * 60)-> mTime + "刚刚"
                                else-> mTime + date.substring(0, 10)
                            }
                        }
                    }
                }
            }
        }
    }
    return mTime
}

/**
 * Same algorithm as the Fragment form. Further traces: 10 days gives d=10 and week=1, so "1周前"; 45
 * seconds leaves min at 0 and lands in the last tier as "刚刚"; 100 days gives month=3, "3月前"; from
 * 120 days on month=4 fails every tier and the first ten characters of date, its yyyy-MM-dd part,
 * are returned.
 */
fun Activity.timeAgo(date : String): String {
    var mTime = ""
    var cTime = Date().time
    var old = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).time
    var claTime = cTime - old
    if(claTime < 0){
        mTime = ""
    }else{
        var min = claTime/(1000 * 60).toLong()
        var h = claTime/(1000 * 60 * 60).toLong()
        var d = claTime/(1000 * 60 * 60 * 24).toLong()
        var week = claTime/(1000 * 60 * 60 * 24 * 7).toLong()
        var month = claTime/(1000L * 60 * 60 * 24 * 30)
        mTime = when(month){
            in 1..3 -> mTime + "${month}月前"
            else-> when(week){
                in 1..3 -> mTime + "${week}周前"
                else-> when(d){
                    in 1..6 -> mTime + "${d}天前"
                    else-> when(h){
                        in 1..23 -> mTime + "${h}小时前"
                        else-> when(min){
                            in 1..59-> mTime + "${min}分钟前"
                            else-> when(claTime){
                                in 0..(1000 * 60)-> mTime + "刚刚"
                                else-> mTime + date.substring(0, 10)
                            }
                        }
                    }
                }
            }
        }
    }
    return mTime
}


/**
 * Nothing happens for an empty list. Each url becomes an ImgsObject carrying its index, an empty
 * name, the list size and the url; pos is stored in the viewer's static currentIndex plus one
 * before the intent is built, so pos 0 stores 1.
 */
fun AppCompatActivity.startBigImage(list: ArrayList<String>, pos : Int){
    if(list.isNotEmpty()){
        val imgsList = ArrayList<ImgsObject>()
        list.forEachIndexed({index , url->
            imgsList.add(ImgsObject().apply {
                this.index = index
                this.name = ""
                this.totalSize = list.size
                this.uri = url
            })
        })
        ViewPagerImageActivity.currentIndex = pos +1
        this.startActivity(ViewPagerImageActivity.createIntent(this, imgsList))
    }
}

/**
 * Any change that leaves a character other than ASCII letters, digits, underscore or U+4E00 to
 * U+9FA5 anywhere in the text is undone: the watcher restores the text saved before the change and
 * moves the cursor to the end. Typing "!" after "ab" restores "ab". The setText call fires the
 * watcher again with the restored text.
 */
fun EditText.filterCHNText(max : Int){
    this.addTextChangedListener(object :TextWatcher{
        var before = ""

        override fun afterTextChanged(s: Editable?) {}

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            before = s.toString()
        }

        override fun onTextChanged(s: CharSequence?, start: Int, lengthBefore: Int, count: Int) {
            val p = Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5_]")
            val m = p.matcher(s)
            if (m.find()) {
                this@filterCHNText.setText(before)
                this@filterCHNText.setSelection(this@filterCHNText.text.length)
            }
        }

    })
    // Assigning filters replaces any existing InputFilters with the length limit alone; the
    // watcher added above is unaffected.
    this.filters = arrayOf(InputFilter.LengthFilter(max))
}

/**
 * The filter sees only the inserted text: if it holds any character in the listed ranges, the
 * whole insertion is dropped, so pasting a word together with one matching symbol inserts nothing.
 * Deletions pass because their source is empty. The length limit sits first in the array.
 */
fun EditText.filterEmojiText(max : Int){
    val filter = InputFilter { source, start, end, dest, dstart, dend ->

        val p = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]", Pattern.UNICODE_CASE or Pattern.CASE_INSENSITIVE)
        val m = p.matcher(source)
        if (m.find()) {
            ""
        } else {
            source ?: ""
        }
    }

    this.filters = arrayOf(InputFilter.LengthFilter(max), filter)
}

/**
 * Accepts only insertions made entirely of uppercase A to Z and digits; anything else, lowercase
 * included, is dropped whole with a toast. Replacing the filter array also removes any length
 * limit set before.
 */
fun EditText.filterCNText(){
    val filter = InputFilter { source, start, end, dest, dstart, dend ->
        val p = Pattern.compile("[^A-Z0-9]")
        val m = p.matcher(source)
        if (m.find()) {
            Toast.makeText(this@filterCNText.context, "只能输入数字,大写字母!", Toast.LENGTH_SHORT).show()
            ""
        } else {
            source ?: ""
        }
    }
    this.filters = arrayOf(filter)
}

fun Context.startAct(dst: Class<Activity>){
    startActivity(Intent(this, dst))
}

/**
 * Asks the package manager for this app's own package with no extra flags; a NameNotFoundException
 * is printed and null is returned.
 */
fun Context.getPackageInfo() : PackageInfo? {
    var info : PackageInfo? = null
    try{
        info = this.packageManager.getPackageInfo(this.packageName, 0)
    }catch (e : PackageManager.NameNotFoundException){
        e.printStackTrace()
    }
    return info
}

/**
 * True when [server] is a newer version than [installed], their dot-separated parts compared as
 * numbers: "1.10.0" is newer than "1.9.0", and "1.0" equals "1.0.0".
 */
fun isNewerVersion(installed: String, server: String): Boolean {
    // Parts that aren't plain integers count as 0, so "2.x" reads as 2.0.
    val a = installed.split(".").map { it.toIntOrNull() ?: 0 }
    val b = server.split(".").map { it.toIntOrNull() ?: 0 }
    // Missing trailing parts count as 0; the first differing part decides, and equal versions
    // return false. Trace: "1.9.3" against "1.10" compares 9 with 10 at index 1 and returns true.
    for (i in 0 until maxOf(a.size, b.size)) {
        val partA = a.getOrElse(i) { 0 }
        val partB = b.getOrElse(i) { 0 }
        if (partA != partB) return partA < partB
    }
    return false
}
