/*
 * Lists the video entries from the shared Constant.fileList, lets the user pick them one at a time
 * or all at once, and search or sort them by name. It hands the picked ones to the system
 * DownloadManager. onCreateView first copies the videos into newlist, then initView builds the
 * adapter over that list. clikListner must run after initView because it attaches listeners to
 * views that initView looks up. downloadList holds the current picks and is shared by the
 * select-all box, the row callback and the download button.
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

class VideoFileFragment : Fragment() {

    private lateinit var viewAdapter: RecyclerAdapter
    /**
     * Each add is guarded by contains(), so an item appears here at most once, as UrlModel's
     * equals defines it.
     */
    private lateinit var downloadList: ArrayList<UrlModel>
    /**
     * Only entries whose type is exactly "video". It is cleared on each onCreateView, so a
     * recreated view does not add the same entries twice.
     */
    private var newlist: ArrayList<UrlModel> = arrayListOf()
    private lateinit var donwloadBtn:MaterialButton
    private lateinit var img_sort:ImageView
    /**
     * Direction of the next sort tap: true means the next tap sorts A to Z, and each tap flips it.
     */
    private var isSort = true

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.pager_download_layout,container,false)
        newlist.clear()
        for (l:UrlModel in Constant.fileList)
        {
            if(l.type == "video")
            {
                newlist.add(l)
            }
        }
        initView(rootView)
        clikListner()

        return rootView
    }


    private fun initView(view:View)
    {
        downloadList = arrayListOf()
        val et_search:EditText = view.findViewById(R.id.et_search)
        val cb_video:CheckBox = view.findViewById(R.id.checkbox)
        donwloadBtn = view.findViewById(R.id.btn_download)
        img_sort = view.findViewById(R.id.img_sort)

        // Select-all acts on every video in newlist, not just the rows a search is showing.
        // Unchecking removes all of them from downloadList and hides the download button.
        cb_video.setOnCheckedChangeListener { buttonView, isChecked ->
            if(isChecked)
            {
                for (l:UrlModel in newlist)
                {
                    if(!l.isChecked) l.isChecked = true
                    if(!downloadList.contains(l)) downloadList.add(l)
                }
                donwloadBtn.visibility = View.VISIBLE
                viewAdapter.notifyDataSetChanged()
            }
            else{
                for (l:UrlModel in newlist)
                {
                    if(l.isChecked) l.isChecked = false
                    downloadList.remove(l)
                }
                donwloadBtn.visibility = View.GONE
                viewAdapter.notifyDataSetChanged()
            }
        }


        et_search.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                val filteredList = ArrayList<UrlModel>()
                newlist.forEach {
                    // Matching is case-sensitive and always scans the full newlist, so deleting
                    // characters widens the results again.
                    if (it.name.contains(charSequence!!))
                    {
                        filteredList.add(it)
                    }
                }
                viewAdapter.updateList(filteredList)
                Log.e("TAG", newlist.size.toString())
            }

            override fun afterTextChanged(editable: Editable?) {
            }
        })

        val fileListView: RecyclerView = view.findViewById(R.id.recycler)
        val viewManager: RecyclerView.LayoutManager = LinearLayoutManager(context)
        // The callback receives an index into the list the adapter shows and the new checked state
        // of that row.
        val onClick:(Int,Boolean)->Unit = {
                position,ischecked->
            donwloadBtn.visibility = View.VISIBLE

            if (ischecked)
            {
                // Any tap, check or uncheck, makes the download button visible. The position is
                // resolved through viewAdapter.list rather than newlist.
                if(!downloadList.contains(viewAdapter.list[position]))
                {
                    downloadList.add(viewAdapter.list[position])
                }
            }
            else{
                if(downloadList.contains(viewAdapter.list[position]))
                {
                    downloadList.remove(viewAdapter.list[position])
                }
            }
        }

        // viewAdapter has to be assigned before any of the listeners above can fire, since they
        // all call it. context!! throws if the fragment is not attached.
        viewAdapter = RecyclerAdapter(context!!, newlist, "",onClick )

        fileListView.apply {
            layoutManager = viewManager
            adapter = viewAdapter
        }
        viewAdapter.notifyDataSetChanged()
    }

    private fun clikListner()
    {
        img_sort.setOnClickListener {
            if(isSort)
            {
                isSort = false
                // sortedBy returns a new list, so newlist keeps its original order and later
                // searches show it unsorted.
                viewAdapter.updateList(newlist.sortedBy { it.name })

            }
            else{
                isSort = true
                viewAdapter.updateList(newlist.sortedByDescending { it.name })
            }
        }
        donwloadBtn.setOnClickListener {
            // Resolves Downloads/GetAllFiles/<siteName> on shared storage. The folder is created
            // if it is absent, and both branches then enqueue every item in downloadList.
            val file = File(
                Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS
                            +"/GetAllFiles/${Constant.siteName}"
                ).toURI()
            )
            if (!file.exists())
            {
                file.mkdirs();
                if(downloadList.size > 0)
                {
                    for(video:UrlModel in downloadList)
                    {
                        downloadFile(video.url,video.name)
                    }
                }

            }else{
                if(downloadList.size > 0)
                {
                    for(video:UrlModel in downloadList)
                    {
                        downloadFile(video.url,video.name)
                    }
                }

            }

        }
    }

    /**
     * Builds one request that shows a notification until the download completes. It checks the
     * destination with isInsideDownloadFolder and enqueues the request only if that passes;
     * otherwise it returns without queuing anything.
     */
    fun downloadFile(url: String,name:String){
        val downloadmanager = context!!.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val uri = Uri.parse(url)
        val request = DownloadManager.Request(uri)

        request.setTitle("Downloading "+name)
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        request.setVisibleInDownloadsUi(false)
        // The whole site name is the folder, the same one the download button creates. This throws
        // if siteName is null.
        val siteName = Constant.siteName!!
        if (!isInsideDownloadFolder(siteName, name))
        {
            return
        }
        Log.e("TAG",
            Environment.DIRECTORY_DOWNLOADS +"/GetAllFiles/"+siteName+"/"+name)
        request.setDestinationInExternalPublicDir(
            Environment.DIRECTORY_DOWNLOADS,
            "/GetAllFiles/"+siteName+"/"+name)

        downloadmanager.enqueue(request)
    }

    /**
     * Canonical paths resolve ".." and symlinks before the comparison. For siteName "site" and
     * name "../x", target becomes GetAllFiles/x, which lacks the GetAllFiles/site/ prefix, so the
     * result is false. The appended separator stops a sibling such as GetAllFiles/site2 from
     * passing as GetAllFiles/site. It also rejects a name that resolves to the site folder itself.
     */
    private fun isInsideDownloadFolder(siteName: String, name: String): Boolean {
        val root = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
            "GetAllFiles"
        ).canonicalFile
        val siteDir = File(root, siteName).canonicalFile
        val target = File(siteDir, name).canonicalFile
        return siteDir.path.startsWith(root.path + File.separator) &&
                target.path.startsWith(siteDir.path + File.separator)
    }
}
