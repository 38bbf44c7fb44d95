package sydavex.mcugcampina.clutama

import android.content.Context
import android.database.Cursor

import org.json.JSONObject

import sydavex.mcugcampina.clsumum.config

class DetailCugClass    /** Constructor  */
(private val c: Context) {
    var ErrMsg: String
    var DispMsg: String

    init {
        ErrMsg = ""
        DispMsg = ""
    }

    /*************************************************************************************************
     * Func      : SetDetCug
     * Sasaran   : detail satu CUG sebagai objek JSON
     */
    fun SetDetCug(iidcug: String): String {
        var acur: Cursor? = null
        var jobjCust: JSONObject? = null
        jobjCust = JSONObject()
        // With a null adapter or no rows, the result is "{}". If several rows match, each one
        // overwrites the same keys, so the last row wins.
        acur = config.cugAdapter?.getCugById(iidcug)
        if (acur != null) {
            acur.moveToFirst()
            while (!acur.isAfterLast) {
                if (acur.getColumnName(0) != null) {
                    try {
                        jobjCust.put("idtelp", acur.getString(0))
                        jobjCust.put("telp", acur.getString(1))
                        jobjCust.put("idsoff", acur.getString(2))
                        jobjCust.put("descsoff", config.Replaceweirdchar(acur.getString(3)))
                        jobjCust.put("nama", config.Replaceweirdchar(acur.getString(4)))
                        jobjCust.put("kota", config.Replaceweirdchar(acur.getString(5)))
                        jobjCust.put("posisi", config.Replaceweirdchar(acur.getString(6)))
                    } catch (e: Exception) {
                        ErrMsg = e.toString()
                    }
                }
                acur.moveToNext()
            }
            acur.close()
        }
        return jobjCust.toString()
    }
}
