/*
 * Stores home-screen tabs in the `HomeTab` table through a shared RoomDatabase. insert upserts one
 * row, getAll reads every row back into HomeTab objects, and clear deletes all rows. Key and name
 * go in as text or SQL NULL, and the type goes in as an integer through HomeTabTypeConverter and
 * comes back through its inverse. The insert and clear statements are built once in the
 * constructor and reused on each call, and both writes run inside a transaction.
 */
package com.garlano.mytuner_podcasts_android.data.local.room.hometab;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.garlano.mytuner_podcasts_android.data.local.room.models.type_converts.HomeTabTypeConverter;
import com.garlano.mytuner_podcasts_android.data.local.room.models.entities.home.HomeTab;

import java.util.ArrayList;
import java.util.List;

public final class HomeTabDaoImpl implements HomeTabDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<HomeTab> __insertionAdapterOfHomeTab;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public HomeTabDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHomeTab = new EntityInsertionAdapter<HomeTab>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a row that hits a unique-constraint conflict is replaced instead of
        // failing the insert.
        return "INSERT OR REPLACE INTO `HomeTab`(`key_home_tab`,`name_home_tab`,`type_home_tab`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HomeTab value) {
        // Placeholders 1 to 3 follow the column order in createQuery. A null key or name is bound
        // as SQL NULL because bindString does not accept null.
        if (value.getKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKey());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        // The type is stored as the integer from toCode, and getAll relies on fromCode to map that
        // integer back.
        stmt.bindLong(3, HomeTabTypeConverter.toCode(value.getType()));
      }
    };
    // Created but not kept: no method of this DAO uses it.
    new EntityDeletionOrUpdateAdapter<HomeTab>(__db) {
      @Override
      public void bind(SupportSQLiteStatement stmt, HomeTab value) {
        if (value.getKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKey());
        }
      }

      @Override
      public String createQuery() {
        return "DELETE FROM `HomeTab` WHERE `key_home_tab` = ?";
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM HomeTab";
        return _query;
      }
    };
  }

  @Override
  public void insert(HomeTab tab) {
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
    // back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfHomeTab.insert(tab);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<HomeTab> getAll() {
    final String _sql = "SELECT * FROM HomeTab";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up by name once, before the loop. A renamed column makes
      // getColumnIndexOrThrow throw instead of reading the wrong field.
      final int _cursorIndexOfKeyHomeTab = _cursor.getColumnIndexOrThrow("key_home_tab");
      final int _cursorIndexOfNameHomeTab = _cursor.getColumnIndexOrThrow("name_home_tab");
      final int _cursorIndexOfTypeHomeTab = _cursor.getColumnIndexOrThrow("type_home_tab");
      // An empty table yields an empty list, never null.
      final List<HomeTab> _result = new ArrayList<HomeTab>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final HomeTab _item;
        final String _tmpKeyHomeTab;
        _tmpKeyHomeTab = _cursor.getString(_cursorIndexOfKeyHomeTab);
        final String _tmpNameHomeTab;
        _tmpNameHomeTab = _cursor.getString(_cursorIndexOfNameHomeTab);
        final HomeTabTypeConverter.HomeTabType _tmpTypeHomeTab;
        _tmpTypeHomeTab = HomeTabTypeConverter.fromCode(_cursor.getInt(_cursorIndexOfTypeHomeTab));
        _item = new HomeTab(_tmpKeyHomeTab,_tmpNameHomeTab,_tmpTypeHomeTab);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void clear() {
    // The statement is acquired before the transaction starts and released only after
    // endTransaction, in the finally block.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }
}
