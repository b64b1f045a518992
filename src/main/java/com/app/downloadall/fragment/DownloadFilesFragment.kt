/*
 * Shows the plain files of one subfolder of Downloads/GetAllFiles as a list and lets the user
 * delete them one at a time. onCreateView runs initView first and then getDirectory, because
 * getDirectory fills the list and attaches the adapter to the RecyclerView that initView sets up.
 * When the adapter reports a row position, a confirmation dialog opens, and on "Yes" deleteFile
 * removes the file from disk and then removes the same index from the list that was handed to the
 * adapter.
 */
package com.app.downloadall.fragment

import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.downloadall.R
import com.app.downloadall.adapter.RecyclerFileAdapter
import com.app.downloadall.model.FileModel
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import es.dmoral.toasty.Toasty
import java.io.File

class DownloadFilesFragment:Fragment() {

    /**
     * The one list instance given to the adapter, so the positions the adapter reports are indexes
     * into it.
     */
    private lateinit var list:ArrayList<FileModel>
    private lateinit var recyclerAdapter: RecyclerFileAdapter
    private lateinit var recyclerFolder:RecyclerView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.download_layout, container, false)
        initView(view)
        getDirectory()
        return view
    }


    private fun initView(view: View) {
        list = ArrayList()
        recyclerFolder = view.findViewById(R.id.recycler_folder)
    }

    // Lists the plain files inside the chosen folder under Downloads/GetAllFiles
    private fun getDirectory() {

        // The fragment must be created with an arguments bundle; its "name" entry picks the
        // subfolder.
        val folderName = arguments!!.getString("name")

        // For a name of "Music", this resolves to the public Downloads directory plus
        // GetAllFiles/Music.
        val root = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/GetAllFiles" + "/" + folderName).toURI()
        )

        // listFiles gives null when the folder is missing or unreadable, and the screen then lists
        // nothing.
        val listFiles = root.listFiles() ?: emptyArray()

        for (file in listFiles) {
            // Subfolders are only logged and never become rows.
            if (file.isDirectory) {
                Log.e("TAG", file.path)
            } else {
                list.add(FileModel(file.name, file.path))
                Log.e("TAG", file.path)
            }
        }

        val layoutManager = LinearLayoutManager(context)

        // The callback gets a row position and looks up the path in the list at click time, so it
        // reads the list as it is after any earlier removals.
        recyclerAdapter =
            RecyclerFileAdapter(context!!, activity!!, list) { showDialog(list[it].uri, it) }

        recyclerFolder.setHasFixedSize(true)
        recyclerFolder.layoutManager = layoutManager
        recyclerFolder.adapter = recyclerAdapter
    }


    /**
     * The pos argument must still be a valid index into the list when "Yes" is tapped.
     */
    fun showDialog(uri: String, pos: Int) {

        val builder: MaterialAlertDialogBuilder = MaterialAlertDialogBuilder(
                requireContext(), R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog
        )

        builder.setTitle("Are you sure you want to delete this file")
            .setPositiveButton("Yes") { msg, b ->
                deleteFile(uri, pos)
            }.setNegativeButton("cancel") { dialogInterface, which ->
                dialogInterface.dismiss()
            }
        builder.show()
    }

    private fun deleteFile(uri: String, pos: Int) {
        val fdelete = File(uri)
        // If the file is already gone, nothing happens: the row stays and no toast is shown.
        if (fdelete.exists()) {
            if (fdelete.delete()) {
                // The list and the adapter must stay aligned, so the row leaves the list before
                // notifyItemRemoved tells the adapter about it. The rows after it are rebound, so
                // their listeners get their new positions.
                list.removeAt(pos)
                recyclerAdapter.notifyItemRemoved(pos)
                // With 5 rows, deleting position 1 leaves 4, so rows 1 to 3 are rebound.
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
