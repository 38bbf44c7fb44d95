/*
 * Builds one JSON object for a single CUG entry, read by id through config.cugAdapter, and returns
 * it as a string. ErrMsg keeps the text of the last failed read.
 */
package sydavex.mcugcampina.clutama

import android.content.Context

import org.json.JSONObject

import sydavex.mcugcampina.clsumum.config

class DetailCugClass(private val c: Context) {
    var ErrMsg = ""
    var DispMsg = ""

    /*************************************************************************************************
     * Func      : SetDetCug
     * Sasaran   : detail satu CUG sebagai objek JSON
     */
    fun SetDetCug(iidcug: String): String {
        // One object serves every row, so when the query gives several rows the later row
        // overwrites the earlier keys; with no rows or no adapter the result is "{}".
        val jobjCust = JSONObject()
        val acur = config.cugAdapter?.getCugById(iidcug)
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
