/*
 * An event bus message: an action code plus up to four optional payload slots, filled by the
 * constructor overloads.
 */
package com.velneto.search.common.bean

class BusEvent(var act: Int?) {

    var obj: Any? = null
    var obj1: Any? = null
    var obj2: Any? = null
    var obj3: Any? = null

    /**
     * Each wider constructor chains to the narrower one, so any slot not passed stays null.
     */
    constructor(act: Int?, obj: Any?) : this(act) {
        this.obj = obj
    }

    constructor(act: Int?, obj: Any?, obj1: Any?) : this(act, obj) {
        this.obj1 = obj1
    }

    constructor(act: Int?, obj: Any?, obj1: Any?, obj2: Any?) : this(act, obj, obj1) {
        this.obj2 = obj2
    }

    constructor(act: Int?, obj: Any?, obj1: Any?, obj2: Any?, obj3: Any?) : this(act, obj, obj1, obj2) {
        this.obj3 = obj3
    }

}
