/*
 * Lists the image entries from the shared Constant.fileList as checkable rows and queues the
 * chosen ones with the system DownloadManager. onCreateView copies the image items into newlist,
 * then initView wires the select-all box, the search field and the adapter. clikListner must run
 * after it because it uses views that initView assigns. Search and sort always start from the full
 * newlist, while downloadList collects the selections made across both.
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

class PhotoFileFragment : Fragment() {
    /**
     * Items picked for download, reset to empty each time the view is built and kept free of
     * duplicates by contains checks that rely on UrlModel equality.
     */
    private lateinit var downloadList: ArrayList<UrlModel>
    private lateinit var viewAdapter: RecyclerAdapter
    /**
     * Every image entry from the shared list, the unfiltered source for search, sort and
     * select-all.
     */
    private var newlist = ArrayList<UrlModel>()
    private var isSort = true
    private lateinit var donwloadBtn: MaterialButton
    private lateinit var img_sort: ImageView
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.pager_download_layout, container, false)

        val fileList = Constant.fileList

        // Cleared first so recreating the view does not append the same images a second time.
        newlist.clear()
        for (url in fileList) {
            if (url.type == "image") {
                newlist.add(url)
            }
        }

        initView(view)
        clikListner()
        return view
    }

    private fun initView(view: View) {
        downloadList = ArrayList()
        val edt_search = view.findViewById<EditText>(R.id.et_search)
        val checkbox = view.findViewById<CheckBox>(R.id.checkbox)
        donwloadBtn = view.findViewById(R.id.btn_download)
        img_sort = view.findViewById(R.id.img_sort)

        // Select-all acts on every image in newlist, including rows hidden by the current search,
        // and then redraws the whole adapter.
        checkbox.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                for (data in newlist) {
                    if (!data.isChecked) {
                        data.isChecked = true
                    }
                    if (!downloadList.contains(data)) {
                        downloadList.add(data)
                    }
                }
                donwloadBtn.visibility = View.VISIBLE
                viewAdapter.notifyDataSetChanged()
            } else {
                for (data in newlist) {
                    if (data.isChecked) {
                        data.isChecked = false
                    }
                    downloadList.remove(data)
                }
                donwloadBtn.visibility = View.GONE
                viewAdapter.notifyDataSetChanged()
            }
        }

        edt_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Case-sensitive substring match against the full newlist, so deleting text brings
                // hidden rows back; for example, typing "cat" keeps "cat.png" but not "Cat.png".
                var list = newlist.filter{ x -> x.name.contains(s!!)}
                viewAdapter.updateList(list)
                Log.e("TAG", newlist.size.toString())
            }

        })
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler)
        val layoutManager = LinearLayoutManager(context)

        // Row callback from the adapter, where position indexes viewAdapter.list (the list
        // currently shown after search or sort), not newlist. Any toggle, even an uncheck, shows
        // the download button.
        val listner: (Int, Boolean) -> Unit = { position, isCheck ->
            donwloadBtn.visibility = View.VISIBLE
            if (isCheck) {
                if (!downloadList.contains(viewAdapter.list[position])) {
                    downloadList.add(viewAdapter.list[position])
                }
            } else {
                if (downloadList.contains(viewAdapter.list[position])) {
                    downloadList.remove(viewAdapter.list[position])
                }
            }
        }
        // The adapter starts on newlist itself, and updateList later swaps in the filtered or
        // sorted lists.
        viewAdapter = RecyclerAdapter(context!!, newlist, "", listner)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = viewAdapter
        viewAdapter.notifyDataSetChanged()
    }

    private fun clikListner() {
        img_sort.setOnClickListener {
            // The first click sorts ascending by name and flips the flag, so clicks alternate
            // between A to Z and Z to A.
            if (isSort) {
                isSort=false
                var list = newlist.sortedWith(compareBy { it.name })
                viewAdapter.updateList(list)
            } else {
                isSort=true
                var list = newlist.sortedWith(compareByDescending { it.name })
                viewAdapter.updateList(list)
            }
        }

        donwloadBtn.setOnClickListener {
            // This is the same folder that downloadFile targets through
            // setDestinationInExternalPublicDir, and it is created here if missing before any
            // download is queued.
            val Folderpath = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/GetAllFiles/" + Constant.siteName).toURI()
            )
            if (!Folderpath.exists()) {
                Folderpath.mkdirs()
                if (downloadList.size > 0) {
                    for (data in downloadList) {
                        downloadFile(data.url, data.name)
                    }
                }
            } else {
                if (downloadList.size > 0) {
                    for (data in downloadList) {
                        downloadFile(data.url, data.name)
                    }
                }
            }
        }
    }

    fun downloadFile(url: String, name: String) {
        // Keeps only the last path segment, so a name like "a/b/c.jpg" is saved as "c.jpg" inside
        // the site folder; results that are empty, "." or ".." are skipped with no download.
        val fileName = File(name).name
        if (fileName.isEmpty() || fileName == "." || fileName == "..") {
            return
        }
        val manager = context!!.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val downloadUri = Uri.parse(url)
        val request = DownloadManager.Request(downloadUri)
        request.setTitle("Downloading $name")
        // The notification stays up after completion, although the entry is hidden from the
        // Downloads app list.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        request.setVisibleInDownloadsUi(false)
        request.setDestinationInExternalPublicDir(
            Environment.DIRECTORY_DOWNLOADS,
            "/GetAllFiles/" + Constant.siteName + "/" + fileName
        )
        manager.enqueue(request)
    }
}
