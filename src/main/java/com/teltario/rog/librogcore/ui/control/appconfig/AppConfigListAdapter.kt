/*
 * Creates one data-bound item_cell_app_config row for each pair in the list and reports row taps
 * to the ItemClickListener by position. onBindViewHolder binds nothing, so the pairs only set the
 * item count.
 */
package com.teltario.rog.librogcore.ui.control.appconfig

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

import com.teltario.rog.librogcore.R

class AppConfigListAdapter(
    private val context: Context, private val list: List<Pair<String, String>>, var listener: ItemClickListener
) : RecyclerView.Adapter<AppConfigListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val binding = DataBindingUtil.inflate<ViewDataBinding>(
            LayoutInflater.from(context),
            R.layout.item_cell_app_config,
            parent,
            false
        )

        val holder = ViewHolder(binding)
        // layoutPosition is read when the tap happens, so a recycled holder reports its current
        // position rather than the one it was created for.
        holder.dataBinding.root.setOnClickListener {
            listener.onClick(holder.layoutPosition)
        }

        return holder
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {}

    inner class ViewHolder(var dataBinding: ViewDataBinding) : RecyclerView.ViewHolder(dataBinding.root) {

    }
}
