/*
 * Stores and reads the ordered list of episodes shown under each home tab key, kept as join rows
 * that point at a podcast and an episode. Rows are written one at a time through a prepared INSERT
 * OR REPLACE, and the whole table is wiped through a reusable DELETE statement.
 * getEpisodesByTabKey joins those rows to Podcast, PodcastEpisode and any download record to build
 * lightweight episode summaries in their stored order. Each write and the tab query run inside a
 * database transaction that commits only when the work finishes without an exception.
 */
package com.garlano.mytuner_podcasts_android.data.local.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.garlano.mytuner_podcasts_android.data.local.room.models.entities.home.episode.HomeTabPodcastEpisodeJoin;
import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.MinifiedEpisodePOJO;

import java.util.ArrayList;
import java.util.List;

public final class HomeTabPodcastEpisodeJoinDaoImpl implements HomeTabPodcastEpisodeDao {
  private final RoomDatabase __db;

  /**
   * Writes one join row per call; the same adapter instance is reused for every insert() on this
   * DAO.
   */
  private final EntityInsertionAdapter<HomeTabPodcastEpisodeJoin> __insertionAdapterOfHomeTabPodcastEpisodeJoin;

  /**
   * Reusable DELETE of every row; each acquire() in clear() is paired with a release() so the
   * statement can be handed out again.
   */
  private final SharedSQLiteStatement __preparedStmtOfClear;

  public HomeTabPodcastEpisodeJoinDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHomeTabPodcastEpisodeJoin = new EntityInsertionAdapter<HomeTabPodcastEpisodeJoin>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row whose key conflicts with an existing row overwrites that row
        // instead of failing with a constraint error.
        return "INSERT OR REPLACE INTO `HomeTabPodcastEpisodeJoin`(`tab_key_home_tab_podcasts_episode_join`,`id_podcast_home_tab_podcasts_episode_join`,`id_podcast_episode_home_tab_podcasts_episode_join`,`n_ord_home_tab_podcasts_episode_join`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HomeTabPodcastEpisodeJoin value) {
        // The tab key is the only value that can bind NULL; podcast id, episode id and position
        // are always bound with bindLong in columns 2 to 4.
        if (value.getTabKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTabKey());
        }
        stmt.bindLong(2, value.getPodcastId());
        stmt.bindLong(3, value.getEpisodeId());
        stmt.bindLong(4, value.getPosition());
      }
    };
    // Not kept: no method deletes single rows.
    new EntityDeletionOrUpdateAdapter<HomeTabPodcastEpisodeJoin>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `HomeTabPodcastEpisodeJoin` WHERE `tab_key_home_tab_podcasts_episode_join` = ? AND `id_podcast_home_tab_podcasts_episode_join` = ? AND `id_podcast_episode_home_tab_podcasts_episode_join` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HomeTabPodcastEpisodeJoin value) {
        if (value.getTabKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTabKey());
        }
        stmt.bindLong(2, value.getPodcastId());
        stmt.bindLong(3, value.getEpisodeId());
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM HomeTabPodcastEpisodeJoin";
        return _query;
      }
    };
  }

  @Override
  public void insert(final HomeTabPodcastEpisodeJoin homeTabPodcastsEpisodeJoin) {
    // The single insert runs inside its own transaction; if it throws, setTransactionSuccessful() is skipped, so endTransaction() ends
    // the transaction without committing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfHomeTabPodcastEpisodeJoin.insert(homeTabPodcastsEpisodeJoin);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    // The statement is acquired before the transaction and released in the finally block after
    // endTransaction(), so it returns for reuse even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      // Removes the rows of every tab key at once; no WHERE clause filters them.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public List<MinifiedEpisodePOJO> getEpisodesByTabKey(final String tabKey) {
    // Inner joins drop any join row whose podcast or episode row is absent, while the left join
    // keeps episodes with no download record, and the CASE turns their NULL finish value into 0.
    // The key is matched with LIKE, so % and _ in tabKey act as wildcards and ASCII letters match
    // case-insensitively.
    final String _sql = "SELECT\n"
        + "                         image_url_small_podcast as image_url_small_podcast,\n"
        + "                         image_url_large_podcast as image_url_large_podcast,\n"
        + "                         id_podcast_podcast_episode as id_podcast,\n"
        + "\n"
        + "                         id_episode_podcast_episode as id_episode,\n"
        + "                         title_podcast_episode as title_episode,\n"
        + "                         CASE WHEN finish_podcast_episode_download IS NOT NULL\n"
        + "                            THEN finish_podcast_episode_download ELSE 0 END AS download_flag\n"
        + "                    FROM HomeTabPodcastEpisodeJoin\n"
        + "                        INNER JOIN Podcast\n"
        + "                            ON HomeTabPodcastEpisodeJoin.id_podcast_home_tab_podcasts_episode_join = Podcast.id_podcast\n"
        + "                        INNER JOIN PodcastEpisode\n"
        + "                            ON HomeTabPodcastEpisodeJoin.id_podcast_episode_home_tab_podcasts_episode_join = PodcastEpisode.id_episode_podcast_episode\n"
        + "                            LEFT OUTER JOIN DownloadPodcastEpisode\n"
        + "                                ON PodcastEpisode.id_episode_podcast_episode = DownloadPodcastEpisode.episode_id_download_podcast_episode\n"
        + "                 WHERE HomeTabPodcastEpisodeJoin.tab_key_home_tab_podcasts_episode_join LIKE ?\n"
        + "                 ORDER BY n_ord_home_tab_podcasts_episode_join";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null tabKey binds NULL, and LIKE NULL matches no row, so the caller gets an empty list
    // rather than an exception.
    if (tabKey == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tabKey);
    }
    // Running the read inside a transaction gives the query one consistent view of the four joined
    // tables.
    __db.beginTransaction();
    try {
      final Cursor _cursor = __db.query(_statement);
      try {
        // Columns are found by their SELECT aliases; renaming an alias without updating these
        // names makes getColumnIndexOrThrow throw IllegalArgumentException.
        final int _cursorIndexOfImageUrlSmallPodcast = _cursor.getColumnIndexOrThrow("image_url_small_podcast");
        final int _cursorIndexOfImageUrlLargePodcast = _cursor.getColumnIndexOrThrow("image_url_large_podcast");
        final int _cursorIndexOfIdPodcast = _cursor.getColumnIndexOrThrow("id_podcast");
        final int _cursorIndexOfIdEpisode = _cursor.getColumnIndexOrThrow("id_episode");
        final int _cursorIndexOfTitleEpisode = _cursor.getColumnIndexOrThrow("title_episode");
        final int _cursorIndexOfDownloadFlag = _cursor.getColumnIndexOrThrow("download_flag");
        // Rows arrive ascending by position, e.g. stored positions 2, 0, 1 come back as 0, 1, 2;
        // no match yields an empty, non-null list.
        final List<MinifiedEpisodePOJO> _result = new ArrayList<MinifiedEpisodePOJO>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final MinifiedEpisodePOJO _item;
          final String _tmpImageUrlSmallPodcast;
          _tmpImageUrlSmallPodcast = _cursor.getString(_cursorIndexOfImageUrlSmallPodcast);
          final String _tmpImageUrlLargePodcast;
          _tmpImageUrlLargePodcast = _cursor.getString(_cursorIndexOfImageUrlLargePodcast);
          final long _tmpIdPodcast;
          _tmpIdPodcast = _cursor.getLong(_cursorIndexOfIdPodcast);
          final long _tmpIdEpisode;
          _tmpIdEpisode = _cursor.getLong(_cursorIndexOfIdEpisode);
          final String _tmpTitleEpisode;
          _tmpTitleEpisode = _cursor.getString(_cursorIndexOfTitleEpisode);
          final boolean _tmpDownloadFlag;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfDownloadFlag);
          // Any nonzero download_flag becomes true; an episode with no download row gets 0 from
          // the CASE and so false.
          _tmpDownloadFlag = _tmp != 0;
          _item = new MinifiedEpisodePOJO(_tmpImageUrlSmallPodcast,_tmpImageUrlLargePodcast,_tmpIdPodcast,_tmpIdEpisode,_tmpTitleEpisode,_tmpDownloadFlag);
          _result.add(_item);
        }
        // Marked successful only after every row is mapped, so an exception while reading skips
        // the commit.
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
