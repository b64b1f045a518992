/*
 * Turns text passed under "data" into a web address or a Google search link, shows it in a WebView
 * with an address bar, a progress bar and back-key handling, and sends the current page to a
 * download service. Every page change writes the shared url field and the bar, and each finished
 * page sets siteName and adds a history row. The download button first builds a blocking dialog,
 * then RetrofitCall posts url through ApiService. A successful list of UrlModel goes with siteName
 * to the download screen. initView must run before clickListner, and showProgress before anything
 * that dismisses dialog.
 */
package com.app.downloadall.fragment

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.navigation.Navigation

import com.app.downloadall.R
import com.app.downloadall.activity.HomeActivity
import com.app.downloadall.model.UrlModel
import com.app.downloadall.model.WebModel
import com.app.downloadall.util.ApiService
import com.app.downloadall.util.DbHelper
import com.google.android.material.button.MaterialButton

import de.mrapp.android.tabswitcher.TabSwitcher

import dmax.dialog.SpotsDialog

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class BrowserFragment : Fragment() {

    private lateinit var webView: WebView
    private lateinit var btn_download: MaterialButton
    private lateinit var progress_horizontal: ProgressBar
    private lateinit var img_menu:ImageView
    private lateinit var et_url:EditText
    private lateinit var list:ArrayList<UrlModel>
    /**
     * Built only by showProgress; dismissing it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dialog: AlertDialog
    private var tabswitcher: TabSwitcher? =null
    private var siteName: String? =null
    /**
     * Current page address, written by initView, the search action and link clicks, and read with
     * !! by initWebView and RetrofitCall.
     */
    private var url:String?=null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view =inflater.inflate(R.layout.browser_fragment_layout, container, false)
        // The listeners set up next use views that initView assigns, and initView also loads the
        // first page.
        initView(view)
        clickListner()

        return view
    }

    private fun initView(view: View) {
        list=ArrayList()
        webView=view.findViewById(R.id.webView)
        btn_download=view.findViewById(R.id.btn_download)
        progress_horizontal=view.findViewById(R.id.progress_horizontal)
        progress_horizontal.isIndeterminate=true
        img_menu=view.findViewById(R.id.img_menu)
        et_url=view.findViewById(R.id.et_url)
        // A missing arguments bundle or "data" key throws here.
        var data:String? =arguments!!.getString("data")
        Log.e("TAG",data!!)
        if (!data.contains("https://") && !data.contains("http://"))
        {
          val temp_url="https://$data"
            if (checkWebsite(temp_url))
           url=temp_url
            else
                url="https://www.google.com/search?q=${Uri.encode(data)}"

        }
        else
        {
            if (checkWebsite(data))
                url=data
            else
                url="https://www.google.com/search?q=${Uri.encode(data)}"
        }

        et_url.setText(url)
        checkWebsite(data)
         initWebView()
    }

    private fun clickListner() {
        et_url.setOnEditorActionListener(object :TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the search key acts, but every editor action is reported as handled.
                if (actionId== EditorInfo.IME_ACTION_SEARCH)
                {
                    if (checkWebsite(et_url.text.toString()))
                        url=et_url.text.toString().let { if (it.contains("https://") || it.contains("http://")) it else "https://$it" }
                    else
                    url ="https://www.google.com/search?q="+Uri.encode(et_url.text.toString())

                      et_url.setText(url)
                    initWebView()
                }

                return true

            }

        })
        webView.setOnKeyListener(object :View.OnKeyListener{
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Every event that is not a key press is consumed, so the back handling runs once
                // per press, not also on release.
                if (event!!.action != KeyEvent.ACTION_DOWN)
                    return true
                if (keyCode==KeyEvent.KEYCODE_BACK)
                {
                    // Back first walks the WebView's own history and leaves the screen only when
                    // there is none.
                    if (webView.canGoBack())
                        webView.goBack()
                    else
                    {

                        val navController=Navigation.findNavController(activity!!,R.id.nav_host_fragment)
                        navController.popBackStack()
                    }

                    return true
                }


                // Other keys pass on to the WebView.
                return false

            }

        })
        btn_download.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // The dialog must exist before the request, because both request callbacks dismiss
                // it.
                showProgress()
                RetrofitCall()
            }

        })
        img_menu.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                (activity as HomeActivity?)!!.openDrawer()
            }

        })
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {

        // Scripts and DOM storage are on so pages that build their content in JavaScript still
        // render.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.allowFileAccess = true
        webView.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)

        webView.webViewClient = WebViewClient()
        webView.webViewClient=object : WebViewClient()
        {
            // Loading the link here and returning true keeps it in this WebView, and copying it
            // into url makes the download button send the page now shown.
            override fun shouldOverrideUrlLoading(view: WebView, urlchanged: String): Boolean {
                view.loadUrl(urlchanged)

                url= urlchanged
                et_url.setText(url)
                progress_horizontal.visibility= View.VISIBLE
                return true
            }

            // The url parameter shadows the field, so only siteName is updated here. The page
            // title is sent as "site" with the download list, and the page is kept in the history.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The bar is shown again by the next link click.
                progress_horizontal.visibility= View.GONE
                siteName=view!!.title
                DbHelper(view.context).addHistory(WebModel(siteName.toString(), url.toString(), ""))
            }

            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                // Hiding the bar on errors too keeps it from running after a failed load.
                progress_horizontal.visibility= View.GONE

            }

        }
        // url is always set by initView or the search action before this runs.
        webView.loadUrl(url!!)

    }

    // Loose check whether the text looks like a web address
    private fun checkWebsite(search: String): Boolean {
        // Needs 2 to 256 allowed characters, a dot and 2 to 6 lowercase letters; containsMatchIn
        // accepts a match anywhere, so "see example.com now" passes.
        val regex =
            "[(http(s)?):\\/\\/(www\\.)?a-zA-Z0-9@:%._\\+~#=]{2,256}\\.[a-z]{2,6}\\b([-a-zA-Z0-9@:%_\\+.~#?&//=]*)".toRegex()
        return regex.containsMatchIn(search)


    }

    /**
     * Fetches the page with a blocking Jsoup request, collects image and video addresses and takes
     * the title as siteName, then closes the dialog and opens the download screen.
     */
    suspend fun documetDownload( url: String) {

        // Sets drop repeats, so an image found many times is kept once.
        val imageSet = HashSet<String>()
        val VideoSet = HashSet<String>()
        val html: Document =
                Jsoup.connect(url).userAgent("Mozilla").header("Accept", "text/html")
                    .header("Accept-Encoding", "gzip,deflate")
                    .header("Accept-Language", "it-IT,en;q=0.8,en-US;q=0.6,de;q=0.4,it;q=0.2,es;q=0.2")
                    .header("Connection", "keep-alive")
                    .ignoreContentType(true).ignoreHttpErrors(true).get()
        siteName=html.title()
        for (div in html.select("div")) {
            for (img in html.select("img")) {

                val element: Element =img.select("img").first()
                val src: String = element.attr("abs:src")
                val data: String = img.attr("data-src")
                imageSet.add(src)
                imageSet.add(data)

                // When both are empty the raw src is tried; empty strings already added are
                // skipped further down.
                if (src.isEmpty() && data.isEmpty())
                    imageSet.add(element.attr("src"))


            }
            for (video in html.select("video")) {

                for (source in video.children()) {

                    // Takes the src of each child of a video tag, such as its source tags.
                    VideoSet.add(source.attr("src"))
                }
            }
            Log.e("TAG",html.select("iframe").html())
            for (iframe in html.select("iframe")) {
                Log.e("TAG",iframe.html())
            }

        }

        imageSet.forEach{
            if (it.isNotEmpty())
            {
            }
        }
        VideoSet.forEach{
            if (it.isNotEmpty())
            {
            }
        }

       dialog.dismiss()
        Log.e("TAG",imageSet.size.toString())
        val bundle = Bundle()
        // list is the last service result, or the empty list from initView.
        bundle.putSerializable("data", list)
        bundle.putString("site",siteName)
        val navController=Navigation.findNavController(activity!!,R.id.nav_host_fragment)
        navController.navigate(R.id.action_tabSwitcher_to_downloadFragment,bundle)
        Log.e("TAG",list.size.toString())


    }

    private fun showProgress() {
        // Not cancelable, so the user cannot close it while the request is pending.
        dialog= SpotsDialog.Builder().setContext(activity).setMessage("Please Wait..").setCancelable(false).build()
        dialog.show()
    }


    //Retrofit
    fun RetrofitCall(){
        // Level.BODY writes full request and response bodies to the log.
        val okHttpClient= OkHttpClient().newBuilder().addInterceptor(
            HttpLoggingInterceptor().setLevel(
                HttpLoggingInterceptor.Level.BODY)
        ).build()
        // The base address comes from the "api.url" system property, or the default when it is
        // unset.
        val service=Retrofit.Builder().addConverterFactory(GsonConverterFactory.create()).baseUrl(System.getProperty("api.url", "https://api.example/")).client(okHttpClient).build().create(
            ApiService::class.java)

        val response=service.getStringResponse(url!!)
        response.enqueue(object :Callback<List<UrlModel>>{
            // On failure the dialog closes and the user stays on the page.
            override fun onFailure(call: Call<List<UrlModel>>, t: Throwable) {
                Log.e("TAG",t.message.toString())
               dialog.dismiss()
            }

            override fun onResponse(
                call: Call<List<UrlModel>>,
                response: Response<List<UrlModel>>
            ) {
                dialog.dismiss()
                // A non-2xx reply only closes the dialog.
                if (response.isSuccessful) {
                    list= response.body() as ArrayList<UrlModel>
                    val bundle = Bundle()
                    bundle.putSerializable("data", list)
                    bundle.putString("site",siteName)
                    Log.e("TAG",list.size.toString())
                    // A screen that turned or closed meanwhile has no activity left to navigate.
                    val navController=Navigation.findNavController(activity ?: return,R.id.nav_host_fragment)
                    navController.navigate(R.id.action_tabSwitcher_to_downloadFragment,bundle)
                }

            }

        })

    }


    // File name at the end of the url, or a default name
    private fun getName(url: String): String {

        val pattern = "(?=\\w+\\.\\w{3,4}$).+".toRegex()

        val results = pattern.findAll(url).map { it.value }.toList()

        if (results.isNotEmpty())

            return results[0]

        return "temp.jpg"
    }


}
