/*
 * Plain mutable record of six string fields, each starting empty.
 */
package sydavex.mcugcampina.clsumum

open class ccug {
    var id:String=""
    var nama:String=""
    var notelp:String=""
    var kota:String=""
    var idsoff:String=""
    var descsoff:String=""
}
