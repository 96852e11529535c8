/*
 * Base for API responses: an error code and message, plus an abstract payload accessor.
 */
package com.velneto.search.common.base

abstract class ApiEntity : BaseEntity() {

    /**
     * Defaults to 0, the same value as ERR.
     */
    var errCode: Int? = 0
    var errMsg: String? = null

    @Throws(Exception::class)
    abstract fun extraReal(): Any?

    companion object {
        internal val ERR: Int = 0
        internal var ERR_EXPIRED_SESSION: Int = 1
            private set
    }
}
