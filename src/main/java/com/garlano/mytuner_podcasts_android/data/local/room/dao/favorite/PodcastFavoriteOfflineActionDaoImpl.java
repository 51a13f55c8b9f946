/*
 * Keeps a queue of favourite actions, each an action string, podcast id, timestamp and ordering
 * number. Entries go in one at a time and come back as a whole list sorted by id, so a caller can
 * replay them in the order made. An entry is removed by matching its action, podcast and
 * timestamp, or the whole queue is emptied at once. Every write runs in its own transaction, with
 * the delete statements compiled once and reused.
 */
package com.garlano.mytuner_podcasts_android.data.local.room.dao.favorite;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.garlano.mytuner_podcasts_android.data.local.room.model.entities.favorites.PodcastFavoriteOfflineAction;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the subscribe/unsubscribe actions waiting to be sent to the server; the id column
 * numbers them in the order they were made.
 */
public final class PodcastFavoriteOfflineActionDaoImpl implements PodcastFavoriteOfflineActionDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PodcastFavoriteOfflineAction> __insertionAdapterOfPodcastFavoriteOfflineAction;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public PodcastFavoriteOfflineActionDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPodcastFavoriteOfflineAction = new EntityInsertionAdapter<PodcastFavoriteOfflineAction>(__db) {
      @Override
      public String createQuery() {
        // No id is bound, so SQLite assigns it, and getAll's ORDER BY id sorts on those assigned
        // values.
        return "INSERT OR REPLACE INTO `PodcastFavoriteOfflineAction`(`action_favorite_off_offline_action`,`id_podcast_favorite_off_offline_action`,`timestamp_favorite_off_offline_action`,`n_ord_favorite_off_offline_action`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PodcastFavoriteOfflineAction value) {
        // bindString does not accept null, so an action must be set before inserting.
        stmt.bindString(1, value.getAction());
        stmt.bindLong(2, value.getPodcastId());
        stmt.bindLong(3, value.getTimestamp());
        stmt.bindLong(4, value.getNOrd());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM PodcastFavoriteOfflineAction";
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // n_ord is not matched, so every queued row with the same action, podcast and timestamp is
        // removed together. Example: two "add" rows for podcast 7 at timestamp 1000 both go in one
        // call.
        return "DELETE FROM PodcastFavoriteOfflineAction WHERE action_favorite_off_offline_action = ?"
            + " AND id_podcast_favorite_off_offline_action = ? AND timestamp_favorite_off_offline_action = ?";
      }
    };
  }

  @Override
  public void insert(final PodcastFavoriteOfflineAction action) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfPodcastFavoriteOfflineAction.insert(action);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void delete(final String action, final long podcastId, final long timestamp) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      _stmt.bindString(1, action);
      _stmt.bindLong(2, podcastId);
      _stmt.bindLong(3, timestamp);
      // A call matching no row deletes nothing and does not throw.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public List<PodcastFavoriteOfflineAction> getAll() {
    // Columns are read by position (0 action, 1 podcast id, 2 timestamp, 3 n_ord), matching the
    // order of the constructor's arguments.
    final String _sql = "SELECT action_favorite_off_offline_action, id_podcast_favorite_off_offline_action,"
        + " timestamp_favorite_off_offline_action, n_ord_favorite_off_offline_action"
        + " FROM PodcastFavoriteOfflineAction ORDER BY id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<PodcastFavoriteOfflineAction> _result = new ArrayList<PodcastFavoriteOfflineAction>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(new PodcastFavoriteOfflineAction(_cursor.getString(0), _cursor.getLong(1), _cursor.getLong(2), _cursor.getLong(3)));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
