/*
 * Wraps the SQLite table named by config.rsListCug. Its rows hold telp, soff, nama, descsoff, kota
 * and posisi values under an _id key. open() must run before any other call, because the other
 * methods use dbHelper and database with !!. The count methods close their cursors through use and
 * return 0 when the query throws. The methods that return a cursor leave it unpositioned, and
 * closing it is the caller's job.
 */
package sydavex.mcugcampina.adapter

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase

import sydavex.mcugcampina.clsumum.DBHelper
import sydavex.mcugcampina.clsumum.config

class CugAdapter(private val context: Context) {

    private var dbHelper: DBHelper? = null
    private var database: SQLiteDatabase? = null

    companion object
    {
        val KEY_ROWID = "_id"
        val _Telp = "telp"
        val _Soff = "soff"
        val _Nama = "nama"
        val _DescSoff = "descsoff"
        // These two are var, so reassigning them changes the column names that createContentValues
        // writes, but not the literal names in getCugBySoff's SQL.
        var _Kota="kota"
        var _Posisi="posisi"

    }

    @Throws(SQLException::class)
    fun open():CugAdapter?
    {
        var aval:CugAdapter?
        try {
            aval = this
            dbHelper = DBHelper(context)
            database = dbHelper!!.getWritableDatabase()
        }
        catch (e:Exception)
        {
            print(e.toString())
            aval = null
        }
        return aval;
    }

    /**
     * An empty flag counts every row. Any other flag is spliced into the SQL unquoted, so it must
     * be a valid SQL literal: flag "1" gives "where flag = 1".
     */
    fun getJmlRow(flag:String):Int {
        
        database = dbHelper!!.getReadableDatabase()
        val columns: String
        if (flag != "") {
            columns = "SELECT *  from " + config.rsListCug + " where flag = " + flag
        } else {
            columns = "SELECT *  from " + config.rsListCug
        }
        try {
            val cur = database!!.rawQuery(columns, null)
            // use closes the cursor once the count is read, even if reading it throws.
            return cur.use { it.getCount() }
        } catch (e: Exception) {
            return 0
        }

    }

    fun close() {
        dbHelper!!.close()
    }

    fun createCug(itelp:String,isoff:String,inama:String,idescsoff:String,ikota:String,iket:String): Long {
        val initialValues = createContentValues(itelp,isoff,inama,idescsoff,ikota,iket)
        return database!!.insert(config.rsListCug, null, initialValues)
    }

    fun deleteAll(): Boolean {
        return database!!.delete(config.rsListCug, null, null) > 0
    }

    fun fetchAllCug():Cursor
    {
        database = dbHelper?.getReadableDatabase()
        // Groups and orders by soff, so one row comes back per soff value. With all columns
        // selected, SQLite takes the non-grouped values from one row of each group.
        val cursor=database!!.query(config.rsListCug, null, null, null, _Soff, null, _Soff)
        return cursor
    }

    fun getCugBySoff(iidsoff:String):Cursor?
    {
        var cur:Cursor?

        database = dbHelper!!.getReadableDatabase()
        // The rows for one soff, sorted by name. The result is null only when rawQuery itself
        // throws; an empty match still returns a cursor.
        val columns = "SELECT _id, telp, soff, nama, kota, posisi  from " + config.rsListCug + " where  " + _Soff + " =  ? ORDER BY nama ASC"
        try
        {
            cur = database!!.rawQuery(columns, arrayOf(iidsoff))

        }
        catch (e: Exception)
        {
            cur=null
        }

        return cur
    }

    fun getCountCugBySoff(iidsoff:String):Int
    {
        var aval:Int

        database = dbHelper!!.getReadableDatabase()
        // Only the row count is used, so the column list and ORDER BY do not change the result.
        val columns = "SELECT _id, telp, soff, nama,kota  from " + config.rsListCug + " where  " + _Soff + " =  ? ORDER BY nama ASC"
        try
        {
            val cur = database!!.rawQuery(columns, arrayOf(iidsoff))
            aval = cur.use { it.getCount() }
        }
        catch (e: Exception)
        {
            aval = 0
        }

        return aval
    }
    fun getCugById(iid:String):Cursor?
    {
        var cur:Cursor?

        database = dbHelper!!.getReadableDatabase()
        // All columns of the row with the given _id; the caller must move the cursor to its first
        // row before reading.
        val columns = "SELECT *  from " + config.rsListCug + " where  _id =  ?"
        try
        {
            cur = database!!.rawQuery(columns, arrayOf(iid))
        }
        catch (e: Exception)
        {
            cur=null
        }

        return cur
    }
    /**
     * iket is stored in the posisi column. descsoff is written here, but the SELECT lists in
     * getCugBySoff and getCountCugBySoff do not read it.
     */
    private fun createContentValues(itelp:String,isoff:String,inama:String,idescsoff:String,ikota:String,iket:String): ContentValues {
        val values = ContentValues()
        values.put(_Telp, itelp)
        values.put(_Soff, isoff)
        values.put(_Nama, inama)
        values.put(_DescSoff, idescsoff)
        values.put(_Kota, ikota)
        values.put(_Posisi, iket)
        return values
    }
}
