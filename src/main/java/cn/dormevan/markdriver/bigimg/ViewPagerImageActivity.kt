/*
 * Reads a list of ImgsObject from the start intent and shows each uri in a plain ImageView page
 * loaded by Glide. A 1-based "n/total" label follows the selected page. The opening page comes
 * from the static currentIndex rather than the intent, and it is clamped into range. An empty or
 * missing list leaves the pager with no pages and the label unset.
 */
package cn.dormevan.markdriver.bigimg

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.dormevan.markdriver.R
import com.bumptech.glide.Glide

/**
 * Full-screen pictures, one per page, with an "n/total" label; a tap on a picture closes it.
 */
class ViewPagerImageActivity : AppCompatActivity() {

    companion object {
        /** 1-based page to open at; set it before starting. */
        var currentIndex = 1

        private const val ARG_IMGS = "arg_imgs"

        fun createIntent(context: Context, imgs: ArrayList<ImgsObject>): Intent =
                Intent(context, ViewPagerImageActivity::class.java).putExtra(ARG_IMGS, imgs)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_pager_image)
        // A missing extra, or one of another type, gives an empty list instead of a crash.
        @Suppress("UNCHECKED_CAST")
        val imgs = intent.getSerializableExtra(ARG_IMGS) as? ArrayList<ImgsObject> ?: ArrayList()
        val indexTv = findViewById<TextView>(R.id.indexTv)
        val pager = findViewById<ViewPager>(R.id.imgVp)
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = imgs.size

            // Each page's key object is its ImageView, so identity is the whole test.
            override fun isViewFromObject(view: View, obj: Any) = view === obj

            override fun instantiateItem(container: ViewGroup, position: Int): Any =
                    ImageView(this@ViewPagerImageActivity).also {
                        it.setOnClickListener { finish() }
                        Glide.with(this@ViewPagerImageActivity).load(imgs[position].uri).into(it)
                        // The pager only keeps the returned object, so the view has to be added to
                        // the container here.
                        container.addView(it)
                    }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                indexTv.text = "${position + 1}/${imgs.size}"
            }
        })
        if (imgs.isNotEmpty()) {
            // The 1-based index is clamped to the list. With 3 pictures, currentIndex 5 gives 4,
            // clamped to 2, and the label reads "3/3". currentIndex 0 gives -1, clamped to 0.
            pager.currentItem = (currentIndex - 1).coerceIn(0, imgs.size - 1)
            indexTv.text = "${pager.currentItem + 1}/${imgs.size}"
        }
    }
}
