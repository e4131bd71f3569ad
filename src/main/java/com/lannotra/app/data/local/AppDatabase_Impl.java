/*
 * Room's concrete database behind AppDatabase. createOpenHelper wires a RoomOpenHelper whose
 * delegate creates the two tables, checks the stored identity hash and validates each table's
 * columns against the entity layout when the file is opened. The DAO getters build one
 * TrackingSessionDao_Impl and one SurveyDao_Impl lazily per database and hand them this instance,
 * so their queries share its open helper, transactions and invalidation tracker. The CREATE
 * statements, the column maps in onValidateSchema, the tracker's table list, the hash and the
 * delegate's version 1 describe one schema and must change together.
 */
package com.lannotra.app.data.local;

// Written by hand in the form Room's annotation processor generates, since no processor runs in
// this build.

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Set once by sessionDao(). It is volatile so that a thread that sees it non-null also sees the
  // fully built DAO.
  private volatile TrackingSessionDao _trackingSessionDao;

  private volatile SurveyDao _surveyDao;

  // RoomDatabase calls this with the builder's configuration. The returned helper opens the file
  // named in config.name through the configured factory, and the callback below runs when that
  // file is created, upgraded or opened.
  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The delegate's version 1 is compared with the version on disk. The two hash arguments are
    // checked against the value kept in room_master_table, so a file written with another schema
    // is refused rather than read with the wrong columns.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Columns and NOT NULL flags mirror TrackingSessionEntity. Booleans are stored as INTEGER,
        // and AUTOINCREMENT keeps ids of deleted sessions from being handed out again.
        db.execSQL("CREATE TABLE IF NOT EXISTS `tracking_sessions` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` TEXT NOT NULL, `namaResponden` TEXT NOT NULL, `kodeSurvei` TEXT NOT NULL, `namaSurvei` TEXT NOT NULL, `waktuMulai` TEXT NOT NULL, `waktuSelesai` TEXT NOT NULL, `durasiDetik` INTEGER NOT NULL, `trackingJson` TEXT NOT NULL, `jawabanJson` TEXT NOT NULL, `firstLat` REAL NOT NULL, `firstLng` REAL NOT NULL, `lastLat` REAL NOT NULL, `lastLng` REAL NOT NULL, `rootDetected` INTEGER NOT NULL, `mockGpsDetected` INTEGER NOT NULL, `statusKirim` TEXT NOT NULL, `serverSessionId` INTEGER NOT NULL)");
        // kodeSurvei is the primary key, which lets SurveyDao_Impl's INSERT OR REPLACE overwrite a
        // survey with the same code instead of adding a second row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `surveys` (`kodeSurvei` TEXT NOT NULL, `namaSurvei` TEXT NOT NULL, `pertanyaanJson` TEXT NOT NULL, `roster` TEXT NOT NULL, `pertanyaanRosterJson` TEXT NOT NULL, `isActive` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`kodeSurvei`))");
        // The master table holds a single row with the identity hash, which RoomOpenHelper reads
        // on later opens to detect a schema change.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '547fd79205dfc5c359a992fc798e1281')");
      }

      // Reached only during a destructive migration. The tables are dropped first, then the
      // registered callbacks are told, and createAllTables afterwards rebuilds the tables empty.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `tracking_sessions`");
        db.execSQL("DROP TABLE IF EXISTS `surveys`");
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      // Runs only when the file is first created, after createAllTables, so callbacks can seed
      // rows into tables that already exist.
      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // mDatabase and the invalidation tracker are set up before the user callbacks run, so a
        // callback that queries or observes the tables already works on this connection.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Builds the expected TableInfo column by column and compares it with what TableInfo.read
      // finds in the file. A false result makes Room refuse to open the database and report both
      // layouts.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // The capacity of 18 matches the column count. The Column arguments are name, SQL type,
        // NOT NULL, position in the primary key (1 for id, 0 elsewhere), default value and origin,
        // and any difference in these fails the check.
        final HashMap<String, TableInfo.Column> _columnsTrackingSessions = new HashMap<String, TableInfo.Column>(18);
        _columnsTrackingSessions.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingSessions.put("userId", new TableInfo.Column("userId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingSessions.put("namaResponden", new TableInfo.Column("namaResponden", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingSessions.put("kodeSurvei", new TableInfo.Column("kodeSurvei", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingSessions.put("namaSurvei", new TableInfo.Column("namaSurvei", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingSessions.put("waktuMulai", new TableInfo.Column("waktuMulai", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingSessions.put("waktuSelesai", new TableInfo.Column("waktuSelesai", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingSessions.put("durasiDetik", new TableInfo.Column("durasiDetik", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingSessions.put("trackingJson", new TableInfo.Column("trackingJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingSessions.put("jawabanJson", new TableInfo.Column("jawabanJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingSessions.put("firstLat", new TableInfo.Column("firstLat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingSessions.put("firstLng", new TableInfo.Column("firstLng", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingSessions.put("lastLat", new TableInfo.Column("lastLat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingSessions.put("lastLng", new TableInfo.Column("lastLng", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingSessions.put("rootDetected", new TableInfo.Column("rootDetected", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingSessions.put("mockGpsDetected", new TableInfo.Column("mockGpsDetected", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingSessions.put("statusKirim", new TableInfo.Column("statusKirim", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrackingSessions.put("serverSessionId", new TableInfo.Column("serverSessionId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoTrackingSessions = new TableInfo("tracking_sessions", _columnsTrackingSessions, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingTrackingSessions = TableInfo.read(db, "tracking_sessions");
        // Example: if a file's tracking_sessions table lacks serverSessionId, it reads back with
        // 17 columns, equals returns false, and the message shows the Expected and Found layouts.
        if (!_infoTrackingSessions.equals(_existingTrackingSessions)) {
          return new RoomOpenHelper.ValidationResult(false, "tracking_sessions(com.lannotra.app.data.local.TrackingSessionEntity).\n"
                  + " Expected:\n" + _infoTrackingSessions + "\n"
                  + " Found:\n" + _existingTrackingSessions);
        }
        final HashMap<String, TableInfo.Column> _columnsSurveys = new HashMap<String, TableInfo.Column>(7);
        _columnsSurveys.put("kodeSurvei", new TableInfo.Column("kodeSurvei", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSurveys.put("namaSurvei", new TableInfo.Column("namaSurvei", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSurveys.put("pertanyaanJson", new TableInfo.Column("pertanyaanJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSurveys.put("roster", new TableInfo.Column("roster", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSurveys.put("pertanyaanRosterJson", new TableInfo.Column("pertanyaanRosterJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSurveys.put("isActive", new TableInfo.Column("isActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSurveys.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoSurveys = new TableInfo("surveys", _columnsSurveys, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingSurveys = TableInfo.read(db, "surveys");
        if (!_infoSurveys.equals(_existingSurveys)) {
          return new RoomOpenHelper.ValidationResult(false, "surveys(com.lannotra.app.data.local.SurveyEntity).\n"
                  + " Expected:\n" + _infoSurveys + "\n"
                  + " Found:\n" + _existingSurveys);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "547fd79205dfc5c359a992fc798e1281", "547fd79205dfc5c359a992fc798e1281");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // The schema has no shadow tables or views. The tracker watches both tables so that observable
  // queries run again after writes to either one.
  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "tracking_sessions","surveys");
  }

  // Empties both tables in one transaction, then checkpoints the write-ahead log and vacuums so
  // the deleted rows are gone from the file as well.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `tracking_sessions`");
      _db.execSQL("DELETE FROM `surveys`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally, after the transaction has ended either way. VACUUM cannot run inside a
      // transaction, so it is skipped when this call sits inside an outer transaction that is
      // still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Lists, for each DAO, the type converter classes it needs; Room checks these against the
  // converters given to the builder.
  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(TrackingSessionDao.class, TrackingSessionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SurveyDao.class, SurveyDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto-migrations are declared, so moving past version 1 needs a Migration or a destructive
    // fallback supplied through the builder.
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // Double-checked locking: the unlocked read serves the common case, and the second check inside
  // the lock stops two threads from both creating a DAO, so every caller gets the same instance.
  @Override
  public TrackingSessionDao sessionDao() {
    if (_trackingSessionDao != null) {
      return _trackingSessionDao;
    } else {
      synchronized(this) {
        if(_trackingSessionDao == null) {
          _trackingSessionDao = new TrackingSessionDao_Impl(this);
        }
        return _trackingSessionDao;
      }
    }
  }

  // Same pattern as sessionDao(), locking on this database instance, which both getters share.
  @Override
  public SurveyDao surveyDao() {
    if (_surveyDao != null) {
      return _surveyDao;
    } else {
      synchronized(this) {
        if(_surveyDao == null) {
          _surveyDao = new SurveyDao_Impl(this);
        }
        return _surveyDao;
      }
    }
  }
}
