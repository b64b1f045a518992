/*
 * Shows the shared file list, filtered to entries of type "other", in a searchable and sortable
 * RecyclerView, and hands the selected entries to the system DownloadManager. onCreateView
 * rebuilds newlist from Constant.fileList, then calls initView, which wires the select-all
 * checkbox, the search field and the adapter, and then clikListner, which wires sorting and
 * downloading. That order matters because clikListner uses img_sort and donwloadBtn, which
 * initView assigns. downloadList collects the picked models from both the checkbox and the adapter
 * callback, and the download button calls downloadFile for each of them.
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

class OtherFileFragment:Fragment() {
    /**
     * Belongs to the fragment rather than the view, so it outlives view recreation.
     */
    private var newlist : ArrayList<UrlModel> = ArrayList()
    private lateinit var downloadList : ArrayList<UrlModel>
    private lateinit var viewAdapter : RecyclerAdapter
    private lateinit var donwloadBtn : MaterialButton
    private lateinit var img_sort : ImageView
   /**
    * When true, the next tap sorts ascending; each tap flips it.
    */
   private var isSort = true
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.pager_download_layout,container,false)

        val list = Constant.fileList
        // Clearing first stops a recreated view from adding every "other" entry a second time.
        newlist.clear()
        for(model in list)
        {
            if(model.type == "other"){
                newlist.add(model)
            }
        }
        initView(view)
        clikListner()
        return view
    }



    private fun initView(layout : View){
        downloadList = ArrayList()
        val edit = layout.findViewById<EditText>(R.id.et_search)
        val checkBox = layout.findViewById<CheckBox>(R.id.checkbox)
        donwloadBtn = layout.findViewById(R.id.btn_download)
        img_sort = layout.findViewById<ImageView>(R.id.img_sort)


        // Select-all acts on every model in newlist, including those hidden by the search filter.
        // Each model is added only once, and unchecking removes them all and hides the button.
        checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
            if(isChecked){
                for(model in newlist){
                    if(!model.isChecked){
                        model.isChecked = true
                    }
                    if(!downloadList.contains(model)){
                        downloadList.add(model)
                    }
                }

                donwloadBtn.visibility = View.VISIBLE


                viewAdapter.notifyDataSetChanged()
            }else{
                for(model in newlist){
                    if(model.isChecked){
                        model.isChecked = false
                    }
                    downloadList.remove(model)
                }


                donwloadBtn.visibility = View.GONE

                viewAdapter.notifyDataSetChanged()
            }
        }

        edit.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The filter always starts from the full newlist, so deleting characters widens
                // the results again. Matching is case-sensitive: "rep" matches "report.pdf" but
                // not "Report.pdf".
                val list = ArrayList(newlist.filter { it.name.contains(s!!) })
                viewAdapter.updateList(list)
                Log.e("TAG",newlist.size.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
        val recyclerView = layout.findViewById<RecyclerView>(R.id.recycler)
        val recyclerLayut = LinearLayoutManager(context)


        // The index refers to the adapter's current, possibly filtered or sorted list, so the
        // callback reads viewAdapter.list rather than newlist. The button is shown even when an
        // item is unchecked.
        viewAdapter = RecyclerAdapter(context!!,newlist,"") { selectedItem: Int, isChecked: Boolean ->
            donwloadBtn.visibility = View.VISIBLE
            if(isChecked){
                // The contains check keeps each model in downloadList at most once.
                if(!downloadList.contains(viewAdapter.list[selectedItem])){
                    downloadList.add(viewAdapter.list[selectedItem])
                }
            }else{
                if(downloadList.contains(viewAdapter.list[selectedItem])){
                    downloadList.remove(viewAdapter.list[selectedItem])
                }
            }

        }


        recyclerView.layoutManager = recyclerLayut
        recyclerView.adapter = viewAdapter
        viewAdapter.notifyDataSetChanged()
    }


    private fun clikListner(){

        img_sort.setOnClickListener {
            if(isSort){
                isSort = false
                // Sorting starts from newlist, so any search filter in effect is dropped. The
                // first tap sorts ascending, the second descending.
                val list = newlist.sortedBy { it.name }
                viewAdapter.updateList(list.toList())
            }else{
                isSort=true
                val list = newlist.sortedByDescending{it.name}
                viewAdapter.updateList(list.toList())
            }
        }
        donwloadBtn.setOnClickListener {
            val file = File(
                Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS + "/" + "GetAllFiles" + "/" + Constant.siteName
                ).toURI()
            )


            // Both branches queue the same downloads; the only difference is that the first
            // creates the site folder beforehand.
            if (!file.exists()) {
                file.mkdirs()
                if (downloadList.size > 0) {

                    for (model in downloadList) {
                        downloadFile(model.url, model.name)
                    }
                }
            } else {
                if (downloadList.size > 0) {

                    for (model in downloadList) {
                        downloadFile(model.url, model.name)
                    }
                }
            }
        }
    }
    fun downloadFile(url: String, name:String) {
        val downloadmanager: DownloadManager =
            context!!.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val uri = Uri.parse(url)
        val request = DownloadManager.Request(uri)
        request.setTitle("Downloading $name")
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        request.setVisibleInDownloadsUi(false)
        // Keeps only the last path segment, so "a/b/c.zip" becomes "c.zip".
        val fileName = File(name).name
        val baseDir = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
            "GetAllFiles"
        ).canonicalFile
        // Resolves the real path so that the check below sees where the file would actually land.
        val target = File(baseDir, Constant.siteName + "/" + fileName).canonicalFile
        // Skips an entry whose name is empty, "." or "..", or whose resolved path falls outside
        // GetAllFiles. A siteName containing ".." can cause the latter. Skipped entries produce no
        // message.
        if (fileName.isEmpty() || fileName == "." || fileName == ".." ||
            !target.path.startsWith(baseDir.path + File.separator)
        ) {
            return
        }
        // The path is relative to the public Downloads folder and matches the target checked
        // above.
        request.setDestinationInExternalPublicDir(
            Environment.DIRECTORY_DOWNLOADS,
            "/GetAllFiles/" + Constant.siteName + "/" + fileName
        )

        // The returned download id is not kept, so the only sign of progress is the system
        // notification.
        downloadmanager.enqueue(request)
    }
}
