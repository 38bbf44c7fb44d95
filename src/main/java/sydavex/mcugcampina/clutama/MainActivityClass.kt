/*
 * Lists the CUG entries of one soff as a JSON array string and counts them, each through its own
 * config.cugAdapter call. Each cursor row becomes one object. ErrMsg keeps the text of the last
 * failed put.
 */
package sydavex.mcugcampina.clutama

import android.content.Context

import org.json.JSONArray
import org.json.JSONObject

import sydavex.mcugcampina.clsumum.config

class MainActivityClass(private val c: Context) {
    var ErrMsg = ""
    var DispMsg = ""

    /*************************************************************************************************
     * Func      : SetListCug
     * Sasaran   : daftar CUG per soff sebagai array JSON
     */
    fun SetListCug(iidsoff: String): String {
        val jArrayCust = JSONArray()
        val acur = config.cugAdapter?.getCugBySoff(iidsoff)
        if (acur != null) {
            acur.moveToFirst()
            while (!acur.isAfterLast) {
                // A fresh object is made for each row and added even when its puts fail partway,
                // so three cursor rows always give three array entries.
                val jobjCust = JSONObject()
                if (acur.getColumnName(0) != null) {
                    try {
                        jobjCust.put("idcug", acur.getString(0))
                        jobjCust.put("telp", acur.getString(1))
                        jobjCust.put("idsoff", acur.getString(2))
                        // This query puts nama, kota and posisi at columns 3 to 5, while the by-id
                        // query in SetDetCug has descsoff at column 3.
                        jobjCust.put("nama", config.Replaceweirdchar(acur.getString(3)))
                        jobjCust.put("kota", config.Replaceweirdchar(acur.getString(4)))
                        jobjCust.put("posisi", config.Replaceweirdchar(acur.getString(5)))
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
     * Func      : SetTotalCug
     * Sasaran   : jumlah CUG per soff
     */
    fun SetTotalCug(iidsoff: String): Int {
        return config.cugAdapter?.getCountCugBySoff(iidsoff) as Int
    }
}
