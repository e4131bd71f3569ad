/*
 * Stores, changes, deletes and reads rows of the tracking_sessions table on behalf of
 * TrackingSessionDao, converting each row to a TrackingSessionEntity and back. Every write goes
 * through CoroutinesRoom.execute with the transaction flag set and wraps its one statement in
 * beginTransaction, setTransactionSuccessful and endTransaction, so a thrown exception leaves the
 * table unchanged. Every read runs outside a transaction with a cancellation signal and maps all
 * eighteen columns by name. The constructor builds the insert adapter and five reusable
 * UPDATE/DELETE statements once, and each call acquires and releases its statement around a single
 * execution. Finished and unfinished sessions are told apart only by comparing waktuSelesai with
 * the empty string, so a row whose waktuSelesai is NULL matches neither test.
 */
package com.lannotra.app.data.local;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * The suppressions cover unchecked generic casts and deprecated library calls in the class below.
 * Each public method is the Java form of a Kotlin suspend function: it returns an Object and takes
 * a trailing Continuation, and the real result arrives through that continuation once the work
 * finishes on a background executor.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TrackingSessionDao_Impl implements TrackingSessionDao {
  // The one database that every statement, query and transaction in this class uses. Each helper
  // built in the constructor also receives it, so writes and reads all share the same connection
  // handling and transaction state.
  private final RoomDatabase __db;

  // Used only by insert. It holds the INSERT text and copies the eighteen entity fields into
  // placeholders 1 to 18 in the same order as the column list, so adding or reordering a column
  // means changing the query and bind together.
  private final EntityInsertionAdapter<TrackingSessionEntity> __insertionAdapterOfTrackingSessionEntity;

  // Each SharedSQLiteStatement holds one SQL text and hands out a compiled statement through
  // acquire. That statement has to go back through release once used, which is why every write
  // method releases in a finally block.
  private final SharedSQLiteStatement __preparedStmtOfUpdateStatus;

  // Serves updateServerSessionId. Placeholder 1 is the server id and placeholder 2 is the local
  // row id.
  private final SharedSQLiteStatement __preparedStmtOfUpdateServerSessionId;

  // Serves deleteById. Its only placeholder is the local row id.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  // Serves updateSession. It rewrites nine columns at once and takes the row id as its tenth
  // placeholder.
  private final SharedSQLiteStatement __preparedStmtOfUpdateSession;

  // Serves updateTracking. It rewrites the tracking JSON, both detection flags and the four
  // coordinates, and takes the row id as its eighth placeholder.
  private final SharedSQLiteStatement __preparedStmtOfUpdateTracking;

  // Only creates the helper objects and does not touch the database. The SQL in each createQuery
  // is used when a statement is first acquired, so an error in that text shows up on the first
  // call that needs it and not here.
  public TrackingSessionDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTrackingSessionEntity = new EntityInsertionAdapter<TrackingSessionEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The eighteen placeholders follow the column list in order. nullif(?, 0) turns an entity
        // id of 0 into NULL, so a new entity does not insert a literal key of 0 and the database
        // picks the key instead. OR REPLACE makes an insert that clashes with an existing key
        // overwrite that row. For example, inserting an entity with id 7 when row 7 exists
        // replaces row 7 as a whole.
        return "INSERT OR REPLACE INTO `tracking_sessions` (`id`,`userId`,`namaResponden`,`kodeSurvei`,`namaSurvei`,`waktuMulai`,`waktuSelesai`,`durasiDetik`,`trackingJson`,`jawabanJson`,`firstLat`,`firstLng`,`lastLat`,`lastLng`,`rootDetected`,`mockGpsDetected`,`statusKirim`,`serverSessionId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TrackingSessionEntity entity) {
        // The id is a primitive long and is always bound. The value 0 is then turned into NULL by
        // the nullif in the query.
        statement.bindLong(1, entity.getId());
        // bindString does not accept null. Each nullable text field is therefore checked first and
        // bound as SQL NULL when absent, and the same pattern repeats for every string column
        // below.
        if (entity.getUserId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getUserId());
        }
        if (entity.getNamaResponden() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getNamaResponden());
        }
        if (entity.getKodeSurvei() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getKodeSurvei());
        }
        if (entity.getNamaSurvei() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getNamaSurvei());
        }
        if (entity.getWaktuMulai() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getWaktuMulai());
        }
        if (entity.getWaktuSelesai() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getWaktuSelesai());
        }
        // durasiDetik, like the id, is a primitive long with no null case, so it is bound as is.
        statement.bindLong(8, entity.getDurasiDetik());
        if (entity.getTrackingJson() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getTrackingJson());
        }
        if (entity.getJawabanJson() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getJawabanJson());
        }
        // The four coordinates are primitive doubles and are bound directly, so a session with no
        // fix stores whatever default the entity carries rather than NULL.
        statement.bindDouble(11, entity.getFirstLat());
        statement.bindDouble(12, entity.getFirstLng());
        statement.bindDouble(13, entity.getLastLat());
        statement.bindDouble(14, entity.getLastLng());
        // SQLite has no boolean type, so true is stored as 1 and false as 0. The read methods turn
        // any non-zero value back into true.
        final int _tmp = entity.getRootDetected() ? 1 : 0;
        statement.bindLong(15, _tmp);
        final int _tmp_1 = entity.getMockGpsDetected() ? 1 : 0;
        statement.bindLong(16, _tmp_1);
        // statusKirim may be stored as NULL here. Such a row never matches the status filters in
        // getByStatus, getOngoingSessions, getPendingFinishedSessions or
        // getUnsentFinishedSessions, because SQL comparisons with NULL are never true.
        if (entity.getStatusKirim() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getStatusKirim());
        }
        // serverSessionId is a primitive long and always gets a number, so an entity not yet
        // linked to a server record still stores its default value here.
        statement.bindLong(18, entity.getServerSessionId());
      }
    };
    this.__preparedStmtOfUpdateStatus = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Placeholder 1 is the new status and placeholder 2 is the row id, matching the bind order
        // in updateStatus.
        final String _query = "UPDATE tracking_sessions SET statusKirim = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateServerSessionId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Placeholder 1 is the server id and placeholder 2 the local id, so the arguments of
        // updateServerSessionId are bound in reverse of their parameter order.
        final String _query = "UPDATE tracking_sessions SET serverSessionId = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Removes at most the one row whose id matches. An unknown id removes nothing and raises
        // no error.
        final String _query = "DELETE FROM tracking_sessions WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateSession = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Leaves userId, namaResponden, kodeSurvei, namaSurvei, waktuMulai, rootDetected,
        // mockGpsDetected and serverSessionId as they are, and overwrites every other data column
        // with the given values.
        final String _query = "UPDATE tracking_sessions SET waktuSelesai = ?, durasiDetik = ?, trackingJson = ?, jawabanJson = ?, firstLat = ?, firstLng = ?, lastLat = ?, lastLng = ?, statusKirim = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateTracking = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Leaves waktuSelesai, durasiDetik, jawabanJson, statusKirim and the identity columns
        // alone. Changing the tracking data this way does not mark a session as finished.
        final String _query = "UPDATE tracking_sessions SET trackingJson = ?, rootDetected = ?, mockGpsDetected = ?, firstLat = ?, firstLng = ?, lastLat = ?, lastLng = ? WHERE id = ?";
        return _query;
      }
    };
  }

  // Writes one entity and delivers the row id of the inserted or replacing row through the
  // continuation. When the entity's id is 0, this returned id is the only way the caller learns
  // the key the database assigned.
  @Override
  public Object insert(final TrackingSessionEntity session,
      final Continuation<? super Long> $completion) {
    // The true flag runs the callable on the executor meant for transactions, so this write does
    // not run alongside another write transaction from this database.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        // The explicit transaction means a failure inside insertAndReturnId rolls the row back
        // rather than leaving a partial write.
        __db.beginTransaction();
        try {
          // Binds the entity through the adapter's bind method and runs the INSERT OR REPLACE,
          // returning the row id that SQLite reports.
          final Long _result = __insertionAdapterOfTrackingSessionEntity.insertAndReturnId(session);
          // Marking success before returning is what makes endTransaction commit. If an exception
          // skips this line, the finally block's endTransaction rolls back instead.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Sets statusKirim on one row. Passing null stores NULL, which then hides the row from every
  // query here that filters on statusKirim.
  @Override
  public Object updateStatus(final long id, final String status,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The statement taken here must be given back in the outer finally even if the update
        // throws. Otherwise the shared statement stays held, and later calls have to compile a
        // fresh one each time.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatus.acquire();
        int _argIndex = 1;
        // The status may be null. It is bound as SQL NULL because bindString cannot take null.
        if (status == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, status);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            // The count of changed rows is discarded. An id with no matching row finishes normally
            // and returns Unit, so callers cannot tell a missing row from an updated one.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          // Release runs after endTransaction, because the inner finally completes before the
          // outer one. The statement goes back for reuse only once the transaction is closed.
          __preparedStmtOfUpdateStatus.release(_stmt);
        }
      }
    }, $completion);
  }

  // Stores the server's id for a local session. Both values are plain longs, so there is no null
  // case to handle.
  @Override
  public Object updateServerSessionId(final long id, final long serverSessionId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateServerSessionId.acquire();
        int _argIndex = 1;
        // The server id is bound before the local id because the SQL lists SET before WHERE.
        // Swapping the two lines would write the local id into serverSessionId and look up a row
        // by the server id.
        _stmt.bindLong(_argIndex, serverSessionId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateServerSessionId.release(_stmt);
        }
      }
    }, $completion);
  }

  // Deletes one session by its local id inside its own transaction. A missing id is a silent
  // no-op.
  @Override
  public Object deleteById(final long id, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteById.release(_stmt);
        }
      }
    }, $completion);
  }

  // Rewrites a session's ending state in one statement: end time, duration, both JSON documents,
  // first and last coordinates, and status. All nine values change together or, on failure, none
  // do.
  @Override
  public Object updateSession(final long id, final String waktuSelesai, final long durasiDetik,
      final String trackingJson, final String jawabanJson, final double firstLat,
      final double firstLng, final double lastLat, final double lastLng, final String statusKirim,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSession.acquire();
        int _argIndex = 1;
        // An end time passed as null is stored as NULL, not as an empty string. Such a row then
        // matches neither the waktuSelesai = '' nor the waktuSelesai != '' queries, so it
        // disappears from the finished and the unfinished lists alike.
        if (waktuSelesai == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, waktuSelesai);
        }
        _argIndex = 2;
        // The duration is a primitive long and is bound without a null check, in second place to
        // match the SQL.
        _stmt.bindLong(_argIndex, durasiDetik);
        _argIndex = 3;
        if (trackingJson == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, trackingJson);
        }
        _argIndex = 4;
        if (jawabanJson == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, jawabanJson);
        }
        _argIndex = 5;
        // Placeholders 5 to 8 take firstLat, firstLng, lastLat and lastLng in that order, the same
        // order as the SET list.
        _stmt.bindDouble(_argIndex, firstLat);
        _argIndex = 6;
        _stmt.bindDouble(_argIndex, firstLng);
        _argIndex = 7;
        _stmt.bindDouble(_argIndex, lastLat);
        _argIndex = 8;
        _stmt.bindDouble(_argIndex, lastLng);
        _argIndex = 9;
        // The status is bound ninth. Null here stores NULL, with the same effect on status filters
        // as in updateStatus.
        if (statusKirim == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, statusKirim);
        }
        _argIndex = 10;
        // The id goes last because the WHERE clause follows all nine SET columns.
        _stmt.bindLong(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateSession.release(_stmt);
        }
      }
    }, $completion);
  }

  // Refreshes the tracking data of a session that may still be running. It updates the JSON, both
  // detection flags and the coordinates, and leaves the end time, duration, answers and status
  // untouched.
  @Override
  public Object updateTracking(final long id, final String trackingJson,
      final boolean rootDetected, final boolean mockGpsDetected, final double firstLat,
      final double firstLng, final double lastLat, final double lastLng,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTracking.acquire();
        int _argIndex = 1;
        // Tracking JSON passed as null is stored as SQL NULL, the same way the insert adapter
        // handles it.
        if (trackingJson == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, trackingJson);
        }
        _argIndex = 2;
        // The flags are stored as 1 or 0, matching the insert adapter, so both write paths store
        // the same encoding and the reads decode either one.
        final int _tmp = rootDetected ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 3;
        final int _tmp_1 = mockGpsDetected ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp_1);
        _argIndex = 4;
        // The four coordinates take placeholders 4 to 7 in the order of the SET list. Swapping two
        // binds would silently store a latitude as a longitude.
        _stmt.bindDouble(_argIndex, firstLat);
        _argIndex = 5;
        _stmt.bindDouble(_argIndex, firstLng);
        _argIndex = 6;
        _stmt.bindDouble(_argIndex, lastLat);
        _argIndex = 7;
        _stmt.bindDouble(_argIndex, lastLng);
        _argIndex = 8;
        // The id is the eighth and last placeholder, for the WHERE clause.
        _stmt.bindLong(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            // As in the other updates, zero matching rows is not an error, and the count of
            // changed rows is ignored.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateTracking.release(_stmt);
        }
      }
    }, $completion);
  }

  // Reads every session, highest id first. Given ids 2, 9 and 5 in the table, the list comes back
  // as 9, 5, 2. An empty table yields an empty list, not null.
  @Override
  public Object getAll(
      final Continuation<? super List<TrackingSessionEntity>> $completion) {
    final String _sql = "SELECT * FROM tracking_sessions ORDER BY id DESC";
    // A query object with zero arguments is taken from Room's pool. The callable's finally block
    // returns it after the cursor closes, so it is used for this one call only.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // When the calling coroutine is cancelled, execute uses this signal to cancel the running
    // query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // False means the query runs on the ordinary query executor with no transaction, since a
    // single SELECT needs none.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<TrackingSessionEntity>>() {
      @Override
      @NonNull
      public List<TrackingSessionEntity> call() throws Exception {
        // Opens a cursor over the result. The false argument means the rows are not first copied
        // into a separate in-memory cursor.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up once by name, before the loop. getColumnIndexOrThrow
          // fails with an exception if the table has no such column, so a schema mismatch surfaces
          // at once rather than as wrong data.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfNamaResponden = CursorUtil.getColumnIndexOrThrow(_cursor, "namaResponden");
          final int _cursorIndexOfKodeSurvei = CursorUtil.getColumnIndexOrThrow(_cursor, "kodeSurvei");
          final int _cursorIndexOfNamaSurvei = CursorUtil.getColumnIndexOrThrow(_cursor, "namaSurvei");
          final int _cursorIndexOfWaktuMulai = CursorUtil.getColumnIndexOrThrow(_cursor, "waktuMulai");
          final int _cursorIndexOfWaktuSelesai = CursorUtil.getColumnIndexOrThrow(_cursor, "waktuSelesai");
          final int _cursorIndexOfDurasiDetik = CursorUtil.getColumnIndexOrThrow(_cursor, "durasiDetik");
          final int _cursorIndexOfTrackingJson = CursorUtil.getColumnIndexOrThrow(_cursor, "trackingJson");
          final int _cursorIndexOfJawabanJson = CursorUtil.getColumnIndexOrThrow(_cursor, "jawabanJson");
          final int _cursorIndexOfFirstLat = CursorUtil.getColumnIndexOrThrow(_cursor, "firstLat");
          final int _cursorIndexOfFirstLng = CursorUtil.getColumnIndexOrThrow(_cursor, "firstLng");
          final int _cursorIndexOfLastLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lastLat");
          final int _cursorIndexOfLastLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lastLng");
          final int _cursorIndexOfRootDetected = CursorUtil.getColumnIndexOrThrow(_cursor, "rootDetected");
          final int _cursorIndexOfMockGpsDetected = CursorUtil.getColumnIndexOrThrow(_cursor, "mockGpsDetected");
          final int _cursorIndexOfStatusKirim = CursorUtil.getColumnIndexOrThrow(_cursor, "statusKirim");
          final int _cursorIndexOfServerSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverSessionId");
          // The list is sized from the cursor's row count up front, so adding the rows does not
          // make it resize.
          final List<TrackingSessionEntity> _result = new ArrayList<TrackingSessionEntity>(_cursor.getCount());
          // moveToNext starts before the first row and returns false once past the last, so each
          // row is visited exactly once and an empty result skips the loop.
          while (_cursor.moveToNext()) {
            final TrackingSessionEntity _item;
            final long _tmpId;
            // The id is read as a long with no null check. The same holds for durasiDetik and
            // serverSessionId further down.
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpUserId;
            // Text columns are checked with isNull first, so a stored NULL becomes a Java null and
            // is never read with getString.
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            final String _tmpNamaResponden;
            if (_cursor.isNull(_cursorIndexOfNamaResponden)) {
              _tmpNamaResponden = null;
            } else {
              _tmpNamaResponden = _cursor.getString(_cursorIndexOfNamaResponden);
            }
            final String _tmpKodeSurvei;
            if (_cursor.isNull(_cursorIndexOfKodeSurvei)) {
              _tmpKodeSurvei = null;
            } else {
              _tmpKodeSurvei = _cursor.getString(_cursorIndexOfKodeSurvei);
            }
            final String _tmpNamaSurvei;
            if (_cursor.isNull(_cursorIndexOfNamaSurvei)) {
              _tmpNamaSurvei = null;
            } else {
              _tmpNamaSurvei = _cursor.getString(_cursorIndexOfNamaSurvei);
            }
            final String _tmpWaktuMulai;
            if (_cursor.isNull(_cursorIndexOfWaktuMulai)) {
              _tmpWaktuMulai = null;
            } else {
              _tmpWaktuMulai = _cursor.getString(_cursorIndexOfWaktuMulai);
            }
            final String _tmpWaktuSelesai;
            if (_cursor.isNull(_cursorIndexOfWaktuSelesai)) {
              _tmpWaktuSelesai = null;
            } else {
              _tmpWaktuSelesai = _cursor.getString(_cursorIndexOfWaktuSelesai);
            }
            final long _tmpDurasiDetik;
            _tmpDurasiDetik = _cursor.getLong(_cursorIndexOfDurasiDetik);
            final String _tmpTrackingJson;
            if (_cursor.isNull(_cursorIndexOfTrackingJson)) {
              _tmpTrackingJson = null;
            } else {
              _tmpTrackingJson = _cursor.getString(_cursorIndexOfTrackingJson);
            }
            final String _tmpJawabanJson;
            if (_cursor.isNull(_cursorIndexOfJawabanJson)) {
              _tmpJawabanJson = null;
            } else {
              _tmpJawabanJson = _cursor.getString(_cursorIndexOfJawabanJson);
            }
            final double _tmpFirstLat;
            _tmpFirstLat = _cursor.getDouble(_cursorIndexOfFirstLat);
            final double _tmpFirstLng;
            _tmpFirstLng = _cursor.getDouble(_cursorIndexOfFirstLng);
            final double _tmpLastLat;
            _tmpLastLat = _cursor.getDouble(_cursorIndexOfLastLat);
            final double _tmpLastLng;
            _tmpLastLng = _cursor.getDouble(_cursorIndexOfLastLng);
            final boolean _tmpRootDetected;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfRootDetected);
            // Any non-zero integer counts as true. A stored 1 gives true, 0 gives false, and a
            // stored 2 would also read as true.
            _tmpRootDetected = _tmp != 0;
            final boolean _tmpMockGpsDetected;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfMockGpsDetected);
            _tmpMockGpsDetected = _tmp_1 != 0;
            final String _tmpStatusKirim;
            if (_cursor.isNull(_cursorIndexOfStatusKirim)) {
              _tmpStatusKirim = null;
            } else {
              _tmpStatusKirim = _cursor.getString(_cursorIndexOfStatusKirim);
            }
            final long _tmpServerSessionId;
            _tmpServerSessionId = _cursor.getLong(_cursorIndexOfServerSessionId);
            // The constructor arguments follow the table's column order. A new column has to be
            // added here, in the insert adapter and in every read method, or the entity would be
            // built with fields in the wrong positions.
            _item = new TrackingSessionEntity(_tmpId,_tmpUserId,_tmpNamaResponden,_tmpKodeSurvei,_tmpNamaSurvei,_tmpWaktuMulai,_tmpWaktuSelesai,_tmpDurasiDetik,_tmpTrackingJson,_tmpJawabanJson,_tmpFirstLat,_tmpFirstLng,_tmpLastLat,_tmpLastLng,_tmpRootDetected,_tmpMockGpsDetected,_tmpStatusKirim,_tmpServerSessionId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed before the pooled query is released, and both happen even if
          // mapping a row throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns the sessions whose statusKirim equals the given value, highest id first. The row
  // mapping is the same as in getAll.
  @Override
  public Object getByStatus(final String status,
      final Continuation<? super List<TrackingSessionEntity>> $completion) {
    // The equality test is case-sensitive under SQLite's default collation, so the status must
    // match the stored text exactly.
    final String _sql = "SELECT * FROM tracking_sessions WHERE statusKirim = ? ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null status is bound as NULL. statusKirim = NULL is never true in SQL, so the call then
    // returns an empty list rather than the rows whose status is NULL.
    if (status == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, status);
    }
    // The signal is created on the caller's side before execution starts, so cancelling the
    // coroutine can also stop the query while it runs.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<TrackingSessionEntity>>() {
      @Override
      @NonNull
      public List<TrackingSessionEntity> call() throws Exception {
        // The cursor yields only the rows that passed the status filter, and they arrive in the
        // order the SQL set.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfNamaResponden = CursorUtil.getColumnIndexOrThrow(_cursor, "namaResponden");
          final int _cursorIndexOfKodeSurvei = CursorUtil.getColumnIndexOrThrow(_cursor, "kodeSurvei");
          final int _cursorIndexOfNamaSurvei = CursorUtil.getColumnIndexOrThrow(_cursor, "namaSurvei");
          final int _cursorIndexOfWaktuMulai = CursorUtil.getColumnIndexOrThrow(_cursor, "waktuMulai");
          final int _cursorIndexOfWaktuSelesai = CursorUtil.getColumnIndexOrThrow(_cursor, "waktuSelesai");
          final int _cursorIndexOfDurasiDetik = CursorUtil.getColumnIndexOrThrow(_cursor, "durasiDetik");
          final int _cursorIndexOfTrackingJson = CursorUtil.getColumnIndexOrThrow(_cursor, "trackingJson");
          final int _cursorIndexOfJawabanJson = CursorUtil.getColumnIndexOrThrow(_cursor, "jawabanJson");
          final int _cursorIndexOfFirstLat = CursorUtil.getColumnIndexOrThrow(_cursor, "firstLat");
          final int _cursorIndexOfFirstLng = CursorUtil.getColumnIndexOrThrow(_cursor, "firstLng");
          final int _cursorIndexOfLastLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lastLat");
          final int _cursorIndexOfLastLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lastLng");
          final int _cursorIndexOfRootDetected = CursorUtil.getColumnIndexOrThrow(_cursor, "rootDetected");
          final int _cursorIndexOfMockGpsDetected = CursorUtil.getColumnIndexOrThrow(_cursor, "mockGpsDetected");
          final int _cursorIndexOfStatusKirim = CursorUtil.getColumnIndexOrThrow(_cursor, "statusKirim");
          final int _cursorIndexOfServerSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverSessionId");
          final List<TrackingSessionEntity> _result = new ArrayList<TrackingSessionEntity>(_cursor.getCount());
          // Each matching row becomes one entity, in cursor order. A status that matches nothing
          // gives an empty list.
          while (_cursor.moveToNext()) {
            final TrackingSessionEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            final String _tmpNamaResponden;
            if (_cursor.isNull(_cursorIndexOfNamaResponden)) {
              _tmpNamaResponden = null;
            } else {
              _tmpNamaResponden = _cursor.getString(_cursorIndexOfNamaResponden);
            }
            final String _tmpKodeSurvei;
            if (_cursor.isNull(_cursorIndexOfKodeSurvei)) {
              _tmpKodeSurvei = null;
            } else {
              _tmpKodeSurvei = _cursor.getString(_cursorIndexOfKodeSurvei);
            }
            final String _tmpNamaSurvei;
            if (_cursor.isNull(_cursorIndexOfNamaSurvei)) {
              _tmpNamaSurvei = null;
            } else {
              _tmpNamaSurvei = _cursor.getString(_cursorIndexOfNamaSurvei);
            }
            final String _tmpWaktuMulai;
            if (_cursor.isNull(_cursorIndexOfWaktuMulai)) {
              _tmpWaktuMulai = null;
            } else {
              _tmpWaktuMulai = _cursor.getString(_cursorIndexOfWaktuMulai);
            }
            final String _tmpWaktuSelesai;
            if (_cursor.isNull(_cursorIndexOfWaktuSelesai)) {
              _tmpWaktuSelesai = null;
            } else {
              _tmpWaktuSelesai = _cursor.getString(_cursorIndexOfWaktuSelesai);
            }
            final long _tmpDurasiDetik;
            _tmpDurasiDetik = _cursor.getLong(_cursorIndexOfDurasiDetik);
            final String _tmpTrackingJson;
            if (_cursor.isNull(_cursorIndexOfTrackingJson)) {
              _tmpTrackingJson = null;
            } else {
              _tmpTrackingJson = _cursor.getString(_cursorIndexOfTrackingJson);
            }
            final String _tmpJawabanJson;
            if (_cursor.isNull(_cursorIndexOfJawabanJson)) {
              _tmpJawabanJson = null;
            } else {
              _tmpJawabanJson = _cursor.getString(_cursorIndexOfJawabanJson);
            }
            final double _tmpFirstLat;
            _tmpFirstLat = _cursor.getDouble(_cursorIndexOfFirstLat);
            final double _tmpFirstLng;
            _tmpFirstLng = _cursor.getDouble(_cursorIndexOfFirstLng);
            final double _tmpLastLat;
            _tmpLastLat = _cursor.getDouble(_cursorIndexOfLastLat);
            final double _tmpLastLng;
            _tmpLastLng = _cursor.getDouble(_cursorIndexOfLastLng);
            final boolean _tmpRootDetected;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfRootDetected);
            _tmpRootDetected = _tmp != 0;
            final boolean _tmpMockGpsDetected;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfMockGpsDetected);
            _tmpMockGpsDetected = _tmp_1 != 0;
            final String _tmpStatusKirim;
            if (_cursor.isNull(_cursorIndexOfStatusKirim)) {
              _tmpStatusKirim = null;
            } else {
              _tmpStatusKirim = _cursor.getString(_cursorIndexOfStatusKirim);
            }
            final long _tmpServerSessionId;
            _tmpServerSessionId = _cursor.getLong(_cursorIndexOfServerSessionId);
            _item = new TrackingSessionEntity(_tmpId,_tmpUserId,_tmpNamaResponden,_tmpKodeSurvei,_tmpNamaSurvei,_tmpWaktuMulai,_tmpWaktuSelesai,_tmpDurasiDetik,_tmpTrackingJson,_tmpJawabanJson,_tmpFirstLat,_tmpFirstLng,_tmpLastLat,_tmpLastLng,_tmpRootDetected,_tmpMockGpsDetected,_tmpStatusKirim,_tmpServerSessionId);
            _result.add(_item);
          }
          // The list holds only rows with the requested status, highest id first.
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns sessions with the given status that have no end time yet, meaning waktuSelesai is
  // exactly the empty string.
  @Override
  public Object getOngoingSessions(final String status,
      final Continuation<? super List<TrackingSessionEntity>> $completion) {
    // Both conditions must hold. Given rows (id 3, status S, waktuSelesai empty) and (id 5, status
    // S, waktuSelesai set), a call with S returns only row 3. A row whose waktuSelesai is NULL is
    // left out, since NULL = '' is not true.
    final String _sql = "SELECT * FROM tracking_sessions WHERE statusKirim = ? AND waktuSelesai = '' ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // As with getByStatus, a null argument matches no row at all.
    if (status == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, status);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<TrackingSessionEntity>>() {
      @Override
      @NonNull
      public List<TrackingSessionEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfNamaResponden = CursorUtil.getColumnIndexOrThrow(_cursor, "namaResponden");
          final int _cursorIndexOfKodeSurvei = CursorUtil.getColumnIndexOrThrow(_cursor, "kodeSurvei");
          final int _cursorIndexOfNamaSurvei = CursorUtil.getColumnIndexOrThrow(_cursor, "namaSurvei");
          final int _cursorIndexOfWaktuMulai = CursorUtil.getColumnIndexOrThrow(_cursor, "waktuMulai");
          final int _cursorIndexOfWaktuSelesai = CursorUtil.getColumnIndexOrThrow(_cursor, "waktuSelesai");
          final int _cursorIndexOfDurasiDetik = CursorUtil.getColumnIndexOrThrow(_cursor, "durasiDetik");
          final int _cursorIndexOfTrackingJson = CursorUtil.getColumnIndexOrThrow(_cursor, "trackingJson");
          final int _cursorIndexOfJawabanJson = CursorUtil.getColumnIndexOrThrow(_cursor, "jawabanJson");
          final int _cursorIndexOfFirstLat = CursorUtil.getColumnIndexOrThrow(_cursor, "firstLat");
          final int _cursorIndexOfFirstLng = CursorUtil.getColumnIndexOrThrow(_cursor, "firstLng");
          final int _cursorIndexOfLastLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lastLat");
          final int _cursorIndexOfLastLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lastLng");
          final int _cursorIndexOfRootDetected = CursorUtil.getColumnIndexOrThrow(_cursor, "rootDetected");
          final int _cursorIndexOfMockGpsDetected = CursorUtil.getColumnIndexOrThrow(_cursor, "mockGpsDetected");
          final int _cursorIndexOfStatusKirim = CursorUtil.getColumnIndexOrThrow(_cursor, "statusKirim");
          final int _cursorIndexOfServerSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverSessionId");
          final List<TrackingSessionEntity> _result = new ArrayList<TrackingSessionEntity>(_cursor.getCount());
          // Rows are mapped the same way as in getAll, so unfinished rows come back with
          // waktuSelesai as an empty string, not null.
          while (_cursor.moveToNext()) {
            final TrackingSessionEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            final String _tmpNamaResponden;
            if (_cursor.isNull(_cursorIndexOfNamaResponden)) {
              _tmpNamaResponden = null;
            } else {
              _tmpNamaResponden = _cursor.getString(_cursorIndexOfNamaResponden);
            }
            final String _tmpKodeSurvei;
            if (_cursor.isNull(_cursorIndexOfKodeSurvei)) {
              _tmpKodeSurvei = null;
            } else {
              _tmpKodeSurvei = _cursor.getString(_cursorIndexOfKodeSurvei);
            }
            final String _tmpNamaSurvei;
            if (_cursor.isNull(_cursorIndexOfNamaSurvei)) {
              _tmpNamaSurvei = null;
            } else {
              _tmpNamaSurvei = _cursor.getString(_cursorIndexOfNamaSurvei);
            }
            final String _tmpWaktuMulai;
            if (_cursor.isNull(_cursorIndexOfWaktuMulai)) {
              _tmpWaktuMulai = null;
            } else {
              _tmpWaktuMulai = _cursor.getString(_cursorIndexOfWaktuMulai);
            }
            final String _tmpWaktuSelesai;
            if (_cursor.isNull(_cursorIndexOfWaktuSelesai)) {
              _tmpWaktuSelesai = null;
            } else {
              _tmpWaktuSelesai = _cursor.getString(_cursorIndexOfWaktuSelesai);
            }
            final long _tmpDurasiDetik;
            _tmpDurasiDetik = _cursor.getLong(_cursorIndexOfDurasiDetik);
            final String _tmpTrackingJson;
            if (_cursor.isNull(_cursorIndexOfTrackingJson)) {
              _tmpTrackingJson = null;
            } else {
              _tmpTrackingJson = _cursor.getString(_cursorIndexOfTrackingJson);
            }
            final String _tmpJawabanJson;
            if (_cursor.isNull(_cursorIndexOfJawabanJson)) {
              _tmpJawabanJson = null;
            } else {
              _tmpJawabanJson = _cursor.getString(_cursorIndexOfJawabanJson);
            }
            final double _tmpFirstLat;
            _tmpFirstLat = _cursor.getDouble(_cursorIndexOfFirstLat);
            final double _tmpFirstLng;
            _tmpFirstLng = _cursor.getDouble(_cursorIndexOfFirstLng);
            final double _tmpLastLat;
            _tmpLastLat = _cursor.getDouble(_cursorIndexOfLastLat);
            final double _tmpLastLng;
            _tmpLastLng = _cursor.getDouble(_cursorIndexOfLastLng);
            final boolean _tmpRootDetected;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfRootDetected);
            _tmpRootDetected = _tmp != 0;
            final boolean _tmpMockGpsDetected;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfMockGpsDetected);
            _tmpMockGpsDetected = _tmp_1 != 0;
            final String _tmpStatusKirim;
            if (_cursor.isNull(_cursorIndexOfStatusKirim)) {
              _tmpStatusKirim = null;
            } else {
              _tmpStatusKirim = _cursor.getString(_cursorIndexOfStatusKirim);
            }
            final long _tmpServerSessionId;
            _tmpServerSessionId = _cursor.getLong(_cursorIndexOfServerSessionId);
            _item = new TrackingSessionEntity(_tmpId,_tmpUserId,_tmpNamaResponden,_tmpKodeSurvei,_tmpNamaSurvei,_tmpWaktuMulai,_tmpWaktuSelesai,_tmpDurasiDetik,_tmpTrackingJson,_tmpJawabanJson,_tmpFirstLat,_tmpFirstLng,_tmpLastLat,_tmpLastLng,_tmpRootDetected,_tmpMockGpsDetected,_tmpStatusKirim,_tmpServerSessionId);
            _result.add(_item);
          }
          // Rows come back highest id first, so the most recently inserted unfinished session is
          // at the head of the list.
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns every session whose end time is the empty string, whatever its status, highest id
  // first.
  @Override
  public Object getUnfinishedSessions(
      final Continuation<? super List<TrackingSessionEntity>> $completion) {
    // The filter needs no argument, so the pooled query is taken with zero parameters. Rows with a
    // NULL end time are excluded for the same reason as in getOngoingSessions.
    final String _sql = "SELECT * FROM tracking_sessions WHERE waktuSelesai = '' ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Cancelling the calling coroutine cancels this query through the signal, as in the other
    // reads.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<TrackingSessionEntity>>() {
      @Override
      @NonNull
      public List<TrackingSessionEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfNamaResponden = CursorUtil.getColumnIndexOrThrow(_cursor, "namaResponden");
          final int _cursorIndexOfKodeSurvei = CursorUtil.getColumnIndexOrThrow(_cursor, "kodeSurvei");
          final int _cursorIndexOfNamaSurvei = CursorUtil.getColumnIndexOrThrow(_cursor, "namaSurvei");
          final int _cursorIndexOfWaktuMulai = CursorUtil.getColumnIndexOrThrow(_cursor, "waktuMulai");
          final int _cursorIndexOfWaktuSelesai = CursorUtil.getColumnIndexOrThrow(_cursor, "waktuSelesai");
          final int _cursorIndexOfDurasiDetik = CursorUtil.getColumnIndexOrThrow(_cursor, "durasiDetik");
          final int _cursorIndexOfTrackingJson = CursorUtil.getColumnIndexOrThrow(_cursor, "trackingJson");
          final int _cursorIndexOfJawabanJson = CursorUtil.getColumnIndexOrThrow(_cursor, "jawabanJson");
          final int _cursorIndexOfFirstLat = CursorUtil.getColumnIndexOrThrow(_cursor, "firstLat");
          final int _cursorIndexOfFirstLng = CursorUtil.getColumnIndexOrThrow(_cursor, "firstLng");
          final int _cursorIndexOfLastLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lastLat");
          final int _cursorIndexOfLastLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lastLng");
          final int _cursorIndexOfRootDetected = CursorUtil.getColumnIndexOrThrow(_cursor, "rootDetected");
          final int _cursorIndexOfMockGpsDetected = CursorUtil.getColumnIndexOrThrow(_cursor, "mockGpsDetected");
          final int _cursorIndexOfStatusKirim = CursorUtil.getColumnIndexOrThrow(_cursor, "statusKirim");
          final int _cursorIndexOfServerSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverSessionId");
          final List<TrackingSessionEntity> _result = new ArrayList<TrackingSessionEntity>(_cursor.getCount());
          // Each unfinished row is mapped in full, including its JSON documents, so a large
          // tracking document makes each entity large too.
          while (_cursor.moveToNext()) {
            final TrackingSessionEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            final String _tmpNamaResponden;
            if (_cursor.isNull(_cursorIndexOfNamaResponden)) {
              _tmpNamaResponden = null;
            } else {
              _tmpNamaResponden = _cursor.getString(_cursorIndexOfNamaResponden);
            }
            final String _tmpKodeSurvei;
            if (_cursor.isNull(_cursorIndexOfKodeSurvei)) {
              _tmpKodeSurvei = null;
            } else {
              _tmpKodeSurvei = _cursor.getString(_cursorIndexOfKodeSurvei);
            }
            final String _tmpNamaSurvei;
            if (_cursor.isNull(_cursorIndexOfNamaSurvei)) {
              _tmpNamaSurvei = null;
            } else {
              _tmpNamaSurvei = _cursor.getString(_cursorIndexOfNamaSurvei);
            }
            final String _tmpWaktuMulai;
            if (_cursor.isNull(_cursorIndexOfWaktuMulai)) {
              _tmpWaktuMulai = null;
            } else {
              _tmpWaktuMulai = _cursor.getString(_cursorIndexOfWaktuMulai);
            }
            final String _tmpWaktuSelesai;
            if (_cursor.isNull(_cursorIndexOfWaktuSelesai)) {
              _tmpWaktuSelesai = null;
            } else {
              _tmpWaktuSelesai = _cursor.getString(_cursorIndexOfWaktuSelesai);
            }
            final long _tmpDurasiDetik;
            _tmpDurasiDetik = _cursor.getLong(_cursorIndexOfDurasiDetik);
            final String _tmpTrackingJson;
            if (_cursor.isNull(_cursorIndexOfTrackingJson)) {
              _tmpTrackingJson = null;
            } else {
              _tmpTrackingJson = _cursor.getString(_cursorIndexOfTrackingJson);
            }
            final String _tmpJawabanJson;
            if (_cursor.isNull(_cursorIndexOfJawabanJson)) {
              _tmpJawabanJson = null;
            } else {
              _tmpJawabanJson = _cursor.getString(_cursorIndexOfJawabanJson);
            }
            final double _tmpFirstLat;
            _tmpFirstLat = _cursor.getDouble(_cursorIndexOfFirstLat);
            final double _tmpFirstLng;
            _tmpFirstLng = _cursor.getDouble(_cursorIndexOfFirstLng);
            final double _tmpLastLat;
            _tmpLastLat = _cursor.getDouble(_cursorIndexOfLastLat);
            final double _tmpLastLng;
            _tmpLastLng = _cursor.getDouble(_cursorIndexOfLastLng);
            final boolean _tmpRootDetected;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfRootDetected);
            _tmpRootDetected = _tmp != 0;
            final boolean _tmpMockGpsDetected;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfMockGpsDetected);
            _tmpMockGpsDetected = _tmp_1 != 0;
            final String _tmpStatusKirim;
            if (_cursor.isNull(_cursorIndexOfStatusKirim)) {
              _tmpStatusKirim = null;
            } else {
              _tmpStatusKirim = _cursor.getString(_cursorIndexOfStatusKirim);
            }
            final long _tmpServerSessionId;
            _tmpServerSessionId = _cursor.getLong(_cursorIndexOfServerSessionId);
            _item = new TrackingSessionEntity(_tmpId,_tmpUserId,_tmpNamaResponden,_tmpKodeSurvei,_tmpNamaSurvei,_tmpWaktuMulai,_tmpWaktuSelesai,_tmpDurasiDetik,_tmpTrackingJson,_tmpJawabanJson,_tmpFirstLat,_tmpFirstLng,_tmpLastLat,_tmpLastLng,_tmpRootDetected,_tmpMockGpsDetected,_tmpStatusKirim,_tmpServerSessionId);
            _result.add(_item);
          }
          // An empty list means no session currently has an empty end time.
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns finished sessions with the given status, where finished means waktuSelesai is neither
  // empty nor NULL.
  @Override
  public Object getPendingFinishedSessions(final String status,
      final Continuation<? super List<TrackingSessionEntity>> $completion) {
    // Reusing the rows from getOngoingSessions, (id 3, status S, empty end time) and (id 5, status
    // S, end time set), a call with S returns only row 5. The two queries split the rows with a
    // non-NULL end time between them, and rows with a NULL end time appear in neither.
    final String _sql = "SELECT * FROM tracking_sessions WHERE statusKirim = ? AND waktuSelesai != '' ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null status again matches nothing, because a comparison with NULL is never true.
    if (status == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, status);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<TrackingSessionEntity>>() {
      @Override
      @NonNull
      public List<TrackingSessionEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfNamaResponden = CursorUtil.getColumnIndexOrThrow(_cursor, "namaResponden");
          final int _cursorIndexOfKodeSurvei = CursorUtil.getColumnIndexOrThrow(_cursor, "kodeSurvei");
          final int _cursorIndexOfNamaSurvei = CursorUtil.getColumnIndexOrThrow(_cursor, "namaSurvei");
          final int _cursorIndexOfWaktuMulai = CursorUtil.getColumnIndexOrThrow(_cursor, "waktuMulai");
          final int _cursorIndexOfWaktuSelesai = CursorUtil.getColumnIndexOrThrow(_cursor, "waktuSelesai");
          final int _cursorIndexOfDurasiDetik = CursorUtil.getColumnIndexOrThrow(_cursor, "durasiDetik");
          final int _cursorIndexOfTrackingJson = CursorUtil.getColumnIndexOrThrow(_cursor, "trackingJson");
          final int _cursorIndexOfJawabanJson = CursorUtil.getColumnIndexOrThrow(_cursor, "jawabanJson");
          final int _cursorIndexOfFirstLat = CursorUtil.getColumnIndexOrThrow(_cursor, "firstLat");
          final int _cursorIndexOfFirstLng = CursorUtil.getColumnIndexOrThrow(_cursor, "firstLng");
          final int _cursorIndexOfLastLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lastLat");
          final int _cursorIndexOfLastLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lastLng");
          final int _cursorIndexOfRootDetected = CursorUtil.getColumnIndexOrThrow(_cursor, "rootDetected");
          final int _cursorIndexOfMockGpsDetected = CursorUtil.getColumnIndexOrThrow(_cursor, "mockGpsDetected");
          final int _cursorIndexOfStatusKirim = CursorUtil.getColumnIndexOrThrow(_cursor, "statusKirim");
          final int _cursorIndexOfServerSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverSessionId");
          final List<TrackingSessionEntity> _result = new ArrayList<TrackingSessionEntity>(_cursor.getCount());
          // Rows are mapped exactly as in getAll and added in cursor order.
          while (_cursor.moveToNext()) {
            final TrackingSessionEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            final String _tmpNamaResponden;
            if (_cursor.isNull(_cursorIndexOfNamaResponden)) {
              _tmpNamaResponden = null;
            } else {
              _tmpNamaResponden = _cursor.getString(_cursorIndexOfNamaResponden);
            }
            final String _tmpKodeSurvei;
            if (_cursor.isNull(_cursorIndexOfKodeSurvei)) {
              _tmpKodeSurvei = null;
            } else {
              _tmpKodeSurvei = _cursor.getString(_cursorIndexOfKodeSurvei);
            }
            final String _tmpNamaSurvei;
            if (_cursor.isNull(_cursorIndexOfNamaSurvei)) {
              _tmpNamaSurvei = null;
            } else {
              _tmpNamaSurvei = _cursor.getString(_cursorIndexOfNamaSurvei);
            }
            final String _tmpWaktuMulai;
            if (_cursor.isNull(_cursorIndexOfWaktuMulai)) {
              _tmpWaktuMulai = null;
            } else {
              _tmpWaktuMulai = _cursor.getString(_cursorIndexOfWaktuMulai);
            }
            final String _tmpWaktuSelesai;
            if (_cursor.isNull(_cursorIndexOfWaktuSelesai)) {
              _tmpWaktuSelesai = null;
            } else {
              _tmpWaktuSelesai = _cursor.getString(_cursorIndexOfWaktuSelesai);
            }
            final long _tmpDurasiDetik;
            _tmpDurasiDetik = _cursor.getLong(_cursorIndexOfDurasiDetik);
            final String _tmpTrackingJson;
            if (_cursor.isNull(_cursorIndexOfTrackingJson)) {
              _tmpTrackingJson = null;
            } else {
              _tmpTrackingJson = _cursor.getString(_cursorIndexOfTrackingJson);
            }
            final String _tmpJawabanJson;
            if (_cursor.isNull(_cursorIndexOfJawabanJson)) {
              _tmpJawabanJson = null;
            } else {
              _tmpJawabanJson = _cursor.getString(_cursorIndexOfJawabanJson);
            }
            final double _tmpFirstLat;
            _tmpFirstLat = _cursor.getDouble(_cursorIndexOfFirstLat);
            final double _tmpFirstLng;
            _tmpFirstLng = _cursor.getDouble(_cursorIndexOfFirstLng);
            final double _tmpLastLat;
            _tmpLastLat = _cursor.getDouble(_cursorIndexOfLastLat);
            final double _tmpLastLng;
            _tmpLastLng = _cursor.getDouble(_cursorIndexOfLastLng);
            final boolean _tmpRootDetected;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfRootDetected);
            _tmpRootDetected = _tmp != 0;
            final boolean _tmpMockGpsDetected;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfMockGpsDetected);
            _tmpMockGpsDetected = _tmp_1 != 0;
            final String _tmpStatusKirim;
            if (_cursor.isNull(_cursorIndexOfStatusKirim)) {
              _tmpStatusKirim = null;
            } else {
              _tmpStatusKirim = _cursor.getString(_cursorIndexOfStatusKirim);
            }
            final long _tmpServerSessionId;
            _tmpServerSessionId = _cursor.getLong(_cursorIndexOfServerSessionId);
            _item = new TrackingSessionEntity(_tmpId,_tmpUserId,_tmpNamaResponden,_tmpKodeSurvei,_tmpNamaSurvei,_tmpWaktuMulai,_tmpWaktuSelesai,_tmpDurasiDetik,_tmpTrackingJson,_tmpJawabanJson,_tmpFirstLat,_tmpFirstLng,_tmpLastLat,_tmpLastLng,_tmpRootDetected,_tmpMockGpsDetected,_tmpStatusKirim,_tmpServerSessionId);
            _result.add(_item);
          }
          // The result holds only finished rows in the requested status, highest id first.
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns finished sessions whose status differs from the given one, highest id first. It is the
  // complement of getPendingFinishedSessions over finished rows with a non-NULL status.
  @Override
  public Object getUnsentFinishedSessions(final String sentStatus,
      final Continuation<? super List<TrackingSessionEntity>> $completion) {
    // Given finished rows with statuses A, B and NULL, a call with A returns only the B row. The
    // NULL row fails the != test because comparing NULL yields NULL, which WHERE treats as false.
    final String _sql = "SELECT * FROM tracking_sessions WHERE statusKirim != ? AND waktuSelesai != '' ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Passing null makes statusKirim != NULL, which is never true, so the result is empty, not
    // every finished session.
    if (sentStatus == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sentStatus);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<TrackingSessionEntity>>() {
      @Override
      @NonNull
      public List<TrackingSessionEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfNamaResponden = CursorUtil.getColumnIndexOrThrow(_cursor, "namaResponden");
          final int _cursorIndexOfKodeSurvei = CursorUtil.getColumnIndexOrThrow(_cursor, "kodeSurvei");
          final int _cursorIndexOfNamaSurvei = CursorUtil.getColumnIndexOrThrow(_cursor, "namaSurvei");
          final int _cursorIndexOfWaktuMulai = CursorUtil.getColumnIndexOrThrow(_cursor, "waktuMulai");
          final int _cursorIndexOfWaktuSelesai = CursorUtil.getColumnIndexOrThrow(_cursor, "waktuSelesai");
          final int _cursorIndexOfDurasiDetik = CursorUtil.getColumnIndexOrThrow(_cursor, "durasiDetik");
          final int _cursorIndexOfTrackingJson = CursorUtil.getColumnIndexOrThrow(_cursor, "trackingJson");
          final int _cursorIndexOfJawabanJson = CursorUtil.getColumnIndexOrThrow(_cursor, "jawabanJson");
          final int _cursorIndexOfFirstLat = CursorUtil.getColumnIndexOrThrow(_cursor, "firstLat");
          final int _cursorIndexOfFirstLng = CursorUtil.getColumnIndexOrThrow(_cursor, "firstLng");
          final int _cursorIndexOfLastLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lastLat");
          final int _cursorIndexOfLastLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lastLng");
          final int _cursorIndexOfRootDetected = CursorUtil.getColumnIndexOrThrow(_cursor, "rootDetected");
          final int _cursorIndexOfMockGpsDetected = CursorUtil.getColumnIndexOrThrow(_cursor, "mockGpsDetected");
          final int _cursorIndexOfStatusKirim = CursorUtil.getColumnIndexOrThrow(_cursor, "statusKirim");
          final int _cursorIndexOfServerSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverSessionId");
          final List<TrackingSessionEntity> _result = new ArrayList<TrackingSessionEntity>(_cursor.getCount());
          // The mapping per row matches every other list query, so entities from any of these
          // methods can be used the same way.
          while (_cursor.moveToNext()) {
            final TrackingSessionEntity _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            final String _tmpNamaResponden;
            if (_cursor.isNull(_cursorIndexOfNamaResponden)) {
              _tmpNamaResponden = null;
            } else {
              _tmpNamaResponden = _cursor.getString(_cursorIndexOfNamaResponden);
            }
            final String _tmpKodeSurvei;
            if (_cursor.isNull(_cursorIndexOfKodeSurvei)) {
              _tmpKodeSurvei = null;
            } else {
              _tmpKodeSurvei = _cursor.getString(_cursorIndexOfKodeSurvei);
            }
            final String _tmpNamaSurvei;
            if (_cursor.isNull(_cursorIndexOfNamaSurvei)) {
              _tmpNamaSurvei = null;
            } else {
              _tmpNamaSurvei = _cursor.getString(_cursorIndexOfNamaSurvei);
            }
            final String _tmpWaktuMulai;
            if (_cursor.isNull(_cursorIndexOfWaktuMulai)) {
              _tmpWaktuMulai = null;
            } else {
              _tmpWaktuMulai = _cursor.getString(_cursorIndexOfWaktuMulai);
            }
            final String _tmpWaktuSelesai;
            if (_cursor.isNull(_cursorIndexOfWaktuSelesai)) {
              _tmpWaktuSelesai = null;
            } else {
              _tmpWaktuSelesai = _cursor.getString(_cursorIndexOfWaktuSelesai);
            }
            final long _tmpDurasiDetik;
            _tmpDurasiDetik = _cursor.getLong(_cursorIndexOfDurasiDetik);
            final String _tmpTrackingJson;
            if (_cursor.isNull(_cursorIndexOfTrackingJson)) {
              _tmpTrackingJson = null;
            } else {
              _tmpTrackingJson = _cursor.getString(_cursorIndexOfTrackingJson);
            }
            final String _tmpJawabanJson;
            if (_cursor.isNull(_cursorIndexOfJawabanJson)) {
              _tmpJawabanJson = null;
            } else {
              _tmpJawabanJson = _cursor.getString(_cursorIndexOfJawabanJson);
            }
            final double _tmpFirstLat;
            _tmpFirstLat = _cursor.getDouble(_cursorIndexOfFirstLat);
            final double _tmpFirstLng;
            _tmpFirstLng = _cursor.getDouble(_cursorIndexOfFirstLng);
            final double _tmpLastLat;
            _tmpLastLat = _cursor.getDouble(_cursorIndexOfLastLat);
            final double _tmpLastLng;
            _tmpLastLng = _cursor.getDouble(_cursorIndexOfLastLng);
            final boolean _tmpRootDetected;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfRootDetected);
            _tmpRootDetected = _tmp != 0;
            final boolean _tmpMockGpsDetected;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfMockGpsDetected);
            _tmpMockGpsDetected = _tmp_1 != 0;
            final String _tmpStatusKirim;
            if (_cursor.isNull(_cursorIndexOfStatusKirim)) {
              _tmpStatusKirim = null;
            } else {
              _tmpStatusKirim = _cursor.getString(_cursorIndexOfStatusKirim);
            }
            final long _tmpServerSessionId;
            _tmpServerSessionId = _cursor.getLong(_cursorIndexOfServerSessionId);
            _item = new TrackingSessionEntity(_tmpId,_tmpUserId,_tmpNamaResponden,_tmpKodeSurvei,_tmpNamaSurvei,_tmpWaktuMulai,_tmpWaktuSelesai,_tmpDurasiDetik,_tmpTrackingJson,_tmpJawabanJson,_tmpFirstLat,_tmpFirstLng,_tmpLastLat,_tmpLastLng,_tmpRootDetected,_tmpMockGpsDetected,_tmpStatusKirim,_tmpServerSessionId);
            _result.add(_item);
          }
          // The returned list is new on every call, and changing it has no effect on the table.
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Looks up one session by its local id. The continuation receives null when no row has that id.
  @Override
  public Object getById(final long id,
      final Continuation<? super TrackingSessionEntity> $completion) {
    final String _sql = "SELECT * FROM tracking_sessions WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound on the calling thread before execute starts. The callable only runs the
    // query and reads the result.
    _statement.bindLong(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<TrackingSessionEntity>() {
      @Override
      @Nullable
      public TrackingSessionEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfNamaResponden = CursorUtil.getColumnIndexOrThrow(_cursor, "namaResponden");
          final int _cursorIndexOfKodeSurvei = CursorUtil.getColumnIndexOrThrow(_cursor, "kodeSurvei");
          final int _cursorIndexOfNamaSurvei = CursorUtil.getColumnIndexOrThrow(_cursor, "namaSurvei");
          final int _cursorIndexOfWaktuMulai = CursorUtil.getColumnIndexOrThrow(_cursor, "waktuMulai");
          final int _cursorIndexOfWaktuSelesai = CursorUtil.getColumnIndexOrThrow(_cursor, "waktuSelesai");
          final int _cursorIndexOfDurasiDetik = CursorUtil.getColumnIndexOrThrow(_cursor, "durasiDetik");
          final int _cursorIndexOfTrackingJson = CursorUtil.getColumnIndexOrThrow(_cursor, "trackingJson");
          final int _cursorIndexOfJawabanJson = CursorUtil.getColumnIndexOrThrow(_cursor, "jawabanJson");
          final int _cursorIndexOfFirstLat = CursorUtil.getColumnIndexOrThrow(_cursor, "firstLat");
          final int _cursorIndexOfFirstLng = CursorUtil.getColumnIndexOrThrow(_cursor, "firstLng");
          final int _cursorIndexOfLastLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lastLat");
          final int _cursorIndexOfLastLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lastLng");
          final int _cursorIndexOfRootDetected = CursorUtil.getColumnIndexOrThrow(_cursor, "rootDetected");
          final int _cursorIndexOfMockGpsDetected = CursorUtil.getColumnIndexOrThrow(_cursor, "mockGpsDetected");
          final int _cursorIndexOfStatusKirim = CursorUtil.getColumnIndexOrThrow(_cursor, "statusKirim");
          final int _cursorIndexOfServerSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverSessionId");
          final TrackingSessionEntity _result;
          // moveToFirst returns false on an empty result, which is how a missing id leads to the
          // null branch below. LIMIT 1 means at most one row is ever there.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            final String _tmpNamaResponden;
            if (_cursor.isNull(_cursorIndexOfNamaResponden)) {
              _tmpNamaResponden = null;
            } else {
              _tmpNamaResponden = _cursor.getString(_cursorIndexOfNamaResponden);
            }
            final String _tmpKodeSurvei;
            if (_cursor.isNull(_cursorIndexOfKodeSurvei)) {
              _tmpKodeSurvei = null;
            } else {
              _tmpKodeSurvei = _cursor.getString(_cursorIndexOfKodeSurvei);
            }
            final String _tmpNamaSurvei;
            if (_cursor.isNull(_cursorIndexOfNamaSurvei)) {
              _tmpNamaSurvei = null;
            } else {
              _tmpNamaSurvei = _cursor.getString(_cursorIndexOfNamaSurvei);
            }
            final String _tmpWaktuMulai;
            if (_cursor.isNull(_cursorIndexOfWaktuMulai)) {
              _tmpWaktuMulai = null;
            } else {
              _tmpWaktuMulai = _cursor.getString(_cursorIndexOfWaktuMulai);
            }
            final String _tmpWaktuSelesai;
            if (_cursor.isNull(_cursorIndexOfWaktuSelesai)) {
              _tmpWaktuSelesai = null;
            } else {
              _tmpWaktuSelesai = _cursor.getString(_cursorIndexOfWaktuSelesai);
            }
            final long _tmpDurasiDetik;
            _tmpDurasiDetik = _cursor.getLong(_cursorIndexOfDurasiDetik);
            final String _tmpTrackingJson;
            if (_cursor.isNull(_cursorIndexOfTrackingJson)) {
              _tmpTrackingJson = null;
            } else {
              _tmpTrackingJson = _cursor.getString(_cursorIndexOfTrackingJson);
            }
            final String _tmpJawabanJson;
            if (_cursor.isNull(_cursorIndexOfJawabanJson)) {
              _tmpJawabanJson = null;
            } else {
              _tmpJawabanJson = _cursor.getString(_cursorIndexOfJawabanJson);
            }
            final double _tmpFirstLat;
            _tmpFirstLat = _cursor.getDouble(_cursorIndexOfFirstLat);
            final double _tmpFirstLng;
            _tmpFirstLng = _cursor.getDouble(_cursorIndexOfFirstLng);
            final double _tmpLastLat;
            _tmpLastLat = _cursor.getDouble(_cursorIndexOfLastLat);
            final double _tmpLastLng;
            _tmpLastLng = _cursor.getDouble(_cursorIndexOfLastLng);
            final boolean _tmpRootDetected;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfRootDetected);
            _tmpRootDetected = _tmp != 0;
            final boolean _tmpMockGpsDetected;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfMockGpsDetected);
            _tmpMockGpsDetected = _tmp_1 != 0;
            final String _tmpStatusKirim;
            if (_cursor.isNull(_cursorIndexOfStatusKirim)) {
              _tmpStatusKirim = null;
            } else {
              _tmpStatusKirim = _cursor.getString(_cursorIndexOfStatusKirim);
            }
            final long _tmpServerSessionId;
            _tmpServerSessionId = _cursor.getLong(_cursorIndexOfServerSessionId);
            // The single row is built with the same column-to-field mapping as the list queries.
            _result = new TrackingSessionEntity(_tmpId,_tmpUserId,_tmpNamaResponden,_tmpKodeSurvei,_tmpNamaSurvei,_tmpWaktuMulai,_tmpWaktuSelesai,_tmpDurasiDetik,_tmpTrackingJson,_tmpJawabanJson,_tmpFirstLat,_tmpFirstLng,_tmpLastLat,_tmpLastLng,_tmpRootDetected,_tmpMockGpsDetected,_tmpStatusKirim,_tmpServerSessionId);
          } else {
            // A missing row is reported as null rather than as an exception, which is why this
            // callable is marked Nullable.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Finds the local session linked to a given server id, or delivers null when none is.
  @Override
  public Object getByServerSessionId(final long serverSessionId,
      final Continuation<? super TrackingSessionEntity> $completion) {
    // If more than one row carries the same serverSessionId, LIMIT 1 without ORDER BY leaves the
    // choice of row to SQLite, so callers should not rely on which one they get.
    final String _sql = "SELECT * FROM tracking_sessions WHERE serverSessionId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, serverSessionId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<TrackingSessionEntity>() {
      @Override
      @Nullable
      public TrackingSessionEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfNamaResponden = CursorUtil.getColumnIndexOrThrow(_cursor, "namaResponden");
          final int _cursorIndexOfKodeSurvei = CursorUtil.getColumnIndexOrThrow(_cursor, "kodeSurvei");
          final int _cursorIndexOfNamaSurvei = CursorUtil.getColumnIndexOrThrow(_cursor, "namaSurvei");
          final int _cursorIndexOfWaktuMulai = CursorUtil.getColumnIndexOrThrow(_cursor, "waktuMulai");
          final int _cursorIndexOfWaktuSelesai = CursorUtil.getColumnIndexOrThrow(_cursor, "waktuSelesai");
          final int _cursorIndexOfDurasiDetik = CursorUtil.getColumnIndexOrThrow(_cursor, "durasiDetik");
          final int _cursorIndexOfTrackingJson = CursorUtil.getColumnIndexOrThrow(_cursor, "trackingJson");
          final int _cursorIndexOfJawabanJson = CursorUtil.getColumnIndexOrThrow(_cursor, "jawabanJson");
          final int _cursorIndexOfFirstLat = CursorUtil.getColumnIndexOrThrow(_cursor, "firstLat");
          final int _cursorIndexOfFirstLng = CursorUtil.getColumnIndexOrThrow(_cursor, "firstLng");
          final int _cursorIndexOfLastLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lastLat");
          final int _cursorIndexOfLastLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lastLng");
          final int _cursorIndexOfRootDetected = CursorUtil.getColumnIndexOrThrow(_cursor, "rootDetected");
          final int _cursorIndexOfMockGpsDetected = CursorUtil.getColumnIndexOrThrow(_cursor, "mockGpsDetected");
          final int _cursorIndexOfStatusKirim = CursorUtil.getColumnIndexOrThrow(_cursor, "statusKirim");
          final int _cursorIndexOfServerSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "serverSessionId");
          final TrackingSessionEntity _result;
          // An empty result gives null, the same as in getById.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            final String _tmpNamaResponden;
            if (_cursor.isNull(_cursorIndexOfNamaResponden)) {
              _tmpNamaResponden = null;
            } else {
              _tmpNamaResponden = _cursor.getString(_cursorIndexOfNamaResponden);
            }
            final String _tmpKodeSurvei;
            if (_cursor.isNull(_cursorIndexOfKodeSurvei)) {
              _tmpKodeSurvei = null;
            } else {
              _tmpKodeSurvei = _cursor.getString(_cursorIndexOfKodeSurvei);
            }
            final String _tmpNamaSurvei;
            if (_cursor.isNull(_cursorIndexOfNamaSurvei)) {
              _tmpNamaSurvei = null;
            } else {
              _tmpNamaSurvei = _cursor.getString(_cursorIndexOfNamaSurvei);
            }
            final String _tmpWaktuMulai;
            if (_cursor.isNull(_cursorIndexOfWaktuMulai)) {
              _tmpWaktuMulai = null;
            } else {
              _tmpWaktuMulai = _cursor.getString(_cursorIndexOfWaktuMulai);
            }
            final String _tmpWaktuSelesai;
            if (_cursor.isNull(_cursorIndexOfWaktuSelesai)) {
              _tmpWaktuSelesai = null;
            } else {
              _tmpWaktuSelesai = _cursor.getString(_cursorIndexOfWaktuSelesai);
            }
            final long _tmpDurasiDetik;
            _tmpDurasiDetik = _cursor.getLong(_cursorIndexOfDurasiDetik);
            final String _tmpTrackingJson;
            if (_cursor.isNull(_cursorIndexOfTrackingJson)) {
              _tmpTrackingJson = null;
            } else {
              _tmpTrackingJson = _cursor.getString(_cursorIndexOfTrackingJson);
            }
            final String _tmpJawabanJson;
            if (_cursor.isNull(_cursorIndexOfJawabanJson)) {
              _tmpJawabanJson = null;
            } else {
              _tmpJawabanJson = _cursor.getString(_cursorIndexOfJawabanJson);
            }
            final double _tmpFirstLat;
            _tmpFirstLat = _cursor.getDouble(_cursorIndexOfFirstLat);
            final double _tmpFirstLng;
            _tmpFirstLng = _cursor.getDouble(_cursorIndexOfFirstLng);
            final double _tmpLastLat;
            _tmpLastLat = _cursor.getDouble(_cursorIndexOfLastLat);
            final double _tmpLastLng;
            _tmpLastLng = _cursor.getDouble(_cursorIndexOfLastLng);
            final boolean _tmpRootDetected;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfRootDetected);
            _tmpRootDetected = _tmp != 0;
            final boolean _tmpMockGpsDetected;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfMockGpsDetected);
            _tmpMockGpsDetected = _tmp_1 != 0;
            final String _tmpStatusKirim;
            if (_cursor.isNull(_cursorIndexOfStatusKirim)) {
              _tmpStatusKirim = null;
            } else {
              _tmpStatusKirim = _cursor.getString(_cursorIndexOfStatusKirim);
            }
            final long _tmpServerSessionId;
            _tmpServerSessionId = _cursor.getLong(_cursorIndexOfServerSessionId);
            // The entity found is built in full, including its local id, which the write methods
            // above take as their key.
            _result = new TrackingSessionEntity(_tmpId,_tmpUserId,_tmpNamaResponden,_tmpKodeSurvei,_tmpNamaSurvei,_tmpWaktuMulai,_tmpWaktuSelesai,_tmpDurasiDetik,_tmpTrackingJson,_tmpJawabanJson,_tmpFirstLat,_tmpFirstLng,_tmpLastLat,_tmpLastLng,_tmpRootDetected,_tmpMockGpsDetected,_tmpStatusKirim,_tmpServerSessionId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns an empty list because no column needs a type converter. Every field maps directly to
  // text, a long, a double, or a boolean stored as an integer.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
