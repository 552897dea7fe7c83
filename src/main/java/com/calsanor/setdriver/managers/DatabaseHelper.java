/*
 * Opens the local SQLite file "setDriver.db" through ORMLite and hands out one cached
 * CarProfileDAO. When the database is first created it builds the CarProfileOLD table. When
 * DATABASE_VERSION is raised above the installed version, it drops that table and rebuilds it, so
 * every stored car profile is lost on upgrade. Errors creating or dropping the table are logged
 * and rethrown unchecked.
 */
package com.calsanor.setdriver.managers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.calsanor.setdriver.Models.CarProfileOLD;
import com.calsanor.setdriver.managers.DAO.CarProfileDAO;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String TAG = DatabaseHelper.class.getSimpleName();
    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "setDriver.db";
    public Context context;

    private CarProfileDAO carProfileDAO = null;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, CarProfileOLD.class);
        } catch (SQLException e) {
            Log.e(TAG, "error creating DB " + DATABASE_NAME);
            // Rethrowing stops the database from opening instead of letting it continue without
            // the table.
            throw new RuntimeException(e);
        }
    }


    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVer, int newVer) {
        try {
            // The true flag ignores drop errors, such as the table not existing, so the recreate
            // step still runs.
            TableUtils.dropTable(connectionSource, CarProfileOLD.class, true);
            onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            Log.e(TAG, "error upgrading db " + DATABASE_NAME + "from ver " + oldVer);
            throw new RuntimeException(e);
        }
    }


    public CarProfileDAO getCarProfileDAO() throws SQLException {
        // The DAO is created on the first call and the same instance is returned afterwards.
        if (carProfileDAO == null) {
            carProfileDAO = new CarProfileDAO(getConnectionSource(),
                    CarProfileOLD.class);
        }
        return carProfileDAO;
    }

    public void close() {
        super.close();
    }
}
