/*
 * Tracks playback progress per episode in `InProgressPodcastEpisode`. insert upserts an
 * (episode_id, watch_percentage) row, and updateWatchPercentage and delete change a single row by
 * episode id. Three reads join PodcastEpisode and Podcast to build EpisodeInProgressPOJO values.
 * The two list reads keep rows with watch_percentage at most 0.98, sorted highest first, and one
 * of them stops at 10 rows; the single-episode lookup has no threshold and returns null when
 * nothing matches. Writes and list reads run inside a RoomDatabase transaction, and each shared
 * statement is acquired and released around its call.
 */
package com.garlano.mytuner_podcasts_android.data.local.room.inprogress;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.garlano.mytuner_podcasts_android.data.local.room.models.entities.offline.InProgressPodcastEpisode;
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.EpisodeInProgressPOJO;

import java.util.ArrayList;
import java.util.List;

public final class InProgressEpisodeDaoImpl implements InProgressPodcastEpisodeDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<InProgressPodcastEpisode> __insertionAdapterOfInProgressPodcastEpisode;

  private final SharedSQLiteStatement __updateAdapterOfInProgressPodcastEpisode;

  private final SharedSQLiteStatement __deleteAdapterOfInProgressPodcastEpisode;

  public InProgressEpisodeDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfInProgressPodcastEpisode = new EntityInsertionAdapter<InProgressPodcastEpisode>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a unique-constraint conflict replaces the stored row. For example, if
        // episode_id is the key, inserting (42, 0.5) and then (42, 0.7) leaves a single row
        // holding 0.7.
        return "INSERT OR REPLACE INTO `InProgressPodcastEpisode`(`episode_id`,`watch_percentage`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, InProgressPodcastEpisode value) {
        stmt.bindLong(1, value.getEpisodeId());
        // The float percentage is stored as a double, and the read methods bring it back with
        // getFloat.
        stmt.bindDouble(2, value.getWatchPercentage());
      }
    };
    // Created but not kept: no method of this DAO uses it.
    new EntityDeletionOrUpdateAdapter<InProgressPodcastEpisode>(__db) {
      @Override
      public void bind(SupportSQLiteStatement stmt, InProgressPodcastEpisode value) {
        stmt.bindLong(1, value.getEpisodeId());
      }

      @Override
      public String createQuery() {
        return "DELETE FROM `InProgressPodcastEpisode` WHERE `episode_id` = ?";
      }
    };
    // Shared statements are compiled once and reused; every caller must pair acquire() with release(),
    // or the next caller gets a fresh, uncached statement.
    this.__updateAdapterOfInProgressPodcastEpisode = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The percentage binds to placeholder 1 and the episode id to placeholder 2, so
        // updateWatchPercentage must bind in that order.
        return "UPDATE InProgressPodcastEpisode\n                    SET watch_percentage = ?\n                        WHERE episode_id = ?";
      }
    };
    // Created but not kept: no method of this DAO uses it.
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM InProgressPodcastEpisode";
      }
    };
    this.__deleteAdapterOfInProgressPodcastEpisode = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM InProgressPodcastEpisode WHERE episode_id = ?";
      }
    };
  }

  @Override
  public void insert(InProgressPodcastEpisode inProgressPodcastEpisode) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfInProgressPodcastEpisode.insert(inProgressPodcastEpisode);
      // Marks the transaction successful; if the insert throws, this is skipped and endTransaction() rolls
      // back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<EpisodeInProgressPOJO> getInProgressEpisodes() {
    // The aliases give the column names read through getColumnIndexOrThrow below. The INNER JOINs
    // drop any progress row whose episode or podcast row is missing. With the filter, 0.98 is kept
    // and 0.99 is excluded; with the descending sort, 0.9 comes before 0.3.
    final String _sql = "SELECT episode_id as id_episode,\n"
        + "                        id_podcast as id_podcast,\n"
        + "                        image_url_large_podcast as image_url_large_podcast,\n"
        + "                        image_url_small_podcast as image_url_small_podcast,\n"
        + "                        title_podcast_episode as title_episode,\n"
        + "                        watch_percentage as watch_percentage,\n"
        + "                        duration_podcast_episode as duration\n"
        + "                    FROM InProgressPodcastEpisode\n"
        + "                        INNER JOIN PodcastEpisode\n"
        + "                            ON InProgressPodcastEpisode.episode_id = PodcastEpisode.id_episode_podcast_episode\n"
        + "                        INNER JOIN Podcast\n"
        + "                            ON PodcastEpisode.id_podcast_podcast_episode = Podcast.id_podcast WHERE watch_percentage <= 0.98 ORDER BY watch_percentage DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The transaction is marked successful only after every row has been copied. An exception
    // while reading ends it without success.
    __db.beginTransaction();
    try {
      final Cursor _cursor = __db.query(_statement);
      try {
        // These names must match the SELECT aliases. Changing an alias in the query without
        // changing it here makes the lookup throw.
        final int _cursorIndexOfIdEpisode = _cursor.getColumnIndexOrThrow("id_episode");
        final int _cursorIndexOfIdPodcast = _cursor.getColumnIndexOrThrow("id_podcast");
        final int _cursorIndexOfImageUrlLargePodcast = _cursor.getColumnIndexOrThrow("image_url_large_podcast");
        final int _cursorIndexOfImageUrlSmallPodcast = _cursor.getColumnIndexOrThrow("image_url_small_podcast");
        final int _cursorIndexOfTitleTitleEpisode = _cursor.getColumnIndexOrThrow("title_episode");
        final int _cursorIndexOfWatchPercentageWatchPercentage = _cursor.getColumnIndexOrThrow("watch_percentage");
        final int _cursorIndexOfDurationDuration = _cursor.getColumnIndexOrThrow("duration");
        // No qualifying rows gives an empty list, not null.
        final List<EpisodeInProgressPOJO> _result = new ArrayList<EpisodeInProgressPOJO>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final EpisodeInProgressPOJO _item;
          final long _tmpIdEpisode;
          _tmpIdEpisode = _cursor.getLong(_cursorIndexOfIdEpisode);
          final long _tmpIdPodcast;
          _tmpIdPodcast = _cursor.getLong(_cursorIndexOfIdPodcast);
          final String _tmpImageUrlLargePodcast;
          _tmpImageUrlLargePodcast = _cursor.getString(_cursorIndexOfImageUrlLargePodcast);
          final String _tmpImageUrlSmallPodcast;
          _tmpImageUrlSmallPodcast = _cursor.getString(_cursorIndexOfImageUrlSmallPodcast);
          final String _tmpTitleTitleEpisode;
          _tmpTitleTitleEpisode = _cursor.getString(_cursorIndexOfTitleTitleEpisode);
          final float _tmpWatchPercentageWatchPercentage;
          _tmpWatchPercentageWatchPercentage = _cursor.getFloat(_cursorIndexOfWatchPercentageWatchPercentage);
          final long _tmpDurationDuration;
          _tmpDurationDuration = _cursor.getLong(_cursorIndexOfDurationDuration);
          // The constructor takes its arguments in a different order from the SELECT: small image
          // before large, podcast id before episode id. Because both pairs share a type, swapping
          // them compiles and silently mixes up the fields.
          _item = new EpisodeInProgressPOJO(_tmpImageUrlSmallPodcast,_tmpImageUrlLargePodcast,_tmpIdPodcast,_tmpIdEpisode,_tmpTitleTitleEpisode,_tmpWatchPercentageWatchPercentage,_tmpDurationDuration);
          _result.add(_item);
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        // The inner finally closes the cursor and releases the query before the outer finally ends
        // the transaction.
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateWatchPercentage(long idEpisodePodcastEpisode, float percent) {
    // If no row has this episode id, the UPDATE changes zero rows and creates nothing. Progress
    // for a new episode has to go through insert first.
    final SupportSQLiteStatement _stmt = __updateAdapterOfInProgressPodcastEpisode.acquire();
    __db.beginTransaction();
    try {
      _stmt.bindDouble(1, percent);
      _stmt.bindLong(2, idEpisodePodcastEpisode);
      // The count of affected rows is returned here but not used, so a missing episode raises no
      // error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after the transaction ends, so the statement stays bound until endTransaction() has run.
      __updateAdapterOfInProgressPodcastEpisode.release(_stmt);
    }
  }

  @Override
  public void delete(long idEpisodePodcastEpisode) {
    // Deleting an id that is not stored affects zero rows and does not throw.
    final SupportSQLiteStatement _stmt = __deleteAdapterOfInProgressPodcastEpisode.acquire();
    __db.beginTransaction();
    try {
      _stmt.bindLong(1, idEpisodePodcastEpisode);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __deleteAdapterOfInProgressPodcastEpisode.release(_stmt);
    }
  }

  @Override
  public List<EpisodeInProgressPOJO> getTopInProgressEpisodes() {
    // This matches getInProgressEpisodes except for LIMIT 10, which returns only the 10 highest
    // of, say, 15 qualifying rows. Any change to the columns or mapping must be made in both
    // methods.
    final String _sql = "SELECT episode_id as id_episode,\n"
        + "                        id_podcast as id_podcast,\n"
        + "                        image_url_large_podcast as image_url_large_podcast,\n"
        + "                        image_url_small_podcast as image_url_small_podcast,\n"
        + "                        title_podcast_episode as title_episode,\n"
        + "                        watch_percentage as watch_percentage,\n"
        + "                        duration_podcast_episode as duration\n"
        + "                    FROM InProgressPodcastEpisode\n"
        + "                        INNER JOIN PodcastEpisode\n"
        + "                            ON InProgressPodcastEpisode.episode_id = PodcastEpisode.id_episode_podcast_episode\n"
        + "                        INNER JOIN Podcast\n"
        + "                            ON PodcastEpisode.id_podcast_podcast_episode = Podcast.id_podcast WHERE watch_percentage <= 0.98 ORDER BY watch_percentage DESC LIMIT 10";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.beginTransaction();
    try {
      final Cursor _cursor = __db.query(_statement);
      try {
        final int _cursorIndexOfIdEpisode = _cursor.getColumnIndexOrThrow("id_episode");
        final int _cursorIndexOfIdPodcast = _cursor.getColumnIndexOrThrow("id_podcast");
        final int _cursorIndexOfImageUrlLargePodcast = _cursor.getColumnIndexOrThrow("image_url_large_podcast");
        final int _cursorIndexOfImageUrlSmallPodcast = _cursor.getColumnIndexOrThrow("image_url_small_podcast");
        final int _cursorIndexOfTitleTitleEpisode = _cursor.getColumnIndexOrThrow("title_episode");
        final int _cursorIndexOfWatchPercentageWatchPercentage = _cursor.getColumnIndexOrThrow("watch_percentage");
        final int _cursorIndexOfDurationDuration = _cursor.getColumnIndexOrThrow("duration");
        final List<EpisodeInProgressPOJO> _result = new ArrayList<EpisodeInProgressPOJO>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final EpisodeInProgressPOJO _item;
          final long _tmpIdEpisode;
          _tmpIdEpisode = _cursor.getLong(_cursorIndexOfIdEpisode);
          final long _tmpIdPodcast;
          _tmpIdPodcast = _cursor.getLong(_cursorIndexOfIdPodcast);
          final String _tmpImageUrlLargePodcast;
          _tmpImageUrlLargePodcast = _cursor.getString(_cursorIndexOfImageUrlLargePodcast);
          final String _tmpImageUrlSmallPodcast;
          _tmpImageUrlSmallPodcast = _cursor.getString(_cursorIndexOfImageUrlSmallPodcast);
          final String _tmpTitleTitleEpisode;
          _tmpTitleTitleEpisode = _cursor.getString(_cursorIndexOfTitleTitleEpisode);
          final float _tmpWatchPercentageWatchPercentage;
          _tmpWatchPercentageWatchPercentage = _cursor.getFloat(_cursorIndexOfWatchPercentageWatchPercentage);
          final long _tmpDurationDuration;
          _tmpDurationDuration = _cursor.getLong(_cursorIndexOfDurationDuration);
          _item = new EpisodeInProgressPOJO(_tmpImageUrlSmallPodcast,_tmpImageUrlLargePodcast,_tmpIdPodcast,_tmpIdEpisode,_tmpTitleTitleEpisode,_tmpWatchPercentageWatchPercentage,_tmpDurationDuration);
          _result.add(_item);
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public EpisodeInProgressPOJO getInProgressEpisode(long idEpisodePodcastEpisode) {
    // Unlike the list reads, this lookup has no 0.98 threshold, so an episode stored at 1.0 is
    // still returned. LIMIT 1 means at most one row comes back.
    final String _sql = "SELECT episode_id as id_episode,\n"
        + "                        id_podcast as id_podcast,\n"
        + "                        image_url_large_podcast as image_url_large_podcast,\n"
        + "                        image_url_small_podcast as image_url_small_podcast,\n"
        + "                        title_podcast_episode as title_episode,\n"
        + "                        watch_percentage as watch_percentage,\n"
        + "                        duration_podcast_episode as duration\n"
        + "                    FROM InProgressPodcastEpisode\n"
        + "                        INNER JOIN PodcastEpisode\n"
        + "                            ON InProgressPodcastEpisode.episode_id = PodcastEpisode.id_episode_podcast_episode\n"
        + "                        INNER JOIN Podcast\n"
        + "                            ON PodcastEpisode.id_podcast_podcast_episode = Podcast.id_podcast WHERE episode_id = ? LIMIT 1";
    // The query is sized for one argument, and the bind index is 1-based.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, idEpisodePodcastEpisode);
    // This read runs without a transaction, unlike the two list methods.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfIdEpisode = _cursor.getColumnIndexOrThrow("id_episode");
      final int _cursorIndexOfIdPodcast = _cursor.getColumnIndexOrThrow("id_podcast");
      final int _cursorIndexOfImageUrlLargePodcast = _cursor.getColumnIndexOrThrow("image_url_large_podcast");
      final int _cursorIndexOfImageUrlSmallPodcast = _cursor.getColumnIndexOrThrow("image_url_small_podcast");
      final int _cursorIndexOfTitleTitleEpisode = _cursor.getColumnIndexOrThrow("title_episode");
      final int _cursorIndexOfWatchPercentageWatchPercentage = _cursor.getColumnIndexOrThrow("watch_percentage");
      final int _cursorIndexOfDurationDuration = _cursor.getColumnIndexOrThrow("duration");
      final EpisodeInProgressPOJO _result;
      // moveToFirst is false when the id is not stored or the joins find no episode or podcast
      // row, and the method then returns null. Callers must check for null.
      if (_cursor.moveToFirst()) {
        final long _tmpIdEpisode;
        _tmpIdEpisode = _cursor.getLong(_cursorIndexOfIdEpisode);
        final long _tmpIdPodcast;
        _tmpIdPodcast = _cursor.getLong(_cursorIndexOfIdPodcast);
        final String _tmpImageUrlLargePodcast;
        _tmpImageUrlLargePodcast = _cursor.getString(_cursorIndexOfImageUrlLargePodcast);
        final String _tmpImageUrlSmallPodcast;
        _tmpImageUrlSmallPodcast = _cursor.getString(_cursorIndexOfImageUrlSmallPodcast);
        final String _tmpTitleTitleEpisode;
        _tmpTitleTitleEpisode = _cursor.getString(_cursorIndexOfTitleTitleEpisode);
        final float _tmpWatchPercentageWatchPercentage;
        _tmpWatchPercentageWatchPercentage = _cursor.getFloat(_cursorIndexOfWatchPercentageWatchPercentage);
        final long _tmpDurationDuration;
        _tmpDurationDuration = _cursor.getLong(_cursorIndexOfDurationDuration);
        _result = new EpisodeInProgressPOJO(_tmpImageUrlSmallPodcast,_tmpImageUrlLargePodcast,_tmpIdPodcast,_tmpIdEpisode,_tmpTitleTitleEpisode,_tmpWatchPercentageWatchPercentage,_tmpDurationDuration);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and query are released even if reading a column throws.
      _cursor.close();
      _statement.release();
    }
  }
}
