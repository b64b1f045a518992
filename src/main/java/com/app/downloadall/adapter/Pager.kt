/*
 * Supplies four pages to a ViewPager, each inflated from one layout holding a search box, a
 * checkbox and a RecyclerView of UrlModel entries. Each page gets a RecyclerAdapter over a list
 * chosen by crtScreen, which tabChanged sets, so tabChanged must run before a page is instantiated
 * to affect it. Typing replaces that page adapter's list with matching entries of list, the
 * checkbox flips isChecked on entries of list itself, and row checkbox changes go out through
 * listener.
 */
package com.app.downloadall.adapter

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.downloadall.R
import com.app.downloadall.model.UrlModel

class Pager(
    private val mContext: Context,
    private val list: ArrayList<UrlModel>,
    val activity: Activity,
    val listener: (Int, Boolean) -> Unit
) :
    androidx.viewpager.widget.PagerAdapter() {

    lateinit var viewAdapter: RecyclerAdapter
    private lateinit var viewManager: RecyclerView.LayoutManager
    /**
     * Read only in instantiateItem: "All" copies the whole list, "Videos" keeps entries whose type
     * is "video", and any other value keeps the plain copy made earlier in that method.
     */
    private var crtScreen: String = "All"
    /**
     * Shared by all pages and reassigned on each instantiateItem and each keystroke, so it holds
     * whatever list was built last.
     */
    private var newlist: ArrayList<UrlModel> = ArrayList()

    override fun getCount(): Int {
        // Fixed at four pages whatever the size of list or the value of crtScreen.
        return 4
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val view: ViewGroup =
            LayoutInflater.from(mContext)
                .inflate(R.layout.pager_download_layout, container, false) as ViewGroup
        // Each page starts from its own copy, so a page never shares or grows another's list.
        newlist = ArrayList()
        for (model in list) {
            newlist.add(model)
        }
        val et_search = view.findViewById<EditText>(R.id.et_search)
        val checkbox = view.findViewById<CheckBox>(R.id.checkbox)
        // Captured by both listeners before it is assigned below; they only read it when a user
        // event fires, by which time it is set.
        lateinit var pageAdapter: RecyclerAdapter
        checkbox.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    // Checking ticks only the first unchecked item, and unchecking clears only the
                    // first checked one. This page's adapter is then redrawn.
                    list.firstOrNull { !it.isChecked }?.isChecked = true
                    pageAdapter.notifyDataSetChanged()
                } else {
                    list.firstOrNull { it.isChecked }?.isChecked = false
                    pageAdapter.notifyDataSetChanged()
                }
            }
        })
        et_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                // Matching is case-sensitive and runs over the whole list, so clearing the box
                // keeps every entry.
                newlist = list.filter { it.name.contains(s!!) } as ArrayList<UrlModel>
                pageAdapter.updateList(newlist)
                Log.e("TAG", newlist.size.toString())

            }

            override fun afterTextChanged(s: Editable?) {
            }


        })
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler)

        viewManager = LinearLayoutManager(mContext)
        if (crtScreen=="All"){
            newlist = ArrayList(list)
        }
        else if (crtScreen=="Videos")
        {
         newlist = list.filter { it.type=="video" } as ArrayList<UrlModel>
        }

        // viewAdapter keeps the adapter of the most recently created page. The checkbox and search
        // listeners of each page act on that page's own adapter.
        pageAdapter = RecyclerAdapter(mContext, newlist, crtScreen, listener)
        viewAdapter = pageAdapter
        recyclerView.apply {
            layoutManager = viewManager

            adapter = viewAdapter
        }
        viewAdapter.notifyDataSetChanged()

        // The page view must be attached here because destroyItem later removes this same object.
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }


    fun tabChanged(type: String) {
        Log.e("tag", "TAb Changed" + type)
        // Only pages instantiated after this call use the new type; pages already built keep their
        // adapters.
        crtScreen = type

    }

}
