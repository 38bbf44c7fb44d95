/*
 * Splits each get_sp result into attributes: SetHasil keeps the whole record through super, then
 * reads attributes 1 to 6 and 10 with mvitem.
 */
package sydavex.mcugcampina.webservice

import sydavex.mcugcampina.clsumum.mvitem

/**
 * get_sp with the result split into its attributes: _at1.._at6 are the config.VM lists of telp,
 * soff, nama, descsoff, kota and posisi, _at10 the list's version.
 */
class GET_SP_MV_DET : Get_SP_MV() {
    var _at1: String? = null
    var _at2: String? = null
    var _at3: String? = null
    var _at4: String? = null
    var _at5: String? = null
    var _at6: String? = null
    var _at10: String? = null

    override fun SetHasil(aHasil: String?) {
        super.SetHasil(aHasil)
        val amv = mvitem()
        // A null result is read as an empty record, so every attribute becomes "" rather than
        // null.
        amv.SetData(aHasil ?: "")
        _at1 = amv.GetData(1)
        _at2 = amv.GetData(2)
        _at3 = amv.GetData(3)
        _at4 = amv.GetData(4)
        _at5 = amv.GetData(5)
        _at6 = amv.GetData(6)
        _at10 = amv.GetData(10)
    }
}
