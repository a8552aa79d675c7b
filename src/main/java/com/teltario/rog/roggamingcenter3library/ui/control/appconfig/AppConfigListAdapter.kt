/*
 * Adapts a list of (String, String) pairs for a RecyclerView. Each row is inflated from
 * item_cell_app_config through data binding, and a tapped row is reported to the ItemClickListener
 * by its position. The item count follows the list size.
 */
package com.teltario.rog.roggamingcenter3library.ui.control.appconfig

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.teltario.rog.roggamingcenter3library.R
import kotlin.Pair

class AppConfigListAdapter(
    context: Context,
    list: List<Pair<String, String>>,
    var listener: ItemClickListener
) : RecyclerView.Adapter<AppConfigListAdapter.ViewHolder>() {

    private val context: Context
    private val list: List<Pair<String, String>>

    /**
     * Holding the generic ViewDataBinding lets the holder keep whatever binding class the layout
     * generates.
     */
    inner class ViewHolder(var dataBinding: ViewDataBinding) :
        RecyclerView.ViewHolder(dataBinding.root) {
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding: ViewDataBinding = DataBindingUtil.inflate(
            LayoutInflater.from(context),
            R.layout.item_cell_app_config,
            parent,
            false
        )

        val vh: ViewHolder = ViewHolder(binding)
        // The listener is attached once per holder, and layoutPosition is read at click time, so a
        // recycled holder reports the row it currently shows.
        vh.dataBinding.root.setOnClickListener {
            listener.onClick(vh.layoutPosition)
        }
        return vh
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    }

    /**
     * Copies the constructor arguments into the private fields that onCreateViewHolder and
     * getItemCount read.
     */
    init {
        this.context = context
        this.list = list
    }
}
