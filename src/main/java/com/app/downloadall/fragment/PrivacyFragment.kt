/*
 * Inflates privacy_layout without attaching it, so the fragment manager adds the returned view to
 * the container itself.
 */
package com.app.downloadall.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.app.downloadall.R

class PrivacyFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.privacy_layout, container, false)
}
