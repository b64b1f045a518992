/*
 * Shows one row per FileModel with its name. Tapping the row navigates from the download screen to
 * the download-files screen and passes the name under the key "name". Tapping the delete icon
 * gives the row's position to the listener, which decides what removing the entry means.
 */
package com.app.downloadall.adapter

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import com.app.downloadall.R
import com.app.downloadall.model.FileModel
import com.google.android.material.textview.MaterialTextView

class RecyclerFolderAdapter(
    val mContext: Context, val activity: Activity,
    val list: List<FileModel>, val listener: (Int) -> Unit
) : RecyclerView.Adapter<RecyclerFolderAdapter.MyViewholder>() {


    class MyViewholder(itemView: View) : RecyclerView.ViewHolder(itemView)
    {


        var mt_foldername = itemView.findViewById<MaterialTextView>(R.id.mt_foldername)
        var ll_recycler_folder = itemView.findViewById<LinearLayout>(R.id.ll_recycler_folder)
        var img_delete: ImageView = itemView.findViewById(R.id.img_delete)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MyViewholder {

        // attachToRoot is false because RecyclerView attaches each row itself; passing parent
        // still lets the row's layout params be taken from the list.
        val view = LayoutInflater.from(mContext).inflate(R.layout.recycler_folder_layout, parent, false)
        return RecyclerFolderAdapter.MyViewholder(view)
    }

    override fun getItemCount(): Int {

        return list.size
    }

    override fun onBindViewHolder(holder: MyViewholder, position: Int) {


        holder.mt_foldername.text =list[position].name

        holder.ll_recycler_folder.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("name",list[position].name)
            // The controller is looked up from the activity's nav_host_fragment view, so the
            // adapter only works inside an activity that hosts that view.
            val navController: NavController = Navigation.findNavController(activity, R.id.nav_host_fragment)
            // The action must start from the graph's current destination, or navigate throws when
            // the row is tapped.
            navController.navigate(R.id.action_downloadFragment_to_downloadFilesFragment, bundle)
        }

        holder.img_delete.setOnClickListener {
            // The position is the one this row was last bound at; a delete rebinds the rows after
            // it.
            listener.invoke(position)
        }

    }
}
