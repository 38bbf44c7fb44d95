/*
 * Opens the local SQLite database "mcug" at schema version 4. onCreate builds the CUG list, config
 * and setup tables, taking their column names from the constants in each adapter. onUpgrade drops
 * tables and then calls onCreate to build the schema again.
 */
package sydavex.mcugcampina.clsumum

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import sydavex.mcugcampina.adapter.ConfigAdapter
import sydavex.mcugcampina.adapter.CugAdapter
import sydavex.mcugcampina.adapter.SetupAdapter

class DBHelper(context: Context) : SQLiteOpenHelper(context, New_DB_NAME, null, version) {

    override fun onCreate(db: SQLiteDatabase) {
        // An exception from any create statement is printed and stops the statements after it, so
        // the tables that follow are not created.
        try {

            db.execSQL("create table " + config.rsListCug + " ("
                    + CugAdapter.KEY_ROWID + " integer primary key autoincrement, "
                    + CugAdapter._Telp+ " text  null, "
                    + CugAdapter._Soff+ " text  null, "
                    + CugAdapter._DescSoff+ " text  null, "
                    + CugAdapter._Nama+ " text  null, "
                    + CugAdapter._Kota+ " text  null, "
                    + CugAdapter._Posisi+ " text  null ); ")

            db.execSQL("create table " + config.rsConfig + " ("
                    + ConfigAdapter.KEY_ROWID + " integer primary key autoincrement, "
                    + ConfigAdapter._idConfig + " text  null, "
                    + ConfigAdapter._name + " text  null); ")

            db.execSQL("create table " + config.rsSetup + " ("
                    + ConfigAdapter.KEY_ROWID + " integer primary key autoincrement, "
                    + SetupAdapter._idsoff + " text  null, "
                    + SetupAdapter._descsoff + " text  null); ")

        } catch (ex: Exception) {
            print(ex.toString())
        }

    }

    /**
     * Only the list and config tables are dropped before onCreate runs again, so any rows in those
     * two tables are lost on upgrade.
     */
    override fun onUpgrade(sqld: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        sqld.execSQL("DROP TABLE IF EXISTS " + config.rsListCug)
        sqld.execSQL("DROP TABLE IF EXISTS " + config.rsConfig)
        onCreate(sqld)

    }

    companion object {
        /**
         * Raising this number makes SQLiteOpenHelper call onUpgrade the next time an existing
         * database is opened.
         */
        val version = 4
        val old_DB_NAME = "mcug"
        val New_DB_NAME = "mcug"
    }


}
