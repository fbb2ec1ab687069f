package com.dorvebex.dorvebex.memorizeplayingcards

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

/** Fragment for viewing help documentation.
 * Nothing fancy. Just loads a webview with the help text and allows the
 * user to zoom in/out. */
class HelpFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    val helpText = "file:///android_asset/mpc_help.htm"


    /**
     * The action bar is set through a cast, so this fragment must be hosted by an
     * AppCompatActivity.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_help, container, false)
        (getActivity() as AppCompatActivity).supportActionBar?.title = getString(R.string.help_title)
        (getActivity() as AppCompatActivity).supportActionBar?.subtitle = getString(R.string.help_subtitle)
        v.findViewById<WebView>(R.id.help_text_wv).loadUrl(helpText)
        // Pinch zoom is turned on for the same WebView that loads the page.
        v.findViewById<WebView>(R.id.help_text_wv).settings.builtInZoomControls = true

        return v
    }

}
