/*
 * Gates MainActivity behind privacy consent: a stored acceptance goes straight on, and otherwise
 * the consent layout's accept, decline and inset listeners take over.
 */
package com.solriza.planitlive

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.photo.FinishOnClickListener
import app.photo.InsetsPaddingListener
import app.photo.PrivacyAcceptListener

/**
 * The launcher: shows the privacy text until consent is given, then opens MainActivity.
 */
class PrivacyConsentActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The "flutter." prefixed key in FlutterSharedPreferences is where Flutter's
        // shared_preferences plugin stores values, so Dart reads it as privacy_accepted.
        super.onCreate(savedInstanceState)
        // Consent already stored by PrivacyAcceptListener goes straight on.
        if (getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
                .getBoolean("flutter.privacy_accepted", false)) {
            // Returning here skips inflating the consent layout.
            proceed()
            return
        }
        setContentView(R.layout.activity_privacy_consent)
        val status = findViewById<TextView>(R.id.privacy_status)!!
        findViewById<TextView>(R.id.privacy_accept)!!.setOnClickListener(PrivacyAcceptListener(this, status))
        findViewById<TextView>(R.id.privacy_decline)!!.setOnClickListener(FinishOnClickListener(this))
        findViewById<View>(R.id.privacy_root)!!.setOnApplyWindowInsetsListener(InsetsPaddingListener(this))
    }

    /** dp to pixels on this screen. */
    fun dp(value: Int): Int = (value * resources.displayMetrics.density + 0.5f).toInt()

    fun proceed() {
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing means Back from MainActivity does not return to this screen.
        finish()
    }
}
