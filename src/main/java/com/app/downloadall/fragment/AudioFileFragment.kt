/*
 * Lists the audio entries of the shared Constant.fileList in a searchable, sortable RecyclerView
 * and queues the entries the user selects with the system DownloadManager. onCreateView copies the
 * audio items into newlist, then initView wires the select-all checkbox, search box and adapter,
 * and clikListner wires the sort and download buttons. initView must run before clikListner,
 * because clikListner uses img_sort and donwloadBtn, which initView assigns. The selection lives
 * in downloadList, which both the adapter's row callback and the select-all checkbox update.
 */
package com.app.downloadall.fragment

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.downloadall.R
import com.app.downloadall.adapter.RecyclerAdapter
import com.app.downloadall.model.UrlModel
import com.app.downloadall.util.Constant
import com.google.android.material.button.MaterialButton
import java.io.File

class AudioFileFragment : Fragment() {
    /**
     * Holds only the audio items; it is the source for search, sort and select-all, whatever the
     * adapter currently shows.
     */
    private var newlist = ArrayList<UrlModel>()
    private lateinit var downloadList: ArrayList<UrlModel>
    /**
     * True means the next tap sorts ascending; each tap flips it.
     */
    private var isSort = true
    private lateinit var viewAdapter: RecyclerAdapter
    private lateinit var donwloadBtn: MaterialButton
    private lateinit var img_sort: ImageView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        val view: View = inflater.inflate(R.layout.pager_download_layout, container, false)
        val list = Constant.fileList
        // newlist is a field, so it is cleared here to avoid duplicate items when the view is
        // created again.
        newlist.clear()
        for (item in list) {
            if (item.type == "audio") {
                newlist.add(item)
            }
        }
        initView(view)
        clikListner()
        return view
    }


    private fun initView(view: View) {
        downloadList = ArrayList()
        val search = view.findViewById<EditText>(R.id.et_search)
        val checkBox = view.findViewById<CheckBox>(R.id.checkbox)
        donwloadBtn = view.findViewById(R.id.btn_download)
        img_sort = view.findViewById(R.id.img_sort)
        checkBox.setOnCheckedChangeListener { _, onChack ->
            if (onChack) {
                // Walks all of newlist, not just rows left after a search, so hidden items are
                // selected too.
                for (item in newlist) {
                    if (!item.isChecked) {
                        item.isChecked = true
                    }
                    // The contains check keeps an item from being queued twice when the box is
                    // ticked again.
                    if (!downloadList.contains(item)) {
                        downloadList.add(item)
                    }
                }
                donwloadBtn.visibility = View.VISIBLE
                viewAdapter.notifyDataSetChanged()
            } else {
                for (item in newlist) {
                    if (item.isChecked) {
                        item.isChecked = false
                    }
                    // Removing an item that was never selected just returns false, so no check is
                    // needed.
                    downloadList.remove(item)
                }
                donwloadBtn.visibility = View.GONE
                viewAdapter.notifyDataSetChanged()
            }

        }
        search.addTextChangedListener( object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each keystroke filters the full newlist again with a case-sensitive substring
                // match, so deleting characters brings items back.
                val list: List<UrlModel> = newlist.filter {
                    it.name.contains(s!!)
                }
                viewAdapter.updateList(list)
                Log.e("TAG", newlist.size.toString())
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        var recyclerView = view.findViewById<RecyclerView>(R.id.recycler)
        val layoutManager = LinearLayoutManager(context)
        // The position refers to the adapter's current list, which after a search or sort differs
        // from newlist, so lookups go through viewAdapter.list. The button is shown on any toggle,
        // including uncheck.
        viewAdapter = RecyclerAdapter(context!!, newlist, "") {position, isCahcked ->
            donwloadBtn.visibility = View.VISIBLE
            if (isCahcked) {
                if (!downloadList.contains(viewAdapter.list[position])) {
                    downloadList.add(viewAdapter.list[position])
                }
            } else {
                if (downloadList.contains(viewAdapter.list[position])) {
                    downloadList.remove(viewAdapter.list[position])
                }
            }
        }

        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = viewAdapter
        viewAdapter.notifyDataSetChanged()
    }

    private fun clikListner() {
        img_sort.setOnClickListener {
            if (isSort) {
                isSort = false
                // sortedWith returns a new list over all of newlist, so showing it replaces any
                // search filter in effect.
                val list = newlist.sortedWith(compareBy { it.name })
                viewAdapter.updateList(list)
            } else {
                isSort = true
                val list = newlist.sortedWith(compareByDescending { it.name })
                viewAdapter.updateList(list)
            }

        }
        donwloadBtn.setOnClickListener {
            val directory =
                File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/GetAllFiles/" + Constant.siteName).toURI())
            // The folder is created if missing; both branches then queue every selected item the
            // same way.
            if (!directory.exists()) {
                directory.mkdirs()
                if (downloadList.size > 0) {
                    for (item in downloadList) {
                        downloadFile(item.url, item.name)
                    }
                }
            } else {
                if (downloadList.size > 0) {
                    for (item in downloadList) {
                        downloadFile(item.url, item.name)
                    }
                }
            }

        }
    }

    /**
     * Does nothing if the name would resolve outside the site folder; otherwise saves to
     * Downloads/GetAllFiles/siteName/name with a notification that stays after completion.
     */
    fun downloadFile(url: String, name: String) {
        val downloadManager =
            context!!.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        if (!isInsideFolder(name)) {
            return
        }
        val uri = Uri.parse(url)
        val request = DownloadManager.Request(uri)
        request.setTitle("Downloading $name")
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        request.setVisibleInDownloadsUi(false)
        request.setDestinationInExternalPublicDir(
            Environment.DIRECTORY_DOWNLOADS,
            "/GetAllFiles/${Constant.siteName}/$name"
        )
        downloadManager.enqueue(request)
    }

    private fun isInsideFolder(name: String): Boolean {
        // canonicalFile resolves ".." and links, so the prefix checks compare real paths. For
        // example, the name "../x.mp3" resolves to base/x.mp3, which does not start with siteDir
        // plus a separator, so the result is false. The trailing separator also stops a sibling
        // folder such as "siteX" from matching "site".
        val base = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "GetAllFiles").canonicalFile
        val siteDir = File(base, Constant.siteName).canonicalFile
        val target = File(siteDir, name).canonicalFile
        return siteDir.path.startsWith(base.path + File.separator) &&
                target.path.startsWith(siteDir.path + File.separator)
    }

}
