package com.example

import android.net.Uri

// Ad and tracker hosts; a request to one of them or to any of its subdomains counts as an ad
private val adDomains = listOf(
    "doubleclick.net",
    "googlesyndication.com",
    "googleadservices.com",
    "google-analytics.com",
    "adnxs.com",
    "amazon-adsystem.com",
    "criteo.com",
    "taboola.com",
    "outbrain.com",
    "scorecardresearch.com"
)

/**
 * A host matches when it equals a listed domain or ends with a dot plus that domain.
 */
fun isAdUrl(url: String): Boolean {
    val host = Uri.parse(url).host?.lowercase() ?: return false
    // The leading dot keeps notdoubleclick.net from matching doubleclick.net, while
    // stats.g.doubleclick.net still matches.
    return adDomains.any { host == it || host.endsWith(".$it") }
}
