/*
 * Shared app-wide state and text helpers. Its mutable fields hold server identifiers, table names
 * and the adapter instances that other code assigns and reuses. Helpers format the current time,
 * convert date strings between patterns, clean text, pick one element out of VM-separated data,
 * format currency and map empty values to "-". VM and VN are the separators the helpers split on
 * or strip.
 */
package sydavex.mcugcampina.clsumum

import java.io.IOException
import java.text.DateFormat
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import sydavex.mcugcampina.adapter.ConfigAdapter
import sydavex.mcugcampina.adapter.CugAdapter
import sydavex.mcugcampina.adapter.SetupAdapter

object config {
    var serverdb = "2000"
    var version: String? = null
    var myuser: cuser? = null

    var UrlDefault = "http://b2b.company.example/ws_middle3/service.asmx"



    var Url3 = "http://b2b.company.example/ws_middle3/service.asmx"




    var Url5 = "http://b2b.company.example/safemiddle5/service.asmx"



    /**
     * DBHelper and the adapters build their SQL from these names, so a change here renames the
     * tables they use.
     */
    var rsListCug = "mst_listcug"
    var rsConfig = "mst_config"
    var rsSetup = "mst_setup"
    var cugAdapter: CugAdapter? = null
    var configAdapter: ConfigAdapter? = null
    var setupAdapter: SetupAdapter? = null

    val VM = 253.toChar()
    val VN = 250.toChar()
    val AM = 254.toChar()


    var serverOrc: String = "1000ORC"






    /**
     * Both time helpers use the device's default time zone and differ only in pattern:
     * month-day-year here, and year-month-day with no separators in JamSekarang.
     */
    fun Tglsekarang(): String {
        val asdf = SimpleDateFormat("MM-dd-yyyy HH:mm:ss")
        val currentDate = asdf.format(Date())
        return currentDate
    }

    fun JamSekarang(): String {
        val sdf = SimpleDateFormat("yyyyMMdd HH:mm:ss")
        val strDate = sdf.format(Calendar.getInstance().getTime())
        return strDate
    }

    /**
     * Modes 0 and 1 parse "MM/dd/yyyy HH:mm:ss a", and other modes parse "dd-MMM-yyyy". Mode 1
     * outputs a time, and the others output yyyyMMdd. A parse failure is printed and gives "".
     */
    fun TglSekarang(iTgl: String, i: Int): String {
        var dffrom: DateFormat
        if (i == 0) {
            dffrom = SimpleDateFormat("MM/dd/yyyy HH:mm:ss a")
        } else if (i == 1) {
            dffrom = SimpleDateFormat("MM/dd/yyyy HH:mm:ss a")
        } else {
            // MMM month abbreviations are parsed using the default locale, so input text must
            // match that locale's names.
            dffrom = SimpleDateFormat("dd-MMM-yyyy")
        }

        var today: Date? = null
        try {
            today = dffrom.parse(iTgl)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        val dfto: DateFormat
        if (i == 1) {
            dfto = SimpleDateFormat("HH:mm:ss a")
        } else {
            dfto = SimpleDateFormat("yyyyMMdd")
        }

        return if (today != null) dfto.format(today) else ""

    }

    @Throws(IOException::class)
    fun Replaceweirdchar(aData: String): String {
        var namamat = aData
        // Newlines and double quotes each become two backticks, and a single quote becomes one
        // backtick, so "a'b" becomes "a`b".
        namamat = namamat.replace("\n", "``").replace("\"", "``").replace("'", "`")
        // Backslashes are doubled last, after VN characters and "@" have been removed.
        namamat = namamat.replace(VN.toString(), "").replace("@","").replace("\\", "\\\\")

        return namamat

    }


    /**
     * Returns "-" unless ijml is above 1. When ijml equals itotjml, the element at iidx is taken
     * with no bound check. Otherwise the element is taken only when iidx is below ijml. Example:
     * ijml 3, itotjml 3, idata "a", VM, "b", VM, "c" and iidx 1 gives "b".
     */
    fun convertData(ijml:Int, idata:String, itotjml:Int, iidx:Int):String{
        var ahasil = "-"

        if (ijml> 1) {

            if (ijml == itotjml) {
                val arr = idata.split(VM.toString())
                ahasil = arr[iidx]
            } else {
                if (iidx < ijml) {
                    val arr = idata.split(VM.toString())
                    ahasil = arr[iidx]
                }
            }
        }

        return ahasil

    }



    fun Rupiahconverter(aData: String): String {

        val drupiah = aData.toDouble()

        val kursIndonesia: DecimalFormat = DecimalFormat.getCurrencyInstance() as DecimalFormat
        val formatRp = DecimalFormatSymbols()

        // Dots group thousands and a comma marks decimals, so under a two-decimal currency pattern
        // 1500000 formats as "Rp. 1.500.000,00".
        formatRp.currencySymbol = "Rp. "
        formatRp.monetaryDecimalSeparator = ','
        formatRp.groupingSeparator = '.'

        kursIndonesia.setDecimalFormatSymbols(formatRp)
        return  kursIndonesia.format(drupiah)

    }





    fun konversiVal(idata: String): String {
        var ahasil = "-"

        // empty, "anyType{}" and VN values become "-"
        if (idata != "") {
            if (idata != "anyType{}") {
                // Both tests are false only when idata is exactly VN, so a value that contains VN
                // along with other characters is returned unchanged.
                if (!idata.equals(VN.toString()) || !idata.contains(VN)) {
                    ahasil = idata
                }
            }
        }

        return ahasil

    }
}
