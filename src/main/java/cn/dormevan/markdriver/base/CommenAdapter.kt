package cn.dormevan.markdriver.base

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

class CommenAdapter<T>(
        var list:List<T>,
        var getTypeBlock:((CommenAdapter<T>,Int) -> Int)? = null,
        var itemCount:((CommenAdapter<T>) -> Int )? = null,
        private val createBlock:(CommenAdapter<T>, ViewGroup, Int) -> View,
        private val bindBlock:(CommenAdapter<T>, ViewHolder, Int) -> Unit
): RecyclerView.Adapter<ViewHolder>() {
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        bindBlock(this, holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
       // Without getTypeBlock, createBlock gets -1 instead of the view type.
       return if (getTypeBlock ==null)
            ViewHolder(
                    createBlock(this, parent,-1)
            )
        else
            ViewHolder(
                    createBlock(this, parent,viewType)
            )
    }

    override fun getItemCount(): Int {
        // When set, this replaces list.size, so bindBlock may get positions outside list.
        return itemCount?.invoke(this) ?: list.size
    }

    override fun getItemViewType(position: Int): Int {
        return getTypeBlock ?.invoke(this ,position) ?: super.getItemViewType(position)
    }

    /**
     * Replaces the list without diffing, so every visible row is rebound.
     */
    fun setCurrentList(newlist:List<T>){
        list = newlist
        notifyDataSetChanged()
    }


}
