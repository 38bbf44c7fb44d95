package sydavex.mcugcampina.clutama

import android.content.Context
import android.widget.Toast

import org.json.JSONArray
import org.json.JSONObject

import sydavex.mcugcampina.clsumum.Database
import sydavex.mcugcampina.clsumum.config
import sydavex.mcugcampina.clsumum.mvitem

class ListSoffClass(private val c: Context) {
    var ErrMsg = ""
    var DispMsg = ""

    /*************************************************************************************************
     * Func      : GetListSoff
     * Sasaran   : ambil daftar CUG dari server dan simpan ke tabel lokal
     */
    fun GetListSoff() {
        var aVersiProd = ""
        val acur = config.configAdapter?.getConfigBy("mastercug")
        if (acur != null) {
            acur.moveToFirst()
            aVersiProd = acur.getString(2)
            acur.close()
        }
        // Item 2 carries column 2 of the stored "mastercug" config row. If no config cursor comes
        // back, aVersiProd keeps its initial value.
        val amvitem = mvitem()
        amvitem.SetData(1, "1")
        amvitem.SetData(2, aVersiProd)
        val asrvutc = Database.Cug_GetLisCug(amvitem)
        if (asrvutc.iErrMsg == null) {
            val aAt1: List<String> = asrvutc._at1!!.split(config.VM.toString())
            val aAt2: List<String> = asrvutc._at2!!.split(config.VM.toString())
            val aAt3: List<String> = asrvutc._at3!!.split(config.VM.toString())
            val aAt4: List<String> = asrvutc._at4!!.split(config.VM.toString())
            val aAt5: List<String> = asrvutc._at5!!.split(config.VM.toString())
            val aAt6: List<String> = asrvutc._at6!!.split(config.VM.toString())
            // The record count comes from _at1 only, and an empty _at1 is no record. Every other
            // list is indexed by the same i, so a shorter list throws out of range.
            val ajmlrec: Int = if (asrvutc._at1 == "") 0 else aAt1.size
            try {
                // A failure to clear is only recorded and does not stop the inserts, so old rows
                // may stay beside new ones.
                config.cugAdapter!!.deleteAll()
            } catch (e: Exception) {
                ErrMsg = e.toString()
            }
            try {
                for (i in 0..ajmlrec - 1) {
                    config.cugAdapter!!.createCug(aAt1[i],
                            aAt2[i].toUpperCase(),
                            aAt3[i], aAt4[i], aAt5[i], aAt6[i])
                }
                // The version is stored and the toast appears only when every insert succeeds. A
                // failing insert stops the loop and keeps the rows already created.
                config.configAdapter?.updateConfig("mastercug", asrvutc._at10!!)
                Toast.makeText(c, "List Data Terupdate", Toast.LENGTH_LONG).show()
            } catch (e: Exception) {
                ErrMsg = e.toString()
            }
        }
    }

    /*************************************************************************************************
     * Func      : SetListSoff
     * Sasaran   : daftar semua CUG sebagai array JSON
     */
    fun SetListSoff(): String {
        val jArrayCust = JSONArray()
        val acur = config.cugAdapter?.fetchAllCug()
        if (acur != null) {
            acur.moveToFirst()
            while (!acur.isAfterLast) {
                // A fresh object per row. It is appended even if a put fails, so the array length
                // always equals the cursor row count.
                val jobjCust = JSONObject()
                if (acur.getColumnName(0) != null) {
                    try {
                        jobjCust.put("idcug", acur.getString(0))
                        jobjCust.put("idsoff", acur.getString(2))
                        jobjCust.put("descsoff", config.Replaceweirdchar(acur.getString(3)))
                    } catch (e: Exception) {
                        ErrMsg = e.toString()
                    }
                }
                jArrayCust.put(jobjCust)
                acur.moveToNext()
            }
            acur.close()
        }
        // An empty list is "", which the page is told as kosong.
        return if (jArrayCust.length() > 0) jArrayCust.toString() else ""
    }

    /*************************************************************************************************
     * Func      : SaveSoff
     * Sasaran   : simpan setup bila iid "1", selain itu hapus semua setup
     */
    fun SaveSoff(aidsoff: String, adescsoff: String, iid: String) {
        // Any iid other than "1", including an empty one, deletes all setup rows.
        if (iid == "1") config.setupAdapter?.createSetup(aidsoff, adescsoff) else config.setupAdapter?.deleteAll()
    }

    /*************************************************************************************************
     * Func      : ReadSoff
     * Sasaran   : baca setup tersimpan
     */
    fun ReadSoff(): String {
        var adata = ""
        val acur = config.setupAdapter?.fetchAllSetup()
        if (acur != null) {
            acur.moveToFirst()
            while (!acur.isAfterLast) {
                if (acur.getColumnName(0) != null) {
                    // Only the last row is kept, joined as column 1, a dash, then column 2. For
                    // example, "07" and "Pusat" give "07-Pusat". With no rows the result is "".
                    adata = acur.getString(1) + "-" + acur.getString(2)
                }
                acur.moveToNext()
            }
            acur.close()
        }
        return adata
    }
}
