/*
 * Shows the devices from PeripheralContent.getDevices() in a RecyclerView, laid out as a list or a
 * grid. newInstance stores the column count in the arguments bundle, onCreate reads it back, and
 * onCreateView picks the layout manager and creates the adapter.
 */
package com.teltario.armourycrate.headsetlib.ui.peripheral

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.teltario.armourycrate.headsetlib.R

/**
 * A fragment representing a list of connected peripherals.
 */
class PeripheralFragment : Fragment() {

    /**
     * Assigned only in onCreateView, and only when the inflated root is a RecyclerView; reading it
     * before then throws UninitializedPropertyAccessException.
     */
    lateinit var devAdapter: PeripheralRecyclerViewAdapter

    private var columnCount = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // getInt returns 0 when the key is absent, and the layout step treats 0 the same as 1.
            columnCount = it.getInt(ARG_COLUMN_COUNT)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_peripheral_list, container, false)

        // Set the adapter
        if (view is RecyclerView) {
            with(view) {
                layoutManager = when {
                    // For example, a count of 1 or less gives a single-column list, and 3 gives a
                    // three-column grid.
                    columnCount <= 1 -> LinearLayoutManager(context)
                    else -> GridLayoutManager(context, columnCount)
                }

                devAdapter = PeripheralRecyclerViewAdapter(requireContext(), PeripheralContent.getDevices())
                adapter = devAdapter
            }
        }
        return view
    }

    companion object {

        const val ARG_COLUMN_COUNT = "column-count"

        @JvmStatic
        fun newInstance(columnCount: Int) =
                PeripheralFragment().apply {
                    arguments = Bundle().apply {
                        putInt(ARG_COLUMN_COUNT, columnCount)
                    }
                }
    }
}
