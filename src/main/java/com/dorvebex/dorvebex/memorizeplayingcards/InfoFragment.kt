package com.dorvebex.dorvebex.memorizeplayingcards

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

/** Fragment for viewing info documentation.
 * Nothing fancy. Just loads a webview with the info text and allows the
 * user to zoom in/out. */
class InfoFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    val infoText = "file:///android_asset/mpc_info_app.htm"


    /**
     * This reuses the help layout, WebView id and help title; only the subtitle and the page
     * differ from HelpFragment.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_help, container, false)
        (getActivity() as AppCompatActivity).supportActionBar?.title = getString(R.string.help_title)
        (getActivity() as AppCompatActivity).supportActionBar?.subtitle = getString(R.string.info_subtitle)
        // The page is read from the app's bundled assets.
        v.findViewById<WebView>(R.id.help_text_wv).loadUrl(infoText)
        v.findViewById<WebView>(R.id.help_text_wv).settings.builtInZoomControls = true

        return v
    }

}
