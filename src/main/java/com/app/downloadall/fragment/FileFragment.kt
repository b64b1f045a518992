/*
 * Builds the files screen from its navigation arguments: the fetched list and site name are stored
 * on Constant first, then a ViewPager gets six child fragments, one per file kind, and the
 * TabLayout is bound to it and relabelled. Tab i names page i, so the title array must keep the
 * fragment list's order.
 */
package com.app.downloadall.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.app.downloadall.R
import com.app.downloadall.adapter.PagerAdapter
import com.app.downloadall.model.UrlModel
import com.app.downloadall.util.Constant
import com.google.android.material.tabs.TabLayout

/**
 * The files screen: the list fetched by BrowserFragment ("data") and its site name ("site"), shown
 * in one tab per file kind.
 */
class FileFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.file_fragment_layout, container, false)
        // requireArguments throws when the screen opens without a bundle, and a bundle with no
        // "data" entry fails the cast to a non-null list.
        Constant.setList(requireArguments().getSerializable("data") as ArrayList<UrlModel>)
        Constant.setSite(requireArguments().getString("site", ""))

        val viewPager = view.findViewById<ViewPager>(R.id.view_pager)
        viewPager.adapter = PagerAdapter(
            childFragmentManager, arrayListOf(
                AllFileFragment(), PhotoFileFragment(), VideoFileFragment(),
                AudioFileFragment(), DocumentFragment(), OtherFileFragment()
            )
        )
        val tabLayout = view.findViewById<TabLayout>(R.id.tab_layout)
        tabLayout.setupWithViewPager(viewPager)
        val titles = intArrayOf(
            R.string.tab_all, R.string.tab_photos, R.string.tab_videos,
            R.string.tab_audio, R.string.tab_documents, R.string.tab_other
        )
        // This runs after setupWithViewPager, which makes one tab per adapter page (six here), so
        // each getTabAt finds a tab and its text replaces the title taken from the adapter.
        for (i in titles.indices) tabLayout.getTabAt(i)!!.setText(titles[i])
        return view
    }
}
