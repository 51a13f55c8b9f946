/*
 * Stores the podcasts the user subscribed to, each with a timestamp and an ordering number, and
 * reads them back either as bare ids or joined to the cached Podcast rows. Every write runs in its
 * own transaction. The clear and delete statements are compiled once, acquired for each call and
 * released afterwards. Join reads build MinifiedPodcastPOJO rows with the subscribed flag set to
 * true.
 */
package com.garlano.mytuner_podcasts_android.data.local.room.dao.favorite;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.garlano.mytuner_podcasts_android.data.local.room.model.entities.favorites.PodcastFavorite;
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.MinifiedPodcastPOJO;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the subscribed podcasts; rows are keyed by id_podcast_podcast_favorite.
 */
public final class PodcastFavoriteDaoImpl implements PodcastFavoriteDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PodcastFavorite> __insertionAdapterOfPodcastFavorite;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public PodcastFavoriteDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPodcastFavorite = new EntityInsertionAdapter<PodcastFavorite>(__db) {
      @Override
      public String createQuery() {
        // Reinserting an existing favourite replaces its row, so subscribing again updates its
        // timestamp and n_ord instead of failing.
        return "INSERT OR REPLACE INTO `PodcastFavorite`(`id_podcast_podcast_favorite`,`timestamp_podcast_favorite`,`n_ord_podcast_favorite`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PodcastFavorite value) {
        stmt.bindLong(1, value.getPodcastId());
        stmt.bindLong(2, value.getTimestamp());
        stmt.bindLong(3, value.getNOrd());
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM PodcastFavorite";
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM PodcastFavorite WHERE id_podcast_podcast_favorite = ?";
      }
    };
  }

  @Override
  public void insert(final PodcastFavorite favorite) {
    // This goes through insertAll, so a single favourite gets the same transaction handling as a
    // batch.
    insertAll(favorite);
  }

  @Override
  public void insertAll(final PodcastFavorite... favorites) {
    // One transaction covers the whole batch. If any insert throws, setTransactionSuccessful is
    // skipped and endTransaction rolls every row back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPodcastFavorite.insert(favorites);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released in finally, after the transaction ends, so it goes back for
      // reuse even when the delete throws.
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public void delete(final long podcastId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      // Deleting an id that has no row changes nothing and raises no error.
      _stmt.bindLong(1, podcastId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public List<Long> getFavoritePodcastIds() {
    // There is no ORDER BY, so the order is not guaranteed. Unlike the join reads below, this also
    // returns favourites whose podcast is not cached.
    final String _sql = "SELECT id_podcast_podcast_favorite FROM PodcastFavorite";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(_cursor.getLong(0));
      }
      return _result;
    } finally {
      // The cursor is closed and the query released in finally, so both are freed even if reading
      // a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The favourite with its cached podcast; null when either row is missing.
   */
  @Override
  public MinifiedPodcastPOJO getFavoritePodcast(final long podcastId) {
    final List<MinifiedPodcastPOJO> _result = queryFavoritePodcasts(" WHERE id_podcast = ?", podcastId);
    // Only the first joined row is used.
    return _result.isEmpty() ? null : _result.get(0);
  }

  /**
   * The favourites whose podcast is cached, latest subscribed first.
   */
  @Override
  public List<MinifiedPodcastPOJO> getFavoritePodcasts() {
    return queryFavoritePodcasts(" ORDER BY timestamp_podcast_favorite DESC", null);
  }

  /**
   * Shared body of the two join reads. _tail appends a WHERE or ORDER BY clause, and podcastId is
   * bound only when non-null, so a tail containing ? must come with an id. Example:
   * getFavoritePodcast(42) runs the join with "WHERE id_podcast = ?" and binds 42 to it.
   */
  private List<MinifiedPodcastPOJO> queryFavoritePodcasts(final String _tail, final Long podcastId) {
    final String _sql = "SELECT id_podcast, name_podcast, artist_name_podcast, image_url_small_podcast, image_url_large_podcast"
        + " FROM PodcastFavorite INNER JOIN Podcast ON id_podcast_podcast_favorite = id_podcast" + _tail;
    // The argument count must match the placeholders: 1 when an id is bound, 0 otherwise.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, podcastId == null ? 0 : 1);
    if (podcastId != null) {
      _statement.bindLong(1, podcastId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<MinifiedPodcastPOJO> _result = new ArrayList<MinifiedPodcastPOJO>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // The flag is true because every row here comes from the favourites table.
        _result.add(new MinifiedPodcastPOJO(_cursor.getLong(0), _cursor.getString(1), _cursor.getString(2),
            _cursor.getString(3), _cursor.getString(4), true));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
