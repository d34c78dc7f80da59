/*
 * Holds any delegate object together with an integer kind that is fixed at construction.
 */
package app.callback

import app.room.dao.SingleDaoHolderAlt

class CallbackAdapter {

    @JvmField
    val kind: Int

    @JvmField
    var delegate: Any? = null


    constructor(delegate: Any?, kind: Int) {
        this.kind = kind
        this.delegate = delegate
    }

    /**
     * Always tags the given DAO holder with kind 23.
     */
    constructor(dao: SingleDaoHolderAlt) {
        kind = 23
        delegate = dao
    }
}
