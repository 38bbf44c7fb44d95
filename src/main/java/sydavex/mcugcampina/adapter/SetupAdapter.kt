/*
 * Wraps the setup table, which holds idsoff and descsoff text columns. open() must run first: it
 * builds the DBHelper and a writable database, and every other method dereferences those with !!.
 * Each read method fetches the database again through the helper before it queries. The count
 * methods close their own cursors, while the methods that return a Cursor leave closing it to the
 * caller. close() releases the helper.
 */
package sydavex.mcugcampina.adapter

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase

import sydavex.mcugcampina.clsumum.DBHelper
import sydavex.mcugcampina.clsumum.config

class SetupAdapter(private val context: Context) {

    private var database: SQLiteDatabase? = null
    private var dbHelper: DBHelper? = null

    /**
     * Any failure while opening is printed and turns into a null return, so callers must check the
     * result before using the adapter.
     */
    @Throws(SQLException::class)
    fun open(): SetupAdapter? {
        try {
            dbHelper = DBHelper(context)
            database = dbHelper!!.writableDatabase
            return this
        } catch (ex: Exception) {
            print(ex.toString())
            return null
        }

    }

    /**
     * An empty flag counts every row; otherwise only rows whose flag column equals the argument
     * are counted.
     */
    fun getJmlRow(flag: String): Int {
        var aval = 0
        database = dbHelper!!.readableDatabase
        var columns: String = ""
        var args: Array<String>? = null
        if (flag != "") {
            columns = "SELECT *  from " + config.rsSetup + " where flag = ?"
            args = arrayOf(flag)
        } else {
            columns = "SELECT *  from " + config.rsSetup
        }

        // A query error is swallowed here, so the method returns 0 just as it would for no
        // matching rows.
        try {
            val cur = database!!.rawQuery(columns, args)
            aval = cur.use { it.count }
        } catch (e: Exception) {

        }

        return aval
    }


    fun close() {
        dbHelper!!.close()
    }




    fun createSetup(isoff: String,adescsoff:String): Long {
        val initialValues = createContentValues(isoff,adescsoff)

        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
        return database!!.insert(config.rsSetup, null, initialValues)
    }



    fun deleteAll(): Boolean {

        // Returns false when the table was already empty, because only a positive deleted-row
        // count gives true.
        return database!!.delete(config.rsSetup, null, null) > 0
    }

    fun fetchAllSetup(): Cursor {
        database = dbHelper?.readableDatabase
        // Groups and orders by idsoff, so rows come back one per idsoff value, in ascending order
        // of idsoff.
        return database!!.query(config.rsSetup, null, null, null, _idsoff, null, _idsoff)
    }



    fun getSetupBySoff(iidsoff: String): Cursor? {

        database = dbHelper!!.readableDatabase

        val columns = "SELECT *  from " + config.rsSetup + " where  " + _idsoff + " =  ?"
        var cur: Cursor? = null
        try {
            // Stays null if rawQuery throws, so callers must handle a null Cursor and close a
            // non-null one.
            cur = database!!.rawQuery(columns, arrayOf(iidsoff))
        } catch (e: Exception) {

        }

        return cur
    }


    fun getCountSetupBySoff(iidsoff: String): Int {
        var aval = 0
        database = dbHelper!!.readableDatabase

        val columns = "SELECT *  from " + config.rsSetup + " where  " + _idsoff + " =  ?"
        try {
            val cur = database!!.rawQuery(columns, arrayOf(iidsoff))
            aval = cur.use { it.count }
        } catch (e: Exception) {

        }

        return aval
    }

    fun getSetupById(iid: String): Cursor? {

        database = dbHelper!!.readableDatabase

        // Looks the row up by its _id primary key and treats the argument as a bound parameter.
        val columns = "SELECT *  from " + config.rsSetup + " where  " + KEY_ROWID + " =  ?"
        var cur: Cursor? = null
        try {
            cur = database!!.rawQuery(columns, arrayOf(iid))
        } catch (e: Exception) {

        }

        return cur
    }


    private fun createContentValues(isoff: String,idescsoff: String): ContentValues {
        val values = ContentValues()
        values.put(_idsoff, isoff)
        values.put(_descsoff, idescsoff)



        return values
    }

    /**
     * DBHelper uses these names to create the setup table's columns, so a rename here also changes
     * the schema.
     */
    companion object {
        val KEY_ROWID = "_id"
        val _idsoff = "idsoff"
        val _descsoff = "descsoff"

    }
}
