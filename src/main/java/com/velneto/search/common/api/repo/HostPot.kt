package com.velneto.search.common.api.repo

/**
 * Hot words from the backend's getHost, stored as JSON under "config"/"hostPot".
 * start is the index the next read begins from.
 */
class HostPot {
    var result: List<String>? = null
    var start: Int = 0
}
