/*
 * Reads and writes the DownloadPodcastEpisode table, where each row links an episode id to a
 * completion flag and a time added. The constructor builds reusable insert, delete and update
 * statements bound to the one RoomDatabase, and each write method runs its statement inside a
 * transaction. Read methods acquire a RoomSQLiteQuery, bind the episode id, map cursor columns by
 * name into entities or POJOs, and close the cursor and release the query in finally blocks.
 * Several reads join PodcastEpisode and Podcast to return display data. Booleans are stored as 1
 * or 0 and read back with any nonzero value as true.
 */
package com.garlano.mytuner_podcasts_android.data.local.room.inprogress;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.garlano.mytuner_podcasts_android.data.local.room.models.entities.offline.DownloadPodcastEpisode;
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.BasicVerticalEpisodePOJO;
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.MinifiedDownloadedEpisodePOJO;
import com.garlano.mytuner_podcasts_android.api.model.PodcastEpisode;

import java.util.ArrayList;
import java.util.List;

public final class DownloadPodcastEpisodeDaoImpl implements DownloadPodcastEpisodeDao {
  /**
   * Database that every statement and query here runs on; its transactions wrap all writes and
   * most reads.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfDownloadPodcastEpisode;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfDownloadPodcastEpisode;

  /**
   * Compiled UPDATE shared across calls; setDownloaded acquires it and releases it each time.
   */
  private final SharedSQLiteStatement __updateAdapterOfDownloadPodcastEpisode;

  public DownloadPodcastEpisodeDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDownloadPodcastEpisode = new EntityInsertionAdapter<DownloadPodcastEpisode>(__db) {
      @Override
      public String createQuery() {
        // nullif binds NULL in place of an id of 0, so for an integer primary key the database
        // assigns the key; any other id, e.g. 7, is written as given, and OR REPLACE overwrites an
        // existing row 7 instead of failing.
        return "INSERT OR REPLACE INTO `DownloadPodcastEpisode`(`id_download_podcast_episode`,`finish_podcast_episode_download`,`episode_id_download_podcast_episode`,`timestamp_added_podcast_episode_download`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, DownloadPodcastEpisode value) {
        // Placeholders bind in the INSERT's column order: id, completion flag, episode id,
        // timestamp.
        statement.bindLong(1, value.getId());
        final int _tmp;
        // SQLite has no boolean type, so true is stored as 1 and false as 0.
        _tmp = value.isCompleted() ? 1 : 0;
        statement.bindLong(2, _tmp);
        statement.bindLong(3, value.getEpisodeId());
        statement.bindLong(4, value.getTimestamp());
      }
    };
    this.__deletionAdapterOfDownloadPodcastEpisode = new EntityDeletionOrUpdateAdapter<DownloadPodcastEpisode>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `DownloadPodcastEpisode` WHERE `id_download_podcast_episode` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, DownloadPodcastEpisode value) {
        // Only getId() decides which row goes; the entity's other fields are ignored.
        statement.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfDownloadPodcastEpisode = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches by episode id rather than primary key, so every row for that episode gets the
        // new flag.
        return "UPDATE DownloadPodcastEpisode\n"
                + "                    SET finish_podcast_episode_download = ?\n"
                + "                        WHERE episode_id_download_podcast_episode = ?";
      }
    };
    // Created but never kept or used.
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM DownloadPodcastEpisode";
        return _query;
      }
    };
  }

  @Override
  public void insert(DownloadPodcastEpisode episode) {
    __db.beginTransaction();
    try {
      // __db.setTransactionSuccessful() is reached only if this call does not throw. __db.endTransaction() in the finally block runs
      // either way.
      __insertionAdapterOfDownloadPodcastEpisode.insert(episode);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes the given downloads.
  @Override
  public void delete(DownloadPodcastEpisode... downloads) {
    __db.beginTransaction();
    try {
      // handleMultiple runs the DELETE once per element inside this one transaction, so a failure
      // partway commits none of the deletions; an empty array deletes nothing.
      __deletionAdapterOfDownloadPodcastEpisode.handleMultiple(downloads);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void setDownloaded(long episodeId, boolean completed) {
    // The shared statement must be handed back through release in the finally block so later calls
    // can reuse it.
    final SupportSQLiteStatement _stmt = __updateAdapterOfDownloadPodcastEpisode.acquire();
    __db.beginTransaction();
    try {
      // Index 1 is the SET value and index 2 the WHERE value, matching the order of the
      // placeholders in the UPDATE text.
      int _argIndex = 1;
      final int _tmp;
      // For example, completed=true binds 1.
      _tmp = completed ? 1 : 0;
      _stmt.bindLong(_argIndex, _tmp);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, episodeId);
      // The affected-row count is discarded, so an episode id with no row updates nothing and
      // raises no error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // This runs after __db.endTransaction(), on both success and failure.
      __updateAdapterOfDownloadPodcastEpisode.release(_stmt);
    }
  }

  @Override
  public DownloadPodcastEpisode findDownloadByEpisodeId(long episodeId) {
    // With LIMIT 1, if several rows share the episode id, only one of them, in no defined order,
    // is returned.
    final String _sql = "SELECT * FROM DownloadPodcastEpisode\n"
            + "                    WHERE episode_id_download_podcast_episode = ?\n"
            + "                        LIMIT 1";
    // The second argument is the number of placeholders, 1 here.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, episodeId);
    // This read runs outside any explicit transaction, unlike the joined reads below.
    final Cursor _cursor = __db.query(_statement);
    try {
      // getColumnIndexOrThrow throws IllegalArgumentException before any row is read if the result
      // lacks a named column.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id_download_podcast_episode");
      final int _cursorIndexOfCompleted = _cursor.getColumnIndexOrThrow("finish_podcast_episode_download");
      final int _cursorIndexOfEpisodeId = _cursor.getColumnIndexOrThrow("episode_id_download_podcast_episode");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp_added_podcast_episode_download");
      final DownloadPodcastEpisode _result;
      // moveToFirst is false on an empty result, which makes the method return null rather than
      // throw.
      if(_cursor.moveToFirst()) {
        final long _tmpEpisodeId;
        _tmpEpisodeId = _cursor.getLong(_cursorIndexOfEpisodeId);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        // The constructor takes only the episode id and timestamp; the primary key and completion
        // flag are set afterwards through setters.
        _result = new DownloadPodcastEpisode(_tmpEpisodeId,_tmpTimestamp);
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        final boolean _tmpCompleted;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfCompleted);
        // For example, a stored 0 gives false, and 1 or any other nonzero value gives true.
        _tmpCompleted = _tmp != 0;
        _result.setCompleted(_tmpCompleted);
      }  else  {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released, and both happen even when mapping
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public PodcastEpisode getDownloadedEpisode(long episodeId) {
    // The inner joins drop a download whose episode or podcast row is missing, so such an id
    // yields null here even though findDownloadByEpisodeId finds it; the Podcast join adds no
    // selected column, only that filter.
    final String _sql = "SELECT id_podcast_podcast_episode as mPodcastId,\n"
            + "                         id_episode_podcast_episode as mEpisodeId,\n"
            + "                         title_podcast_episode as mTitle,\n"
            + "                         media_url_podcast_episode as mMediaUrl,\n"
            + "                         duration_podcast_episode as mDuration,\n"
            + "                         publish_date_podcast_episode as mPublishDate,\n"
            + "                         parsed_date_timestamp_podcast_episode as mParseDate,\n"
            + "                         is_explicit_timestamp_podcast_episode as mIsExplicit\n"
            + "                    FROM DownloadPodcastEpisode\n"
            + "                        INNER JOIN PodcastEpisode\n"
            + "                            ON DownloadPodcastEpisode.episode_id_download_podcast_episode = PodcastEpisode.id_episode_podcast_episode\n"
            + "                        INNER JOIN Podcast\n"
            + "                            ON PodcastEpisode.id_podcast_podcast_episode = Podcast.id_podcast WHERE episode_id_download_podcast_episode = ?\n"
            + "                    LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, episodeId);
    // The transaction spans both the query and the mapping, and it ends in the outer finally after
    // the cursor has closed.
    __db.beginTransaction();
    try {
      final Cursor _cursor = __db.query(_statement);
      try {
        // These names are the aliases in the SELECT above, so renaming one side requires changing
        // the other.
        final int _cursorIndexOfMPodcastId = _cursor.getColumnIndexOrThrow("mPodcastId");
        final int _cursorIndexOfMEpisodeId = _cursor.getColumnIndexOrThrow("mEpisodeId");
        final int _cursorIndexOfMTitle = _cursor.getColumnIndexOrThrow("mTitle");
        final int _cursorIndexOfMMediaUrl = _cursor.getColumnIndexOrThrow("mMediaUrl");
        final int _cursorIndexOfMDuration = _cursor.getColumnIndexOrThrow("mDuration");
        final int _cursorIndexOfMPublishDate = _cursor.getColumnIndexOrThrow("mPublishDate");
        final int _cursorIndexOfMParseDate = _cursor.getColumnIndexOrThrow("mParseDate");
        final int _cursorIndexOfMIsExplicit = _cursor.getColumnIndexOrThrow("mIsExplicit");
        final PodcastEpisode _result;
        if(_cursor.moveToFirst()) {
          final long _tmpMPodcastId;
          _tmpMPodcastId = _cursor.getLong(_cursorIndexOfMPodcastId);
          final long _tmpMEpisodeId;
          _tmpMEpisodeId = _cursor.getLong(_cursorIndexOfMEpisodeId);
          final String _tmpMTitle;
          _tmpMTitle = _cursor.getString(_cursorIndexOfMTitle);
          final String _tmpMMediaUrl;
          _tmpMMediaUrl = _cursor.getString(_cursorIndexOfMMediaUrl);
          final int _tmpMDuration;
          _tmpMDuration = _cursor.getInt(_cursorIndexOfMDuration);
          final String _tmpMPublishDate;
          _tmpMPublishDate = _cursor.getString(_cursorIndexOfMPublishDate);
          final long _tmpMParseDate;
          _tmpMParseDate = _cursor.getLong(_cursorIndexOfMParseDate);
          final boolean _tmpMIsExplicit;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfMIsExplicit);
          _tmpMIsExplicit = _tmp != 0;
          // The constructor arguments follow the SELECT order.
          _result = new PodcastEpisode(_tmpMPodcastId,_tmpMEpisodeId,_tmpMTitle,_tmpMMediaUrl,_tmpMDuration,_tmpMPublishDate,_tmpMParseDate,_tmpMIsExplicit);
        }  else  {
          _result = null;
        }
        // The transaction is marked successful only after the row is mapped, so an exception
        // during mapping ends it unmarked.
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
  public BasicVerticalEpisodePOJO getDownloadStatus(long episodeId) {
    // Adds the podcast name and small image from the Podcast join, plus the completion flag and
    // media URL, to the episode fields.
    final String _sql = "SELECT id_podcast_podcast_episode as id_podcast,\n"
            + "                         name_podcast as name_podcast,\n"
            + "                         image_url_small_podcast as image_url_small_podcast,\n"
            + "\n"
            + "                         id_episode_podcast_episode as id_episode,\n"
            + "                         title_podcast_episode as title_episode,\n"
            + "                         finish_podcast_episode_download as download_flag,\n"
            + "                         media_url_podcast_episode as url\n"
            + "                    FROM DownloadPodcastEpisode\n"
            + "                        INNER JOIN PodcastEpisode\n"
            + "                            ON DownloadPodcastEpisode.episode_id_download_podcast_episode = PodcastEpisode.id_episode_podcast_episode\n"
            + "                        INNER JOIN Podcast\n"
            + "                            ON PodcastEpisode.id_podcast_podcast_episode = Podcast.id_podcast WHERE episode_id_download_podcast_episode = ? LIMIT 1\n"
            + "                    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, episodeId);
    __db.beginTransaction();
    try {
      final Cursor _cursor = __db.query(_statement);
      try {
        final int _cursorIndexOfIdPodcast = _cursor.getColumnIndexOrThrow("id_podcast");
        final int _cursorIndexOfNamePodcast = _cursor.getColumnIndexOrThrow("name_podcast");
        final int _cursorIndexOfImageUrlSmallPodcast = _cursor.getColumnIndexOrThrow("image_url_small_podcast");
        final int _cursorIndexOfIdEpisode = _cursor.getColumnIndexOrThrow("id_episode");
        final int _cursorIndexOfTitleEpisode = _cursor.getColumnIndexOrThrow("title_episode");
        final int _cursorIndexOfDownloadFlag = _cursor.getColumnIndexOrThrow("download_flag");
        final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
        final BasicVerticalEpisodePOJO _result;
        if(_cursor.moveToFirst()) {
          final long _tmpIdPodcast;
          _tmpIdPodcast = _cursor.getLong(_cursorIndexOfIdPodcast);
          final String _tmpNamePodcast;
          _tmpNamePodcast = _cursor.getString(_cursorIndexOfNamePodcast);
          final String _tmpImageUrlSmallPodcast;
          _tmpImageUrlSmallPodcast = _cursor.getString(_cursorIndexOfImageUrlSmallPodcast);
          final long _tmpIdEpisode;
          _tmpIdEpisode = _cursor.getLong(_cursorIndexOfIdEpisode);
          final String _tmpTitleEpisode;
          _tmpTitleEpisode = _cursor.getString(_cursorIndexOfTitleEpisode);
          final boolean _tmpDownloadFlag;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfDownloadFlag);
          _tmpDownloadFlag = _tmp != 0;
          final String _tmpUrl;
          _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
          // The url goes fourth, ahead of the episode id and title, unlike its last place in the
          // SELECT.
          _result = new BasicVerticalEpisodePOJO(_tmpIdPodcast,_tmpNamePodcast,_tmpImageUrlSmallPodcast,_tmpUrl,_tmpIdEpisode,_tmpTitleEpisode,_tmpDownloadFlag);
        }  else  {
          _result = null;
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
  public List<MinifiedDownloadedEpisodePOJO> getAllDownloadDetails() {
    // Reads a single table, so a download row appears here even when its episode or podcast row is
    // gone.
    final String _sql = "SELECT episode_id_download_podcast_episode AS episodeId,timestamp_added_podcast_episode_download as timestamp FROM DownloadPodcastEpisode";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.beginTransaction();
    try {
      final Cursor _cursor = __db.query(_statement);
      try {
        final int _cursorIndexOfEpisodeId = _cursor.getColumnIndexOrThrow("episodeId");
        final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
        // Capacity is set to the row count up front; an empty table yields an empty list, never
        // null.
        final List<MinifiedDownloadedEpisodePOJO> _result = new ArrayList<MinifiedDownloadedEpisodePOJO>(_cursor.getCount());
        // Starting before the first row, moveToNext visits each row exactly once.
        while(_cursor.moveToNext()) {
          final MinifiedDownloadedEpisodePOJO _item;
          final long _tmpEpisodeId;
          _tmpEpisodeId = _cursor.getLong(_cursorIndexOfEpisodeId);
          final long _tmpTimestamp;
          _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
          _item = new MinifiedDownloadedEpisodePOJO(_tmpEpisodeId,_tmpTimestamp);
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
  public List<Long> getDownloadedEpisodeIds() {
    final String _sql = "SELECT episode_id_download_podcast_episode FROM DownloadPodcastEpisode";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Like findDownloadByEpisodeId, this read runs without an explicit transaction.
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Long _item;
        // A NULL episode id is added as a null element instead of being skipped, so callers can
        // receive nulls in the list.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          // The single selected column is read by index 0 rather than by name.
          _item = _cursor.getLong(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<BasicVerticalEpisodePOJO> getAllDownloads() {
    // No media URL is selected, and the rows come back newest first by time added.
    final String _sql = "SELECT id_podcast_podcast_episode as id_podcast,\n"
            + "                         name_podcast as name_podcast,\n"
            + "                         image_url_small_podcast as image_url_small_podcast,\n"
            + "\n"
            + "                         id_episode_podcast_episode as id_episode,\n"
            + "                         title_podcast_episode as title_episode,\n"
            + "                         finish_podcast_episode_download as download_flag\n"
            + "                    FROM DownloadPodcastEpisode\n"
            + "                        INNER JOIN PodcastEpisode\n"
            + "                            ON DownloadPodcastEpisode.episode_id_download_podcast_episode = PodcastEpisode.id_episode_podcast_episode\n"
            + "                        INNER JOIN Podcast\n"
            + "                            ON PodcastEpisode.id_podcast_podcast_episode = Podcast.id_podcast\n"
            + "                    ORDER BY timestamp_added_podcast_episode_download DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.beginTransaction();
    try {
      final Cursor _cursor = __db.query(_statement);
      try {
        final int _cursorIndexOfIdPodcast = _cursor.getColumnIndexOrThrow("id_podcast");
        final int _cursorIndexOfNamePodcast = _cursor.getColumnIndexOrThrow("name_podcast");
        final int _cursorIndexOfImageUrlSmallPodcast = _cursor.getColumnIndexOrThrow("image_url_small_podcast");
        final int _cursorIndexOfIdEpisode = _cursor.getColumnIndexOrThrow("id_episode");
        final int _cursorIndexOfTitleEpisode = _cursor.getColumnIndexOrThrow("title_episode");
        final int _cursorIndexOfDownloadFlag = _cursor.getColumnIndexOrThrow("download_flag");
        final List<BasicVerticalEpisodePOJO> _result = new ArrayList<BasicVerticalEpisodePOJO>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final BasicVerticalEpisodePOJO _item;
          final long _tmpIdPodcast;
          _tmpIdPodcast = _cursor.getLong(_cursorIndexOfIdPodcast);
          final String _tmpNamePodcast;
          _tmpNamePodcast = _cursor.getString(_cursorIndexOfNamePodcast);
          final String _tmpImageUrlSmallPodcast;
          _tmpImageUrlSmallPodcast = _cursor.getString(_cursorIndexOfImageUrlSmallPodcast);
          final long _tmpIdEpisode;
          _tmpIdEpisode = _cursor.getLong(_cursorIndexOfIdEpisode);
          final String _tmpTitleEpisode;
          _tmpTitleEpisode = _cursor.getString(_cursorIndexOfTitleEpisode);
          final boolean _tmpDownloadFlag;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfDownloadFlag);
          _tmpDownloadFlag = _tmp != 0;
          // The url slot is filled with null because this query has no url column.
          _item = new BasicVerticalEpisodePOJO(_tmpIdPodcast,_tmpNamePodcast,_tmpImageUrlSmallPodcast,null,_tmpIdEpisode,_tmpTitleEpisode,_tmpDownloadFlag);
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
}
