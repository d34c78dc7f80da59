/*
 * Pairs any target object with an integer kind tag; a SingleDaoHolder always gets kind 20.
 */
package app.retrofit

import app.room.dao.SingleDaoHolder

class MultiCallbackAdapter {

    @JvmField
    val kind: Int

    @JvmField
    var target: Any? = null


    constructor(value: Any, kind: Int) {
        this.kind = kind
        target = value
    }

    constructor(dao: SingleDaoHolder) {
        kind = 20
        target = dao
    }
}
