/*
 * Binds UrlModel entries into rows showing an icon, name, extension and checkbox. Images load
 * their url through Glide unless it contains "data:image", which shows an alert drawable instead;
 * videos and every other type use fixed drawables. updateList swaps the whole list and redraws.
 * Ticking a row reports its bound position and new state through listener without writing
 * isChecked back to the model.
 */
package com.app.downloadall.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.app.downloadall.R
import com.app.downloadall.model.UrlModel
import com.bumptech.glide.Glide
import com.google.android.material.textview.MaterialTextView

class RecyclerAdapter(
    val mContext: Context,
    var list: List<UrlModel>,
    val CrtScreen: String,
    val listener: (Int, Boolean) -> Unit
) :
    RecyclerView.Adapter<RecyclerAdapter.MyViewholder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewholder {

        val view =
            LayoutInflater.from(mContext).inflate(R.layout.recycler_layout, parent, false)

        return MyViewholder(view)
    }

    class MyViewholder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var img_recycler = itemView.findViewById<ImageView>(R.id.img_recycler)
        var tv_name = itemView.findViewById<MaterialTextView>(R.id.tv_name)
        var checkbox = itemView.findViewById<CheckBox>(R.id.checkbox)
        var tv_extension = itemView.findViewById<MaterialTextView>(R.id.tv_extension)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    public fun updateList(newlist: List<UrlModel>) {
        list = newlist
        // Redraws every visible row, since no per-item difference is worked out.
        notifyDataSetChanged()

    }

    override fun onBindViewHolder(holder: MyViewholder, position: Int) {

        if (list[position].type == "image") {
            if (list[position].url.contains("data:image")){
                Glide.with(mContext)
                    .load(R.drawable.ic_alert)
                    .into(holder.img_recycler)
            }
            else{
                Glide.with(mContext)
                    .load(list[position].url)
                    .into(holder.img_recycler)
            }
        } else if (list[position].type == "video") {

            holder.img_recycler.setImageDrawable(mContext.getDrawable(R.drawable.video))

        } else {

            holder.img_recycler.setImageDrawable(mContext.getDrawable(R.drawable.files_and_folders))

        }
        // Detach the listener of a recycled holder so binding does not report a change
        holder.checkbox.setOnCheckedChangeListener(null)
        // Restores the stored state, so a recycled row never shows the previous entry's tick.
        holder.checkbox.isChecked = list[position].isChecked
        holder.tv_name.text = list[position].name
        holder.tv_extension.text = list[position].extension
        holder.checkbox.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {

                // Only the index in list at bind time is passed, not the model, so the receiver
                // must look the entry up itself.
                listener(
                    position,
                    isChecked)
            }
        })
    }
}
