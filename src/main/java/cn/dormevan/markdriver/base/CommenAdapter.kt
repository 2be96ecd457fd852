package cn.dormevan.markdriver.base

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

/**
 * The blocks run with the adapter as receiver, so they can read list or call
 * notifyDataSetChanged() directly. An object typed (CommenAdapter<T>, ViewHolder?, Int) -> Unit
 * also fits binder.
 */
class CommenAdapter<T>(
        var list:List<T>,
        private val getViewType:(CommenAdapter<T>.(Int) -> Int)? = null,
        private val getCount:(CommenAdapter<T>.() -> Int)? = null,
        private val createView:CommenAdapter<T>.(ViewGroup, Int) -> View,
        private val binder:CommenAdapter<T>.(ViewHolder, Int) -> Unit
): RecyclerView.Adapter<ViewHolder>() {
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        binder(this, holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
       // Without getViewType, createView gets -1 instead of the view type.
       return if (getViewType ==null)
            ViewHolder(
                    createView(this, parent,RecyclerView.INVALID_TYPE)
            )
        else
            ViewHolder(
                    createView(this, parent,viewType)
            )
    }

    override fun getItemCount(): Int {
        // When set, this replaces list.size, so binder may get positions outside list.
        return getCount?.invoke(this) ?: list.size
    }

    override fun getItemViewType(position: Int): Int {
        return getViewType ?.invoke(this ,position) ?: super.getItemViewType(position)
    }

    /**
     * Replaces the list without diffing, so every visible row is rebound.
     */
    fun setCurrentList(newlist:List<T>){
        list = newlist
        notifyDataSetChanged()
    }


}
