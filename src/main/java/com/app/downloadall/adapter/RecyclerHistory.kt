/*
 * Lists WebModel entries by name and, when a row is tapped, passes that entry's url to the
 * Decorator's openUrl, leaving what opening a url means to the Decorator.
 */
package com.app.downloadall.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.app.downloadall.R
import com.app.downloadall.fragment.TabTestFrag
import com.app.downloadall.model.WebModel
import com.google.android.material.textview.MaterialTextView

class RecyclerHistory(val list : List<WebModel>, val context:Context,val dec: TabTestFrag.Decorator):
    RecyclerView.Adapter<RecyclerHistory.MyViewholder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewholder {
        // attachToRoot is false because RecyclerView adds the row to the list itself.
        val view = LayoutInflater.from(context).inflate(R.layout.recycler_history_layout,parent,false)
        return MyViewholder(view)
    }

    override fun getItemCount(): Int {

        return list.size
    }

    override fun onBindViewHolder(holder: MyViewholder, position: Int) {
        holder.url_name.text =list[position].name

        holder.rlHistory.setOnClickListener {

            // The position is the one this row was last bound at, so the url comes from the list
            // as it stood then.
            dec.openUrl(list[position].url)

        }
    }

    class MyViewholder (itemView: View): RecyclerView.ViewHolder(itemView) {

        val url_name: MaterialTextView = itemView.findViewById(R.id.tv_url_name)
        val rlHistory: RelativeLayout = itemView.findViewById(R.id.rlHistory)
    }
}
