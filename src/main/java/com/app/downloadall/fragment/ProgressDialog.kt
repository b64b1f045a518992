/*
 * Builds a plain AlertDialog whose body is the progress_dialog layout, for display as a
 * DialogFragment.
 */
package com.app.downloadall.fragment

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.app.downloadall.R

class ProgressDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Throws IllegalStateException when the fragment is not attached to an activity.
        return activity?.let {
            val builder = AlertDialog.Builder(it)
            val inflater = requireActivity().layoutInflater;
            builder.setView(inflater.inflate(R.layout.progress_dialog, null))
            builder.create()
        } ?: throw IllegalStateException("Activity cannot be null")
    }
}
