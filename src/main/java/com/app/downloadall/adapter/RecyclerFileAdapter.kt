/*
 * Shows FileModel entries as rows with a name and an image that Glide loads from the entry's uri.
 * Each row's delete icon reports the row position to listener. The adapter never removes items and
 * list is fixed at construction, so removing the entry and refreshing the rows is left to the
 * listener's owner.
 */
package com.app.downloadall.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.app.downloadall.R
import com.app.downloadall.model.FileModel
import com.bumptech.glide.Glide
import com.google.android.material.textview.MaterialTextView

class RecyclerFileAdapter(
    val mContext: Context,
    val activity: Activity,
    val list: List<FileModel>,
    val listener:(Int)->Unit
) :
    RecyclerView.Adapter<RecyclerFileAdapter.MyViewholder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewholder {


        val view =
            LayoutInflater.from(mContext).inflate(R.layout.recycler_folder_layout, parent, false)
        return MyViewholder(view)
    }

    class MyViewholder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var mt_foldername = itemView.findViewById<MaterialTextView>(R.id.mt_foldername)
        var ll_recycler_folder = itemView.findViewById<LinearLayout>(R.id.ll_recycler_folder)
        var img_recycler = itemView.findViewById<ImageView>(R.id.img_recycler)
        /**
         * Declared non-null, so creating a holder throws if the inflated layout lacks img_delete.
         */
        var img_delete:ImageView = itemView.findViewById(R.id.img_delete)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: MyViewholder, position: Int) {
        holder.mt_foldername.text = list[position].name
        // Glide loads asynchronously, and loading into a recycled ImageView replaces that view's
        // earlier request.
        Glide.with(mContext).load(list[position].uri).into(holder.img_recycler)
        holder.img_delete.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // position is the one this row was last bound at; a delete rebinds the rows after
                // it.
                listener(position)
            }

        })
    }
}
