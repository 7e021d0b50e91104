package com.ld.an.phd

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import com.ld.an.phd.extension.clickWithDebounce
import com.ld.an.phd.util.Util
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * The Retrofit behind WebAPI: the shop's API over the given client, JSON through the activity's Moshi.
 */
fun retrofitBuilder(activity: MainActivity, okhttp: OkHttpClient): Retrofit {
    return Retrofit.Builder()
        .baseUrl(BuildConfig.appWebService)
        .client(okhttp)
        .addConverterFactory(MoshiConverterFactory.create(activity.moshi))
        .build()
}

/**
 * Shows the top bar when status is true, else hides it; its close area loads the URL the page kept.
 */
fun runShowTopBar(status: Boolean, activity: MainActivity) {
    activity.binding.topBar.visibility = if (status) View.VISIBLE else View.GONE
    activity.binding.layoutShopItemDetailClose.clickWithDebounce {
        activity.reloadURL(activity.returnURL)
    }
}

/**
 * Hides the top bar once the page has no URL to return to; showing waits for the page to finish.
 */
fun runDismissTopBar(status: Boolean, activity: MainActivity) {
    if (!status) activity.binding.topBar.visibility = View.GONE
}

/**
 * Asks the user to update; the only way on is the button, which opens the update URL.
 */
fun runUpdateApp(updateUrl: String, activity: MainActivity) {
    Util.showDialog(activity, R.string.force_update_message, false, onClickListener = DialogInterface.OnClickListener { _, _ ->
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)))
    })
}
