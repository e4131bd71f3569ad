/*
 * Implements SurveyDao for Room. Each suspend method arrives here as a method taking a
 * Continuation and runs its work through CoroutinesRoom.execute, which moves it off the caller's
 * thread and, for writes, into a transaction. The insertion adapter and the two shared statements
 * are built once per DAO and reused, while each read acquires a pooled query per call.
 * AppDatabase.syncSurveyList calls deactivateAll and then insertAll inside withTransaction, so
 * both writes join that outer transaction and commit or roll back together.
 */
package com.lannotra.app.data.local;

// Written by hand in the form Room's annotation processor generates, since no processor runs in
// this build.

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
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

@SuppressWarnings({"unchecked", "deprecation"})
public final class SurveyDao_Impl implements SurveyDao {
  private final RoomDatabase __db;

  // Builds the INSERT OR REPLACE statement once and binds each entity into it. Because REPLACE is
  // keyed on kodeSurvei, re-inserting a known code overwrites that row, isActive included.
  private final EntityInsertionAdapter<SurveyEntity> __insertionAdapterOfSurveyEntity;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  private final SharedSQLiteStatement __preparedStmtOfDeactivateAll;

  public SurveyDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSurveyEntity = new EntityInsertionAdapter<SurveyEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `surveys` (`kodeSurvei`,`namaSurvei`,`pertanyaanJson`,`roster`,`pertanyaanRosterJson`,`isActive`,`createdAt`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SurveyEntity entity) {
        // Indices 1 to 7 follow the column list in createQuery; reordering one without the other
        // writes values into the wrong columns.
        statement.bindString(1, entity.getKodeSurvei());
        statement.bindString(2, entity.getNamaSurvei());
        statement.bindString(3, entity.getPertanyaanJson());
        statement.bindString(4, entity.getRoster());
        statement.bindString(5, entity.getPertanyaanRosterJson());
        // SQLite has no boolean type, so isActive is stored as 1 or 0, and the reads turn it back
        // with != 0.
        final int _tmp = entity.isActive() ? 1 : 0;
        statement.bindLong(6, _tmp);
        statement.bindLong(7, entity.getCreatedAt());
      }
    };
    // Deletes every row, unlike deactivateAll, which keeps the rows and only clears their flag.
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM surveys";
        return _query;
      }
    };
    // Example: stored surveys A and B are both set to 0, and a fetched list holding A then
    // replaces A's row with the fetched values, while B stays stored but inactive.
    this.__preparedStmtOfDeactivateAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE surveys SET isActive = 0";
        return _query;
      }
    };
  }

  // The whole list goes in one transaction, so a failing row rolls back the earlier ones; an empty
  // list writes nothing.
  @Override
  public Object insertAll(final List<SurveyEntity> items,
      final Continuation<? super Unit> $completion) {
    // The true argument runs the callable inside a transaction. When this is called within
    // withTransaction, it joins that transaction instead of starting its own.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfSurveyEntity.insert(items);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object clear(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // The compiled statement is borrowed for this call and handed back in the outer finally,
        // even if the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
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
          __preparedStmtOfClear.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deactivateAll(final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // Same borrow-and-release pattern as clear(), so concurrent callers never share one bound
        // statement.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeactivateAll.acquire();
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
          __preparedStmtOfDeactivateAll.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getAll(final Continuation<? super List<SurveyEntity>> $completion) {
    // Newest createdAt comes first.
    final String _sql = "SELECT * FROM surveys ORDER BY createdAt DESC";
    // A pooled query with no arguments. It is released in finally after the cursor closes, so it
    // can be reused.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Lets cancelling the calling coroutine abort a query that is still running.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SurveyEntity>>() {
      @Override
      @NonNull
      public List<SurveyEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // getColumnIndexOrThrow fails at once if the table lacks a column, rather than reading
          // from a wrong index.
          final int _cursorIndexOfKodeSurvei = CursorUtil.getColumnIndexOrThrow(_cursor, "kodeSurvei");
          final int _cursorIndexOfNamaSurvei = CursorUtil.getColumnIndexOrThrow(_cursor, "namaSurvei");
          final int _cursorIndexOfPertanyaanJson = CursorUtil.getColumnIndexOrThrow(_cursor, "pertanyaanJson");
          final int _cursorIndexOfRoster = CursorUtil.getColumnIndexOrThrow(_cursor, "roster");
          final int _cursorIndexOfPertanyaanRosterJson = CursorUtil.getColumnIndexOrThrow(_cursor, "pertanyaanRosterJson");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          // Presized to the row count; an empty table gives an empty list, never null.
          final List<SurveyEntity> _result = new ArrayList<SurveyEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            // The arguments follow SurveyEntity's constructor order.
            final SurveyEntity _item = new SurveyEntity(_cursor.getString(_cursorIndexOfKodeSurvei),
                _cursor.getString(_cursorIndexOfNamaSurvei), _cursor.getString(_cursorIndexOfPertanyaanJson),
                _cursor.getString(_cursorIndexOfRoster), _cursor.getString(_cursorIndexOfPertanyaanRosterJson),
                _cursor.getInt(_cursorIndexOfIsActive) != 0, _cursor.getLong(_cursorIndexOfCreatedAt));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getActive(final Continuation<? super List<SurveyEntity>> $completion) {
    // There is no ORDER BY, so rows come back in whatever order SQLite returns them, and callers
    // that need an order must sort.
    final String _sql = "SELECT * FROM surveys WHERE isActive = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SurveyEntity>>() {
      @Override
      @NonNull
      public List<SurveyEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfKodeSurvei = CursorUtil.getColumnIndexOrThrow(_cursor, "kodeSurvei");
          final int _cursorIndexOfNamaSurvei = CursorUtil.getColumnIndexOrThrow(_cursor, "namaSurvei");
          final int _cursorIndexOfPertanyaanJson = CursorUtil.getColumnIndexOrThrow(_cursor, "pertanyaanJson");
          final int _cursorIndexOfRoster = CursorUtil.getColumnIndexOrThrow(_cursor, "roster");
          final int _cursorIndexOfPertanyaanRosterJson = CursorUtil.getColumnIndexOrThrow(_cursor, "pertanyaanRosterJson");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final List<SurveyEntity> _result = new ArrayList<SurveyEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SurveyEntity _item = new SurveyEntity(_cursor.getString(_cursorIndexOfKodeSurvei),
                _cursor.getString(_cursorIndexOfNamaSurvei), _cursor.getString(_cursorIndexOfPertanyaanJson),
                _cursor.getString(_cursorIndexOfRoster), _cursor.getString(_cursorIndexOfPertanyaanRosterJson),
                _cursor.getInt(_cursorIndexOfIsActive) != 0, _cursor.getLong(_cursorIndexOfCreatedAt));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Every column maps to String, Boolean or Long, so this DAO needs no type converters.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
