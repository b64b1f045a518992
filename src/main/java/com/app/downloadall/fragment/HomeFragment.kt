/*
 * Shows a home screen with a search field and a menu button. onCreateView finds the views and then
 * wires their listeners. The menu button opens the host activity's drawer. A search action on the
 * field navigates to the tab switcher and passes the typed text in a bundle.
 */
package com.app.downloadall.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import com.app.downloadall.R
import com.app.downloadall.activity.HomeActivity
import com.google.android.material.textfield.TextInputEditText

class HomeFragment:Fragment() {

    private lateinit var mt_editText: TextInputEditText
    private lateinit var img_menu:ImageView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.home_fragment_layout, container, false)
        initView(view)
        clickListner()
        return view
    }

    private fun initView(view: View) {
        mt_editText = view.findViewById(R.id.mt_editText)
        // The keyboard is hidden as soon as the field is found.
        hideKeyboard(mt_editText)
        img_menu = view.findViewById(R.id.img_menu)
    }


    private fun clickListner() {

        img_menu.setOnClickListener {
            // The keyboard is closed before the drawer opens. The cast requires the host activity
            // to be HomeActivity.
            hideKeyboard(mt_editText)
            (activity as HomeActivity?)!!.openDrawer()
        }

        // The search action passes the entered text on to the tab switcher
        mt_editText.setOnEditorActionListener { textView, i, keyEvent ->
            if (i == EditorInfo.IME_ACTION_SEARCH) {

                hideKeyboard(mt_editText)

                val bundle = Bundle()
                // The text goes under the key "data"; an empty field passes an empty string.
                bundle.putString("data", mt_editText.text.toString())

                // The activity's layout must contain the nav_host_fragment container.
                val navController = Navigation.findNavController(
                    activity!!, R.id.nav_host_fragment
                )
                navController.navigate(R.id.action_homeFragment_to_tabSwitcher, bundle)
            }
            // True is returned for every editor action, not only search, so each one counts as
            // handled.
            true
        }


    }

    private fun hideKeyboard(view: View) {
        val inputMethodManager = view.context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }


}
