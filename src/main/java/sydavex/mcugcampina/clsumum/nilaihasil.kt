/*
 * A plain holder whose fields stay null until a caller sets them.
 */
package sydavex.mcugcampina.clsumum

/**
 * The outcome of a call: hasil tells whether it worked, errMsg why it did not.
 */
class nilaihasil {
    var hasil: Boolean? = null
    var errMsg: String? = null
}
