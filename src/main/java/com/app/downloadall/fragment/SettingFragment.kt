/*
 * Settings screen whose rows open the navigation drawer, navigate to the privacy or contact
 * screens, or show a rating dialog.
 */
package com.app.downloadall.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import com.app.downloadall.R
import com.app.downloadall.activity.HomeActivity
import com.codemybrainsout.ratingdialog.RatingDialog

class SettingFragment : Fragment() {
    private lateinit var img_menu: ImageView
    private lateinit var llprivacy: LinearLayout
    private lateinit var llcontact: LinearLayout
    private lateinit var llrateUs: LinearLayout

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.setting_layout, container, false)
        initView(view)
        return view
    }

    /**
     * Called once from onCreateView, and it binds all four click listeners to the freshly inflated
     * views.
     */
    fun initView(view: View) {
        // Looked up from the host activity's nav_host_fragment, so the settingFragment actions
        // must exist in that graph; the lookup throws if the fragment is detached.
        val navController =
            Navigation.findNavController(activity!!, R.id.nav_host_fragment)
        img_menu = view.findViewById(R.id.img_menu)
        llprivacy = view.findViewById(R.id.llprivacy)
        llcontact = view.findViewById(R.id.llcontact)
        llrateUs = view.findViewById(R.id.llrate)

        // Assumes the host is HomeActivity; any other host makes this cast throw.
        img_menu.setOnClickListener {
            (activity as HomeActivity?)!!.openDrawer()
        }

        llprivacy.setOnClickListener {
            navController.navigate(R.id.action_settingFragment_to_privacyFragment)
        }

        llcontact.setOnClickListener {
            navController.navigate(R.id.action_settingFragment_to_contactFragment)
        }

        llrateUs.setOnClickListener {
            // A new rating dialog is built and shown on every tap, using the fragment's current
            // context.
            val ratingDialog = RatingDialog.Builder(context)
                .onRatingBarFormSumbit {

                }.build()
            ratingDialog.show()
        }
    }
}
