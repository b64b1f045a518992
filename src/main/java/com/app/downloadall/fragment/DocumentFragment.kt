/*
 * Shows the entries of type "other" in a list with search, sort and select-all, and hands the
 * chosen ones to the system DownloadManager. onCreateView copies the matching entries into
 * newlist. initView then wires the checkbox, search box and adapter, and clikListner wires sorting
 * and the download button. Three lists are kept apart: newlist holds every matching entry, the
 * adapter's list holds what is currently shown, whether filtered or sorted, and downloadList holds
 * the selected entries that the download button enqueues.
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

/**
 * Lists the entries of Constant.fileList whose type is "other", and lets the user select some and
 * download them into Downloads/GetAllFiles/<siteName>.
 */
class DocumentFragment : Fragment() {

    /**
     * Search and sort build new lists from this one. This code itself only clears and refills it
     * in onCreateView.
     */
    private var newlist: ArrayList<UrlModel> = arrayListOf()
    private lateinit var downloadList: ArrayList<UrlModel>
    private lateinit var donwloadBtn: MaterialButton
    private lateinit var img_sort: ImageView
    /**
     * When true, the next sort click orders by name ascending; each click flips it.
     */
    private var isSort = true
    private lateinit var viewAdapter: RecyclerAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.pager_download_layout, container, false)
        // Cleared first so that recreating the view does not append the entries a second time.
        newlist.clear()
        Constant.fileList.forEach {
            if (it.type =="other"){
                newlist.add(it)
            }
        }
        initView(view)
        // Must follow initView, because clikListner uses img_sort, donwloadBtn and viewAdapter,
        // which initView assigns.
        clikListner()
        return view
    }


    private fun initView(layout: View) {
        downloadList = arrayListOf()
        val et_search: EditText = layout.findViewById(R.id.et_search)
        val checkbox: CheckBox = layout.findViewById(R.id.checkbox)
        donwloadBtn = layout.findViewById(R.id.btn_download)

        img_sort = layout.findViewById(R.id.img_sort)

        // Checking marks every item, adds each one to downloadList once and shows the button.
        // Unchecking clears every item, removes each one and hides the button.
        checkbox.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                newlist.forEach {
                    if (!it.isChecked) {
                        it.isChecked = true
                    }
                    if (!downloadList.contains(it)) {
                        downloadList.add(it)
                    }
                }
                donwloadBtn.visibility = View.VISIBLE
                viewAdapter.notifyDataSetChanged()
            } else {
                newlist.forEach {
                    if (it.isChecked) {
                        it.isChecked = false
                    }
                    downloadList.remove(it)
                }
                donwloadBtn.visibility = View.GONE
                viewAdapter.notifyDataSetChanged()
            }

        }

        et_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Case-sensitive substring match against the full newlist, so deleting characters
                // widens the results again. For example, typing "pdf" keeps "a.pdf" but not
                // "A.PDF".
                val list = newlist.filter { it.name.contains(s!!) }
                viewAdapter.updateList(list)
                Log.e("TAG", newlist.size.toString())
            }

            override fun afterTextChanged(s: Editable?) {}

        })
        val recyclerView: RecyclerView = layout.findViewById(R.id.recycler)
        val viewManager = LinearLayoutManager(context)
        // pos is used as an index into the list the adapter shows. The contains checks prevent
        // duplicate entries in downloadList.
        viewAdapter = RecyclerAdapter(context!!, newlist, "") { pos, isChecked ->

            donwloadBtn.visibility = View.VISIBLE
            // The button is made visible on any toggle, including one that removes the last
            // selection.
            if (isChecked) {
                if (!downloadList.contains(viewAdapter.list[pos])) {
                    downloadList.add(viewAdapter.list[pos])
                }
            } else {
                if (downloadList.contains(viewAdapter.list[pos])) {
                    downloadList.remove(viewAdapter.list[pos])
                }
            }
        }

        recyclerView.apply {
            layoutManager = viewManager
            adapter = viewAdapter
        }
        viewAdapter.notifyDataSetChanged()
    }

    private fun clikListner() {
        img_sort.setOnClickListener {
            // The first click sorts ascending by name, the next descending, and so on alternately.
            // Both sort the full newlist, so any search filter in effect is replaced by the
            // complete list.
            if (isSort) {
                isSort = false

                val list = newlist.sortedBy { it.name }
                viewAdapter.updateList(list)
            } else {
                isSort = true
                val list = newlist.sortedByDescending { it.name }
                viewAdapter.updateList(list)
            }
        }

        donwloadBtn.setOnClickListener {
            // Points at Downloads/GetAllFiles/<siteName> and creates the folder if it is missing,
            // then enqueues each selected entry. With nothing selected, no request is made.
            val file =
                File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/GetAllFiles/" + Constant.siteName).toURI())
            if (!file.exists()) {
                file.mkdirs()
                if (downloadList.size > 0) {
                    downloadList.forEach {
                        downloadFile(it.url, it.name)
                    }
                }
            } else {
                if (downloadList.size > 0) {
                    downloadList.forEach {
                        downloadFile(it.url, it.name)
                    }
                }
            }

        }
    }


    fun downloadFile(url: String, name: String) {
        // Built from the same folder the request's destination uses, so the check below tests
        // where the file will land.
        val siteDir = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
            "GetAllFiles/" + Constant.siteName
        )
        // A name that resolves outside siteDir, such as one containing "../", is logged and
        // skipped rather than enqueued.
        if (!isInsideDir(siteDir, File(siteDir, name))) {
            Log.e("TAG", "Skipping download outside of target folder")
            return
        }

        val downloadManager = context!!.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

        val uri: Uri = Uri.parse(url)

        val request = DownloadManager.Request(uri)

        request.apply {
            setTitle("Downloading $name")
            setNotificationVisibility(
                DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
            )
            // Progress and completion still show as a notification, but the request asks not to be
            // listed in the system Downloads UI.
            setVisibleInDownloadsUi(false)
            setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS,
                "/GetAllFiles/" + Constant.siteName + "/" + name
            )
        }

        // The returned download id is not kept, so this fragment does not track the transfer after
        // handing it to the system service.
        downloadManager.enqueue(request)


    }

    private fun isInsideDir(dir: File, target: File): Boolean {
        // The trailing separator stops a sibling folder with the same prefix from matching. With
        // base /d/site/, the target /d/site2/a.pdf is rejected while /d/site/a.pdf passes.
        // Canonical paths resolve ".." and symbolic links first.
        val basePath = dir.canonicalPath + File.separator
        return target.canonicalPath.startsWith(basePath)
    }
}
