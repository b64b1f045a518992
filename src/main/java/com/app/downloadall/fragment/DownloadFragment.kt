package com.app.downloadall.fragment

import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.downloadall.R
import com.app.downloadall.activity.HomeActivity
import com.app.downloadall.adapter.RecyclerFolderAdapter
import com.app.downloadall.model.FileModel
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import es.dmoral.toasty.Toasty
import java.io.File

class DownloadFragment:Fragment() {

    private lateinit var list:ArrayList<FileModel>
    private lateinit var recyclerAdapter: RecyclerFolderAdapter
    private lateinit var recyclerFolder:RecyclerView
    private lateinit var img_menu:ImageView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.download_layout, container, false)
        initView(view)
        getDirectory()
        return view
    }


    private fun initView(view: View) {
        list = ArrayList()
        recyclerFolder = view.findViewById(R.id.recycler_folder)
        img_menu = view.findViewById(R.id.img_menu)
        // openDrawer only works when the host activity is a HomeActivity; any other host fails the
        // cast.
        img_menu.setOnClickListener {
            (activity as HomeActivity?)!!.openDrawer()
        }
    }

    // Lists the folders directly under Downloads/GetAllFiles
    private fun getDirectory() {

        val root = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS+ "/GetAllFiles"
        ).toURI())

        // listFiles gives null when GetAllFiles is missing or unreadable, and the screen then
        // lists nothing.
        val listFiles = root.listFiles() ?: emptyArray()

        // Only folders become rows here; plain files are just logged.
        for (file in listFiles) {
            if (file.isDirectory) {
                Log.e("TAG", file.path)
                list.add(FileModel(file.name, file.path))
            } else {
                Log.e("TAG", file.path)
            }
        }

        val layoutManager = LinearLayoutManager(context)
        // The row position passed to the callback is used both to read the folder path and later
        // to remove that row.
        recyclerAdapter = RecyclerFolderAdapter(context!!,activity!!, list){showDialog(list[it].uri,it)}
        recyclerFolder.setHasFixedSize(true)
        recyclerFolder.layoutManager = layoutManager
        recyclerFolder.adapter = recyclerAdapter
    }

    fun showDialog(uri: String, pos: Int){

        val builder: MaterialAlertDialogBuilder = MaterialAlertDialogBuilder(
            requireContext(),R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog
        )

        builder.setTitle("Are you sure you want to delete this file")
            .setPositiveButton("Yes") { msg, b ->
                deleteFile(uri,pos)
            }.setNegativeButton("cancel") { dialogInterface, which ->
                dialogInterface.dismiss()
            }
        builder.show()
    }

    private fun deleteFile(uri:String,pos:Int) {
        val fdelete = File(uri)
        // If the folder is already gone, nothing changes and no message is shown.
        if (fdelete.exists()) {
            // Rows here are folders, so the folder goes together with the files in it; one that
            // can't be removed shows the error toast and stays listed.
            if (fdelete.deleteRecursively()) {
                // The row leaves the list before notifyItemRemoved, so the adapter sees the
                // shorter list. The rows after it are rebound, so their listeners get their new
                // positions.
                list.removeAt(pos)
                recyclerAdapter.notifyItemRemoved(pos)
                recyclerAdapter.notifyItemRangeChanged(pos, list.size - pos)
                Toasty.success(context!!, "Deleted !", Toast.LENGTH_SHORT, true).show()

                println("file Deleted :$uri")
            } else {
                println("file not Deleted :$uri")
                Toasty.error(context!!, "Error !", Toast.LENGTH_SHORT).show()

            }
        }
    }

}
