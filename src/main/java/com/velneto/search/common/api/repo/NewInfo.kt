/*
 * An API entity carrying a title, image fields and a resource string, plus nested instances of
 * itself.
 */
package com.velneto.search.common.api.repo

import com.velneto.search.common.base.ApiEntity

class NewInfo : ApiEntity() {

    var singleImage: String? = null
    var resource: String? = null
    var title: String? = null
    var image: List<String>? = null
    lateinit var newInfo: NewInfo
    lateinit var newInfoList: ArrayList<NewInfo>
    /**
     * Returns newInfoList, which throws if it was never assigned.
     */
    override fun extraReal(): Any {
        return newInfoList
    }

}
