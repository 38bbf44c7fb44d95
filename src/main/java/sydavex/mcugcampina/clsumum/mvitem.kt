/*
 * Keeps one record as a string and reads or writes its attributes by 1-based number, splitting on
 * config.AM anew on every call; Contents gives the record back.
 */
package sydavex.mcugcampina.clsumum

/**
 * One multivalue record: attributes separated by config.AM and numbered from 1.
 */
class mvitem {
    private var aRecord = ""

    fun SetData(iRecord: String) {
        aRecord = iRecord
    }

    /**
     * Sets attribute iNo, adding empty attributes before it when the record is shorter.
     */
    fun SetData(iNo: Int, iValue: String) {
        val aAttr = aRecord.split(config.AM.toString()).toMutableList()
        while (aAttr.size < iNo) aAttr.add("")
        // For an empty record, SetData(3, "x") pads to three attributes, so the record becomes "",
        // "" and "x" joined by config.AM.
        aAttr[iNo - 1] = iValue
        aRecord = aAttr.joinToString(config.AM.toString())
    }

    /**
     * Attribute iNo, or "" when the record has none.
     */
    fun GetData(iNo: Int): String {
        val aAttr = aRecord.split(config.AM.toString())
        return if (iNo in 1..aAttr.size) aAttr[iNo - 1] else ""
    }

    fun Contents(): String {
        return aRecord
    }
}
