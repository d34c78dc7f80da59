/*
 * A function object that runs a WorkTransactionRunnable for one work name inside a transaction on
 * the manager's database, then calls h_2.b with three of the manager's fields once the transaction
 * has run.
 */
package work

import g3.h_2
import g3.r_2

class WorkTransactionTask private constructor(
        private val mode: Int,
        private val workName: String,
        private val workManager: r_2
) : () -> Unit {

    /**
     * The two public constructors differ only in argument order, which selects mode 1 or 0 for the
     * runnable.
     */
    constructor(workManager: r_2, workName: String) : this(1, workName, workManager)

    constructor(workName: String, workManager: r_2) : this(0, workName, workManager)

    override fun invoke() {
        val database = workManager.c
        database.runInTransaction(WorkTransactionRunnable(database, workName, workManager, mode))
        h_2.b(workManager.b, workManager.c, workManager.e)
    }
}
