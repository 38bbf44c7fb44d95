/*
 * Wraps one SQLite table, named by config.rsConfig, that stores idConfig/name string pairs under
 * an _id row key. open() must run first: it builds the DBHelper and the database handle, and every
 * other method dereferences these with !!. Each read method replaces database with the readable
 * handle, and any later write uses whichever handle was set last. Each lookup returns a cursor
 * already on its first row, or null when no row matches. The caller owns any cursor it gets back
 * and must close it. The two-argument updateConfig inserts or updates, and uses getConfigBy to
 * tell which.
 */
package sydavex.mcugcampina.adapter

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase

import sydavex.mcugcampina.clsumum.DBHelper
import sydavex.mcugcampina.clsumum.config

class ConfigAdapter(private val context: Context) {

    private var dbHelper: DBHelper? = null
    private var database: SQLiteDatabase? = null

    companion object {

        val _idConfig = "idConfig"
        val _name = "name"
        val KEY_ROWID = "_id"
    }

    /**
     * Returns this so calls can be chained, or null when building the helper or opening the
     * database fails; the exception is printed, not rethrown.
     */
    @Throws(SQLException::class)
    fun open():ConfigAdapter? {
        var aval: ConfigAdapter?
        try
        {
            aval = this
            dbHelper = DBHelper(context)
            database = dbHelper!!.getWritableDatabase()
        }
        catch (e: Exception)
        {
            print(e.toString())
            aval = null
        }

        return aval
    }

    /**
     * Only the helper is closed, so open() has to run again before this adapter is used further.
     */
    fun close() {
        dbHelper!!.close()
    }

    fun createConfig(idConfig: String, name: String): Long {
        val initialValues = createContentValues(idConfig, name)

        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        return database!!.insert(config.rsConfig, null, initialValues)
    }

    fun fetchAllConfig():Cursor
    {

        database = dbHelper!!.getReadableDatabase()
        // All columns and all rows, in no set order.
        return database!!.query(config.rsConfig, null, null, null, null, null, null)
    }

    fun getConfigBy(iIsi :String):Cursor?
    {
        var cur: Cursor? = null

        database = dbHelper!!.getReadableDatabase()
        // Values are bound through ?, and _id is the first column, so getString(0) below reads the
        // row key.
        val columns = "SELECT " + KEY_ROWID + ", " + _idConfig + ", " + _name +" from "+ config.rsConfig + " where "+ _idConfig  + " =?"
        try
        {
            cur = database!!.rawQuery(columns, arrayOf(iIsi))
            cur.moveToFirst()
            // throws when no row matched, so null is returned
            cur.getString(0)
        }
        catch (e: Exception)
        {
            // Closes the cursor before dropping it, so the no-match path does not leave it open.
            cur?.close()
            cur=null
        }

        return cur
    }


    fun getConfigByIdRute(iIdRute:String,iIsi :String):Cursor?
    {
        var cur: Cursor? = null

        database = dbHelper!!.getReadableDatabase()
        val columns = "SELECT " + KEY_ROWID + ", " + _idConfig + ", " + _name +" from "+ config.rsConfig + " where "+ _idConfig  + " =?" + " and "+_name + " =?"
        try
        {
            // Binds values in placeholder order: idConfig is matched against iIsi and name against
            // iIdRute.
            cur = database!!.rawQuery(columns, arrayOf(iIsi, iIdRute))
            cur.moveToFirst()
            // throws when no row matched, so null is returned
            cur.getString(0)
        }
        catch (e: Exception)
        {
            cur?.close()
            cur=null
        }

        return cur
    }


    fun getConfigByRow(iRow:Int, iCol:String, iIsi:String):Cursor?
    {
        database = dbHelper!!.getReadableDatabase()
        // iCol is placed into the SQL as a column name, so it must name a column of the table.
        val columns = "SELECT " + KEY_ROWID + ", " + _idConfig + ", " + _name +" from "+ config.rsConfig + " where "+ iCol  + " =?"
        var cur:Cursor? = database!!.rawQuery(columns, arrayOf(iIsi))
        try
        {
            // moveToPosition returns false rather than throwing when iRow is outside the result,
            // so that case still returns the cursor, positioned before the first row or after the
            // last.
            cur!!.moveToPosition(iRow)
        }
        catch (e: Exception)
        {
            cur=null
        }

        return cur
    }

    fun deleteAll(): Boolean {
        // A null where clause deletes every row; the result is false when the table was already
        // empty.
        return database!!.delete(config.rsConfig, null, null) > 0
    }

    fun deleteconfig(iIdconfig: String): Boolean {
        return database!!.delete(config.rsConfig, _idConfig + "=?", arrayOf(iIdconfig)) > 0
    }

    fun deleteRow(rowId: Long): Boolean {
        return database!!.delete(config.rsConfig, KEY_ROWID + "=" + rowId, null) > 0
    }

    fun updateConfig(rowId: Long, idConfig: String, name: String): Boolean {
        val updateValues = createContentValues(idConfig, name)

        return database!!.update(config.rsConfig, updateValues, KEY_ROWID + "=" + rowId, null) > 0
    }

    /**
     * For example, when getConfigBy("x") finds nothing, a row ("x", name) is inserted and true is
     * returned whatever insert gives back. Otherwise every row with idConfig "x" is updated, and
     * the result is true when at least one row changed.
     */
    fun updateConfig(idConfig: String, name: String): Boolean {
        var aval: Boolean
        val updateValues = createContentValues(idConfig, name)

        val acur = getConfigBy(idConfig)
        if (acur == null) {
            createConfig(idConfig, name)
            aval = true
        }
        else {
            acur.close()
            aval = database!!.update(config.rsConfig, updateValues, _idConfig + "=?", arrayOf(idConfig)) > 0;
        }

        return aval
    }

    private fun createContentValues(idConfig: String, name: String): ContentValues {
        val values = ContentValues()
        values.put(_idConfig, idConfig)
        values.put(_name, name)
        return values
    }
}
