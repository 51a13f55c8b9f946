/*
 * Persists podcast episodes and reads them back by episode id. insert writes one episode through a
 * prepared INSERT OR REPLACE inside its own transaction, storing the explicit flag as 1 or 0.
 * findPodcastEpisode rebuilds the full PodcastEpisode from its row, while findEpisode joins the
 * episode to its Podcast to return only the two ids, the podcast name and the episode title. Both
 * lookups return null when no row matches, and each acquired query is released once its cursor is
 * closed.
 */
package com.garlano.mytuner_podcasts_android.data.local.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.garlano.mytuner_podcasts_android.data.local.room.models.entities.home.episode.PodcastEpisode;
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.EpisodeDetailToSharePOJO;

public final class PodcastEpisodeDaoImpl implements PodcastEpisodeDao {
  private final RoomDatabase __db;

  /**
   * Binds all eight columns by position; title, media URL and publish date bind NULL when absent,
   * while ids, duration and parsed date are always bound with bindLong.
   */
  private final EntityInsertionAdapter<PodcastEpisode> __insertionAdapterOfPodcastEpisode;

  public PodcastEpisodeDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPodcastEpisode = new EntityInsertionAdapter<PodcastEpisode>(__db) {
      @Override
      public String createQuery() {
        // An episode whose key conflicts with a stored row replaces that row, so inserting the
        // same episode again updates it rather than throwing.
        return "INSERT OR REPLACE INTO `PodcastEpisode`(`id_episode_podcast_episode`,`id_podcast_podcast_episode`,`title_podcast_episode`,`media_url_podcast_episode`,`duration_podcast_episode`,`publish_date_podcast_episode`,`parsed_date_timestamp_podcast_episode`,`is_explicit_timestamp_podcast_episode`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PodcastEpisode value) {
        stmt.bindLong(1, value.getEpisodeId());
        stmt.bindLong(2, value.getPodcastId());
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getMediaUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMediaUrl());
        }
        stmt.bindLong(5, value.getDuration());
        if (value.getPublishDate() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPublishDate());
        }
        stmt.bindLong(7, value.getParsedDate());
        final int _tmp;
        // The boolean is stored as an integer, true as 1 and false as 0; both readers below turn
        // any nonzero value back into true.
        _tmp = value.isExplicit() ? 1 : 0;
        stmt.bindLong(8, _tmp);
      }
    };
    // Not kept: no method deletes single rows.
    new EntityDeletionOrUpdateAdapter<PodcastEpisode>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `PodcastEpisode` WHERE `id_episode_podcast_episode` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PodcastEpisode value) {
        stmt.bindLong(1, value.getEpisodeId());
      }
    };
    // Not kept: no method clears the table.
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM PodcastEpisode";
        return _query;
      }
    };
  }

  @Override
  public void insert(final PodcastEpisode podcastEpisode) {
    // The insert is committed only if setTransactionSuccessful() is reached; an exception ends the transaction in endTransaction()
    // without committing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPodcastEpisode.insert(podcastEpisode);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public PodcastEpisode findPodcastEpisode(final long episodeId) {
    // LIMIT 1 reads at most one row; unlike findEpisode, this lookup runs without an explicit
    // transaction.
    final String _sql = "SELECT * FROM PodcastEpisode WHERE id_episode_podcast_episode = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, episodeId);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Columns are located by name, so the column order of SELECT * does not matter, but a
      // renamed column makes getColumnIndexOrThrow throw IllegalArgumentException.
      final int _cursorIndexOfEpisodeId = _cursor.getColumnIndexOrThrow("id_episode_podcast_episode");
      final int _cursorIndexOfPodcastId = _cursor.getColumnIndexOrThrow("id_podcast_podcast_episode");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title_podcast_episode");
      final int _cursorIndexOfMediaUrl = _cursor.getColumnIndexOrThrow("media_url_podcast_episode");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration_podcast_episode");
      final int _cursorIndexOfPublishDate = _cursor.getColumnIndexOrThrow("publish_date_podcast_episode");
      final int _cursorIndexOfParsedDate = _cursor.getColumnIndexOrThrow("parsed_date_timestamp_podcast_episode");
      final int _cursorIndexOfIsExplicit = _cursor.getColumnIndexOrThrow("is_explicit_timestamp_podcast_episode");
      final PodcastEpisode _result;
      // moveToFirst() returns false on an empty cursor, which is how an unknown episode id leads
      // to a null result instead of an exception.
      if (_cursor.moveToFirst()) {
        final long _tmpEpisodeId;
        _tmpEpisodeId = _cursor.getLong(_cursorIndexOfEpisodeId);
        final long _tmpPodcastId;
        _tmpPodcastId = _cursor.getLong(_cursorIndexOfPodcastId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final String _tmpMediaUrl;
        _tmpMediaUrl = _cursor.getString(_cursorIndexOfMediaUrl);
        final int _tmpDuration;
        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        final String _tmpPublishDate;
        _tmpPublishDate = _cursor.getString(_cursorIndexOfPublishDate);
        final long _tmpParsedDate;
        _tmpParsedDate = _cursor.getLong(_cursorIndexOfParsedDate);
        final boolean _tmpIsExplicit;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsExplicit);
        // Reverses the encoding used by insert: a stored 1 gives true and a stored 0 gives false.
        _tmpIsExplicit = _tmp != 0;
        _result = new PodcastEpisode(_tmpEpisodeId,_tmpPodcastId,_tmpTitle,_tmpMediaUrl,_tmpDuration,_tmpPublishDate,_tmpParsedDate,_tmpIsExplicit);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released in finally, so both happen even when
      // mapping a column throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public EpisodeDetailToSharePOJO findEpisode(final long episodeId) {
    // Because of the inner join, an episode whose podcast row is absent produces no row here, so
    // this returns null even though findPodcastEpisode would still find that episode.
    final String _sql = "SELECT id_podcast_podcast_episode as id_podcast,\n"
        + "                        name_podcast as name_podcast,\n"
        + "\n"
        + "                         id_episode_podcast_episode as id_episode,\n"
        + "                         title_podcast_episode as title_episode\n"
        + "                    FROM PodcastEpisode\n"
        + "                        INNER JOIN Podcast\n"
        + "                                ON PodcastEpisode.id_podcast_podcast_episode = Podcast.id_podcast\n"
        + "                 WHERE PodcastEpisode.id_episode_podcast_episode = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, episodeId);
    // The join read runs in a transaction that is marked successful only after the result is
    // built, so an exception while mapping ends it without a commit.
    __db.beginTransaction();
    try {
      final Cursor _cursor = __db.query(_statement);
      try {
        final int _cursorIndexOfIdPodcast = _cursor.getColumnIndexOrThrow("id_podcast");
        final int _cursorIndexOfNamePodcast = _cursor.getColumnIndexOrThrow("name_podcast");
        final int _cursorIndexOfIdEpisode = _cursor.getColumnIndexOrThrow("id_episode");
        final int _cursorIndexOfTitleEpisode = _cursor.getColumnIndexOrThrow("title_episode");
        final EpisodeDetailToSharePOJO _result;
        // An empty cursor, from an unknown id or an episode without a matching podcast, yields
        // null.
        if (_cursor.moveToFirst()) {
          final long _tmpIdPodcast;
          _tmpIdPodcast = _cursor.getLong(_cursorIndexOfIdPodcast);
          final String _tmpNamePodcast;
          _tmpNamePodcast = _cursor.getString(_cursorIndexOfNamePodcast);
          final long _tmpIdEpisode;
          _tmpIdEpisode = _cursor.getLong(_cursorIndexOfIdEpisode);
          final String _tmpTitleEpisode;
          _tmpTitleEpisode = _cursor.getString(_cursorIndexOfTitleEpisode);
          _result = new EpisodeDetailToSharePOJO(_tmpIdPodcast,_tmpNamePodcast,_tmpIdEpisode,_tmpTitleEpisode);
        } else {
          _result = null;
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        // The query is released before endTransaction() runs in the outer finally, so it returns
        // to the pool on every path, including a failed read.
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }
}
