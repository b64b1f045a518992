/*
 * Collects a name, email and message from a contact form and posts them as one JSON object to a
 * remote endpoint through Retrofit. onCreateView inflates the layout, binds the fields, then
 * attaches the submit listener, which validates the fields before submitForm sends them. While the
 * call runs, a non-cancelable progress dialog covers the screen. Both callbacks dismiss it, and
 * result toasts appear only while the fragment still has a context.
 */
package com.app.downloadall.fragment

import android.app.AlertDialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.app.downloadall.R
import com.app.downloadall.model.ContactModel
import com.app.downloadall.util.ApiService
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.JsonObject

import dmax.dialog.SpotsDialog

import es.dmoral.toasty.Toasty

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ContactFragment : Fragment() {

    //view
    private lateinit var mt_editText: TextInputEditText

    private lateinit var mt_email: TextInputEditText
    private lateinit var mt_message: TextInputEditText

    //button
    private lateinit var btnSubmit: MaterialButton

    /**
     * Assigned in showProgress, which submitForm calls before enqueueing, so it is set by the time
     * either callback dismisses it.
     */
    private lateinit var dialog: AlertDialog

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.contact_fragment_layout, container, false)
        // Must run before clickListner, which reads btnSubmit, a lateinit field assigned here.
        initView(view)
        clickListner()
        return view
    }

    private fun initView(view: View) {
        mt_editText = view.findViewById(R.id.mt_editText)
        mt_email = view.findViewById(R.id.mt_email)
        mt_message = view.findViewById(R.id.mt_message)
        btnSubmit = view.findViewById(R.id.btnSubmit)
    }

    private fun showProgress() {
        // Each call builds a new dialog. Because it is non-cancelable, only the request callbacks
        // close it.
        dialog = SpotsDialog.Builder()
            .setContext(activity)
            .setMessage("Please Wait..")
            .setCancelable(false)
            .build()
        dialog.show()
    }

    private fun clickListner() {
        btnSubmit.setOnClickListener {
            // Checked in the order name, email, message; the first empty field shows its toast and
            // nothing is sent. Text made only of spaces counts as filled.
            if (mt_editText.text.isNullOrEmpty()) {
                Toasty.error(context!!, "Enter name", Toasty.LENGTH_SHORT).show()
            } else if (mt_email.text.isNullOrEmpty()) {
                Toasty.error(context!!, "Enter email", Toasty.LENGTH_SHORT).show()
            } else if (mt_message.text.isNullOrEmpty()) {
                Toasty.error(context!!, "Enter message", Toasty.LENGTH_SHORT).show()
            } else {
                submitForm()
            }
        }
    }

    private fun submitForm() {

        val obj = JsonObject().apply {
            addProperty("name", mt_editText.text.toString())
            addProperty("email", mt_email.text.toString())
            addProperty("message", mt_message.text.toString())
        }
        showProgress()

        // A new client and Retrofit instance are built on each submission. BODY level logs the
        // full request and response bodies, including the entered text.
        val httpLoggingInterceptor =
            HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.BODY
            }
        val client =
            OkHttpClient().newBuilder()
                .addInterceptor(httpLoggingInterceptor)
                .build()

        val service = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(System.getProperty("contact.url", "https://contact.example/getallfilesweb/"))
            .client(client)
            .build().create(ApiService::class.java)
        // enqueue runs the call asynchronously. On Android, Retrofit delivers both callbacks on
        // the main thread, so they can update the dialog and toasts.
        service.contactUs(obj)
            .enqueue(
                object : Callback<ContactModel> {
                    override fun onFailure(call: Call<ContactModel>, t: Throwable) {
                        Log.e("TAG", t.message.toString())
                        // The fragment may be detached by the time the call fails, so the toast is
                        // shown only while a context is still present.
                        context?.let {
                            Toasty.error(it, "Please try again later", Toasty.LENGTH_SHORT).show()
                        }
                        dialog.dismiss()
                    }

                    override fun onResponse(
                        call: Call<ContactModel>,
                        response: Response<ContactModel>
                    ) {
                        // Dismissed for every HTTP response, including error codes; a toast is
                        // shown only for 2xx responses, and only while the form is still attached.
                        dialog.dismiss()
                        if (response.isSuccessful) {
                            val model = response.body()
                            context?.let { Toasty.success(it, model!!.msg, Toasty.LENGTH_SHORT).show() }
                        }
                    }
                })
    }


}
