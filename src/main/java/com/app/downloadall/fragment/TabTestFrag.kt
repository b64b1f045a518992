/*
 * Reads the stored history once when the view is built and hands it to RecyclerHistory with a
 * Decorator callback. A tap comes back through that callback to openUrl, which passes the address
 * under "data" to the browser screen.
 */
package com.app.downloadall.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.downloadall.R
import com.app.downloadall.adapter.RecyclerHistory
import com.app.downloadall.util.DbHelper

/**
 * Lists the visited pages on the home screen; a tapped page opens in the browser screen.
 */
class TabTestFrag : Fragment() {

    interface Decorator {
        fun openUrl(url: String)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val recyclerView = inflater.inflate(R.layout.history_layout, container, false) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(context)
        // use closes the helper after this single read, so the list shows the database as it was
        // when the view was created.
        val history = DbHelper(requireContext()).use { it.getHistory() }
        recyclerView.adapter = RecyclerHistory(history, requireContext(), object : Decorator {
            // The label is needed: an unqualified openUrl inside this object would call the
            // object's own method and recurse forever.
            override fun openUrl(url: String) = this@TabTestFrag.openUrl(url)
        })
        return recyclerView
    }

    fun openUrl(url: String) {
        val bundle = Bundle()
        bundle.putString("data", url)
        Navigation.findNavController(requireActivity(), R.id.nav_host_fragment)
            .navigate(R.id.action_homeFragment_to_tabSwitcher, bundle)
    }
}
