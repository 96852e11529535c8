package com.velneto.search.common.utils

/**
 * The backend's config JSON:
 * {"infoflowurl":{"url":..,"type":0},"videoUrl":{"url":..,"type":0},"videoLiteUrl":{"url":"TZ","type":1}}.
 * Every property has a default, so Gson builds it through the no-arg constructor and an entry the
 * JSON lacks stays an empty Entry.
 */
class ServerConfig {
    var infoflowurl = Entry()
    var videoUrl = Entry()
    var videoLiteUrl = Entry()

    class Entry {
        /** null when the JSON gives no url or an empty one, so callers keep their own value. */
        var url: String? = null
            get() = field?.takeIf { it.isNotEmpty() }
        var type: Int = 0
    }
}
