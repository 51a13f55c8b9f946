/*
 * Saves the podcast lists of the home tabs as join rows. One tab is read back as
 * MinifiedPodcastPOJO rows, joined to the cached podcasts and sorted by position. Each insert runs
 * in its own transaction. clear empties the rows of every tab at once, not of a single tab.
 */
package com.garlano.mytuner_podcasts_android.data.local.room.dao.podcast;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.garlano.mytuner_podcasts_android.data.local.room.model.pojos.MinifiedPodcastPOJO;
import com.garlano.mytuner_podcasts_android.data.local.room.models.entities.home.podcast.HomeTabPodcastJoin;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the podcasts of the home tabs: join rows of a tab key, a podcast id and a position.
 */
public final class HomeTabPodcastDaoImpl implements HomeTabPodcastDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<HomeTabPodcastJoin> __insertionAdapterOfHomeTabPodcastJoin;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public HomeTabPodcastDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfHomeTabPodcastJoin = new EntityInsertionAdapter<HomeTabPodcastJoin>(__db) {
      @Override
      public String createQuery() {
        // A podcast listed twice in one tab keeps its last position instead of aborting the save.
        return "INSERT OR REPLACE INTO `HomeTabPodcastJoin`(`tab_key_home_tab_podcasts_join`,`id_podcast_home_tab_podcasts_join`,`n_ord_home_tab_podcasts_join`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HomeTabPodcastJoin value) {
        // Bind indices follow the INSERT column list: 1 tab key, 2 podcast id, 3 position.
        stmt.bindString(1, value.getTabKey());
        stmt.bindLong(2, value.getPodcastId());
        stmt.bindLong(3, value.getPosition());
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM HomeTabPodcastJoin";
      }
    };
  }

  @Override
  public void insert(final HomeTabPodcastJoin tabPodcast) {
    // Each insert has its own transaction, so saving a tab of n podcasts one at a time runs n
    // transactions.
    __db.beginTransaction();
    try {
      __insertionAdapterOfHomeTabPodcastJoin.insert(tabPodcast);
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
      // The shared statement is released in finally, after the transaction ends, so it can be
      // reused even if the delete throws.
      __preparedStmtOfClear.release(_stmt);
    }
  }

  /**
   * The tab's podcasts in their order; whether each is subscribed is left unknown (null).
   */
  @Override
  public List<MinifiedPodcastPOJO> getPodcastsByTabKey(final String tabKey) {
    // The inner join drops tab entries whose podcast row is missing from Podcast, so a tab can
    // list fewer items than were inserted. Positions sort ascending: rows saved as 2, 0, 1 come
    // back as 0, 1, 2.
    final String _sql = "SELECT id_podcast, name_podcast, artist_name_podcast, image_url_small_podcast, image_url_large_podcast"
        + " FROM HomeTabPodcastJoin INNER JOIN Podcast ON id_podcast_home_tab_podcasts_join = id_podcast"
        + " WHERE tab_key_home_tab_podcasts_join = ? ORDER BY n_ord_home_tab_podcasts_join";
    // There is one placeholder, bound to tabKey next. An unknown key yields an empty list, not
    // null.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, tabKey);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<MinifiedPodcastPOJO> _result = new ArrayList<MinifiedPodcastPOJO>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(new MinifiedPodcastPOJO(_cursor.getLong(0), _cursor.getString(1), _cursor.getString(2),
            _cursor.getString(3), _cursor.getString(4), null));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
