/*
 * Wraps the SQLite database af_radio, which holds one table, impianti, with an autoincrement
 * idImpianto and non-null name, number and relay text. A caller constructs it, calls open, runs
 * the insert, update, fetch or delete methods against mDb, and then calls close. Every method
 * needs open first, and the caller must close any returned cursor. DbHelper creates the table the
 * first time the database is opened.
 */
package it.draribex.af_radio;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDatabase {

    Context mContext = null;
    DbHelper mDbHelper;
    SQLiteDatabase mDb;

    private static final String DB_NAME = "af_radio";
    private static final int DB_VERSION = 1;

    //TABELLA CONTENENTE IL NOME E IL NUMERO DELLA CENTRALE
    private static final String IMPIANTI_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS "
                    + ImpiantiMetaData.IMPIANTI_TABLE
                    + " "
                    + "(" + ImpiantiMetaData.ID
                    + " integer primary key autoincrement, "
                    + ImpiantiMetaData.NOME_IMPIANTO_KEY
                    + " text not null, " + ImpiantiMetaData.NUMERO_IMPIANTO_KEY + " text not null,"
                    + ImpiantiMetaData.RELE_IMPIANTO_KEY + " text not null);";

    /**
     * These column names are the same literal strings Centrali reads from cursors, so renaming one
     * means changing both.
     */
    static class ImpiantiMetaData {
        static final String IMPIANTI_TABLE = "impianti";
        static final String ID = "idImpianto";
        static final String NOME_IMPIANTO_KEY = "nomeImpianto";
        static final String NUMERO_IMPIANTO_KEY = "numeroImpianto";
        static final String RELE_IMPIANTO_KEY = "releImpianto";
    }

    public MyDatabase(Context ctx) {
        mContext = ctx;
        // Each instance has its own helper; constructing one does not touch the database file
        // until open is called.
        mDbHelper = new DbHelper(mContext, DB_NAME, null, DB_VERSION);

    }

    public void open() {
        // getWritableDatabase creates the file and the table on first use.
        mDb = mDbHelper.getWritableDatabase();

    }

    public void close() {
        mDb.close();
    }

            //_INSERT IMPIANTO
    public void insertImpianto(String nome, String numero, String rele) {
        // Every column is not null, so all three arguments must be non-null; the row id that
        // insert returns is discarded.
        ContentValues values = new ContentValues();
        values.put(ImpiantiMetaData.NOME_IMPIANTO_KEY, nome);
        values.put(ImpiantiMetaData.NUMERO_IMPIANTO_KEY, numero);
        values.put(ImpiantiMetaData.RELE_IMPIANTO_KEY, rele);
        mDb.insert(ImpiantiMetaData.IMPIANTI_TABLE, null, values);
    }

            //_UPDATE NOME IMPIANTO
    public void updateNomeImpianto(int idImpianto, String nomeImpianto) {

        ContentValues values = new ContentValues();
        values.put(ImpiantiMetaData.NOME_IMPIANTO_KEY, nomeImpianto);
        // The int id is joined into the where clause, e.g. idImpianto=3; an id with no matching
        // row updates nothing.
        mDb.update(ImpiantiMetaData.IMPIANTI_TABLE, values, ImpiantiMetaData.ID + "=" + idImpianto, null);
    }

            //_UPDATE NUMERO IMPIANTO
    public void updateNumeroImpianto(int idImpianto, String numeroImpianto) {
        ContentValues values = new ContentValues();
        values.put(ImpiantiMetaData.NUMERO_IMPIANTO_KEY, numeroImpianto);
        mDb.update(ImpiantiMetaData.IMPIANTI_TABLE, values, ImpiantiMetaData.ID + "=" + idImpianto, null);
    }

                //_UPDATE RELE'
    public void updateReleImpianto(int idImpianto, String releImpianto) {
        ContentValues values = new ContentValues();
        values.put(ImpiantiMetaData.RELE_IMPIANTO_KEY, releImpianto);
        mDb.update(ImpiantiMetaData.IMPIANTI_TABLE, values, ImpiantiMetaData.ID + "=" + idImpianto, null);
    }

            //_SELECT
    public Cursor fetchImpianti() {
        // Returns all columns of all rows with no ordering clause, so callers see SQLite's default
        // order.
        Cursor cursor = mDb.query(ImpiantiMetaData.IMPIANTI_TABLE, null, null, null, null, null, null);
        return cursor;

    }

            //_SELECT IMPIANTO DA ID
    public Cursor fetchSingoloImpianto(int idImpianto) {
        String id = String.valueOf(idImpianto);
        String[] args = new String[]{id};
        String query = ImpiantiMetaData.ID + " = ?";
        // Here the id is bound as a ? argument rather than concatenated.
        Cursor cursor = mDb.query(ImpiantiMetaData.IMPIANTI_TABLE, null, query, args, null, null, null);
        return cursor;

    }

    //_SELECT IMPIANTO DA NOME

    public Cursor fetchSingoloImpiantoDaNome(String nomeImpianto) {

        String[] columns = new String[]{ImpiantiMetaData.NOME_IMPIANTO_KEY};
        String[] args = new String[]{nomeImpianto};
        String query = ImpiantiMetaData.NOME_IMPIANTO_KEY + " = ?";
        // Only the name column comes back, so callers can test whether a name exists through the
        // row count but get no id.
        Cursor cursor = mDb.query(ImpiantiMetaData.IMPIANTI_TABLE, columns, query, args, null, null, null);
        return cursor;

    }


            //_DELETE
    public boolean cancellaImpianto(int idImpianto) {

        int returnValue = mDb.delete(ImpiantiMetaData.IMPIANTI_TABLE, ImpiantiMetaData.ID + "=" +idImpianto, null);

        // True when at least one row was removed, false for an unknown id.
        return returnValue > 0;

    }

    //_CREO IL DB SE NON ESISTE
    private class DbHelper extends SQLiteOpenHelper {

        public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file is first created.
            db.execSQL(IMPIANTI_TABLE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

        }
    }
}
