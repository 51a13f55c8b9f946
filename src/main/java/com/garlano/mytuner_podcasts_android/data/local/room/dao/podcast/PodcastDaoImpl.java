/*
 * Caches podcast rows and looks them up by id in three shapes: id and name as a
 * PodcastDetailToSharePOJO, the name alone, or the whole row as a Podcast. Each insert runs in its
 * own transaction, and every lookup returns null when the id has no row. Description is the only
 * column with a null branch, both when writing and when reading.
 */
package com.garlano.mytuner_podcasts_android.data.local.room.dao.podcast;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.PodcastDetailToSharePOJO;
import com.garlano.mytuner_podcasts_android.data.local.room.models.entities.home.podcast.Podcast;

/**
 * Room DAO for the cached podcasts; rows are keyed by id_podcast.
 */
public final class PodcastDaoImpl implements PodcastDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Podcast> __insertionAdapterOfPodcast;

  public PodcastDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPodcast = new EntityInsertionAdapter<Podcast>(__db) {
      @Override
      public String createQuery() {
        // A podcast met again (in another tab, or on the next refresh) replaces its row.
        return "INSERT OR REPLACE INTO `Podcast`(`id_podcast`,`name_podcast`,`artist_name_podcast`,`image_url_small_podcast`,`image_url_large_podcast`,`description`,`n_subscribers_podcast`,`n_episodes_podcast`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Podcast value) {
        // Bind indices follow the INSERT column list; name, artist and both image URLs go through
        // bindString and need non-null values.
        stmt.bindLong(1, value.getPodcastId());
        stmt.bindString(2, value.getName());
        stmt.bindString(3, value.getArtistName());
        stmt.bindString(4, value.getImageUrlSmall());
        stmt.bindString(5, value.getImageUrlLarge());
        // A null description is stored as SQL NULL, so findPodcast can read it back as null.
        if (value.getDescription() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDescription());
        }
        // The counts are Int in the model and widen without loss through bindLong.
        stmt.bindLong(7, value.getSubscriberCount());
        stmt.bindLong(8, value.getEpisodeCount());
      }
    };
  }

  @Override
  public void insert(final Podcast podcast) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfPodcast.insert(podcast);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public PodcastDetailToSharePOJO findPodcastSummary(final long podcastId) {
    // LIMIT 1 stops at the first match. moveToFirst is false when the id is absent, which gives
    // null.
    final String _sql = "SELECT id_podcast, name_podcast FROM Podcast WHERE id_podcast = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, podcastId);
    final Cursor _cursor = __db.query(_statement);
    try {
      if (_cursor.moveToFirst()) {
        return new PodcastDetailToSharePOJO(_cursor.getLong(0), _cursor.getString(1));
      }
      return null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public String getPodcastName(final long podcastId) {
    // Reads only the name column, and returns null when the id has no row.
    final String _sql = "SELECT name_podcast FROM Podcast WHERE id_podcast = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, podcastId);
    final Cursor _cursor = __db.query(_statement);
    try {
      return _cursor.moveToFirst() ? _cursor.getString(0) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Podcast findPodcast(final long podcastId) {
    // SELECT * means columns are looked up by name below, so the result does not depend on the
    // table's column order. A missing column makes getColumnIndexOrThrow throw
    // IllegalArgumentException.
    final String _sql = "SELECT * FROM Podcast WHERE id_podcast = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, podcastId);
    final Cursor _cursor = __db.query(_statement);
    try {
      if (!_cursor.moveToFirst()) {
        return null;
      }
      // The index is kept in a variable because it is read twice, once for isNull and once for
      // getString.
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      return new Podcast(
          _cursor.getLong(_cursor.getColumnIndexOrThrow("id_podcast")),
          _cursor.getString(_cursor.getColumnIndexOrThrow("name_podcast")),
          _cursor.getString(_cursor.getColumnIndexOrThrow("artist_name_podcast")),
          _cursor.getString(_cursor.getColumnIndexOrThrow("image_url_small_podcast")),
          _cursor.getString(_cursor.getColumnIndexOrThrow("image_url_large_podcast")),
          _cursor.isNull(_cursorIndexOfDescription) ? null : _cursor.getString(_cursorIndexOfDescription),
          _cursor.getInt(_cursor.getColumnIndexOrThrow("n_subscribers_podcast")),
          _cursor.getInt(_cursor.getColumnIndexOrThrow("n_episodes_podcast")));
    } finally {
      // The cursor and query are freed in finally, including on the early null return.
      _cursor.close();
      _statement.release();
    }
  }
}
