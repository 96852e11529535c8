/*
 * A search entry built from a name, a URL and a flag, with a counter and nested entries; extraReal
 * returns searchKey.
 */
package com.velneto.search.common.api.repo

import com.velneto.search.common.base.ApiEntity

class SearchValue(var name: String, var url: String, var isUrl: Boolean) : ApiEntity() {

    var hostPot: ArrayList<String>? = null
    var searchNumber = 0
    /**
     * realName and realUrl start equal to the constructor arguments but can change independently.
     */
    var realName = name
    var realUrl = url
    override fun extraReal(): Any {
        return searchKey
    }


    lateinit var searchKey: SearchValue
    lateinit var historyList: ArrayList<SearchValue>
}
