/*
 * Lets the user pick entries from the shared Constant.fileList and queue them with the system
 * DownloadManager. The adapter callback and the select-all checkbox keep downloadList in step with
 * each entry's isChecked flag. Search and sort each build a new list from newlist and hand it to
 * the adapter, and the row callback then indexes into that list. The download button saves each
 * picked entry under Downloads/GetAllFiles/<siteName>, and skips any name whose path resolves
 * outside GetAllFiles.
 */
package com.app.downloadall.fragment

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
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
 * Lists the entries of Constant.fileList with select-all, name search, name sort, and download of
 * the checked entries.
 */
class AllFileFragment : Fragment() {

    /**
     * Any row callback or select-all makes it visible; it is hidden only when select-all is
     * cleared.
     */
    private lateinit var donwloadBtn: MaterialButton
    private lateinit var viewAdapter: RecyclerAdapter
    /**
     * Entries chosen for download, each kept at most once; this list, not isChecked, decides what
     * the download button queues.
     */
    private lateinit var downloadList: ArrayList<UrlModel>
    private lateinit var img_sort: ImageView

    private var newlist = ArrayList<UrlModel>()
    /**
     * true means the next sort tap sorts A to Z; each tap flips it.
     */
    private  var isSort = true


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.pager_download_layout, container, false)

        // A cast, not a copy: newlist is the same list object as Constant.fileList, so isChecked
        // changes made here are seen through both.
        newlist = Constant.fileList as ArrayList<UrlModel>
        initView(view)

        clikListner()
        return view
    }

    private fun initView(layout: View) {


        downloadList = ArrayList()
        val etSearch = layout.findViewById<EditText>(R.id.et_search)
        val cb = layout.findViewById<CheckBox>(R.id.checkbox)
        donwloadBtn = layout.findViewById<MaterialButton>(R.id.btn_download)
        img_sort = layout.findViewById(R.id.img_sort)

        cb.setOnCheckedChangeListener { compoundButton, ischecked ->

            if (ischecked) {
                for (i in newlist) {
                    if (!i.isChecked) {
                        i.isChecked = true

                    }
                    if (!downloadList.contains(i)) {
                        downloadList.add(i)
                    }
                }
                donwloadBtn.visibility = View.VISIBLE
                // A full refresh so every visible row redraws its checked state.
                viewAdapter.notifyDataSetChanged()

            } else {
                for (i in newlist) {
                    if (i.isChecked) {
                        i.isChecked = false
                    }
                    // remove on an entry that is not in downloadList does nothing.
                    downloadList.remove(i)
                }
                donwloadBtn.visibility = View.GONE
                viewAdapter.notifyDataSetChanged()

            }
        }

        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                // Matching is a case-sensitive substring test of name against all of newlist, so
                // an empty query shows every entry; "pdf" keeps "a.pdf" but not "A.PDF".
                val filteredModelList = newlist.filter {
                    it.name.contains(s!!)
                }
                viewAdapter.updateList(filteredModelList)

                Log.e("TAG",newlist.size.toString())
            }
        })


        val recyclerView = layout.findViewById<RecyclerView>(R.id.recycler)

        val viewManager = LinearLayoutManager(context)
        // The adapter reports a position and checked state. The entry at that position in the list
        // it shows is added to or removed from downloadList, with no duplicates.
        viewAdapter = RecyclerAdapter(context!!, newlist, "") { position, ischecked ->
            donwloadBtn.visibility = View.VISIBLE

            if (ischecked) {

                if (!downloadList.contains(viewAdapter.list[position])) {
                    downloadList.add(viewAdapter.list[position])

                }

            } else {
                if (downloadList.contains(viewAdapter.list[position])) {
                    downloadList.remove(viewAdapter.list[position])

                }

            }
        }
        recyclerView.apply {
            layoutManager = viewManager
            adapter = viewAdapter
        }
        viewAdapter.notifyDataSetChanged()

    }


    /**
     * If the intent has a "list" extra, newlist is pointed at that list. The adapter keeps the
     * list it already has, so the new entries appear only after the next search or sort.
     */
    private val mMessageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            Log.e("receiver Got message: ", intent.getStringExtra("message"))
            if (intent.getSerializableExtra("list") != null) {
                newlist = intent.getSerializableExtra("list") as ArrayList<UrlModel>
                Log.e("BR", newlist.size.toString())
            }


        }
    }
    private fun clikListner(){

        img_sort.setOnClickListener {

            // Sorting uses all of newlist, so it replaces any search result on screen. For names
            // "b", "a", "c", the first tap shows a, b, c and the second shows c, b, a; uppercase
            // names sort before lowercase ones.
            if(isSort)
            {
                isSort = false
                val filteredModelList = newlist.sortedWith(compareBy{ it.name })

                viewAdapter.updateList(filteredModelList)

            }
            else{
                isSort = true
                val filteredModelList = newlist.sortedWith(compareByDescending{ it.name })

                viewAdapter.updateList(filteredModelList)
            }

        }

        donwloadBtn.setOnClickListener {


            val path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS+"/GetAllFiles/"+Constant.siteName)

            val dwnDir = File(
               path.toURI()
            )

            // Both branches queue downloads the same way, and the directory is created only when
            // it is missing. An empty downloadList queues nothing.
            if(!dwnDir.exists()) {
                dwnDir.mkdirs()
                if(downloadList.size>0) {
                    for (i in downloadList) {
                        downloadFile(i.url, i.name)
                    }
                }
            }
            else
            {
                if(downloadList.size>0) {
                    for (i in downloadList) {
                        downloadFile(i.url, i.name)
                    }
                }
            }

        }
    }


    /**
     * Builds the target path under the public Downloads folder and hands one request to
     * DownloadManager, which runs the transfer apart from this fragment. context!! means the
     * fragment must be attached when this is called.
     */
    fun downloadFile(url: String, name: String) {


        val subPath = "/GetAllFiles/"+Constant.siteName+"/"+name
        // A name that climbs out of GetAllFiles through ".." segments makes the call return
        // without queuing anything.
        if (!isInDownloadFolder(subPath)) {
            return
        }

        val dManager = context!!.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val d_Uri = Uri.parse(url)

        val mRequest = DownloadManager.Request(d_Uri)
        // Title for notification.

        mRequest.setTitle("Downloading "+name)

        // The notification shows during the transfer and stays after it completes;
        // setVisibleInDownloadsUi(false) asks the system Downloads list to leave the entry out.
        mRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        mRequest.setVisibleInDownloadsUi(false)
        mRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, subPath)

        dManager.enqueue(mRequest)

    }

    /**
     * Both paths are made canonical, which resolves "..", and the appended separator stops a
     * sibling folder such as GetAllFiles2 from matching. With siteName "s" and name "a.pdf", the
     * target Downloads/GetAllFiles/s/a.pdf passes. With name "../../../b", it resolves to b beside
     * Downloads and fails.
     */
    private fun isInDownloadFolder(subPath: String): Boolean {
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val root = File(downloads, "GetAllFiles").canonicalFile
        val target = File(downloads, subPath).canonicalFile
        return target.path.startsWith(root.path + File.separator)
    }
}
