/*
 * Supplies the concrete Room database: it declares the SQLite schema of nine data tables, checks
 * an existing file against that schema, and hands out cached DAO objects. createOpenHelper wraps a
 * RoomOpenHelper delegate in the configured open-helper factory. The delegate creates the tables
 * on a new file and validates every table after migrations. On each open it stores the connection,
 * turns on foreign keys, starts the invalidation tracker and then runs registered callbacks.
 * createInvalidationTracker and clearAllTables use the same nine table names, and each DAO getter
 * builds its implementation on first call and keeps it in a volatile field.
 */
package com.garlano.mytuner_podcasts_android.data.local.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.garlano.mytuner_podcasts_android.data.local.room.inprogress.DownloadPodcastEpisodeDao;
import com.garlano.mytuner_podcasts_android.data.local.room.inprogress.DownloadPodcastEpisodeDaoImpl;
import com.garlano.mytuner_podcasts_android.data.local.room.inprogress.InProgressEpisodeDaoImpl;
import com.garlano.mytuner_podcasts_android.data.local.room.inprogress.InProgressPodcastEpisodeDao;
import com.garlano.mytuner_podcasts_android.data.local.room.dao.favorite.PodcastFavoriteDao;
import com.garlano.mytuner_podcasts_android.data.local.room.dao.favorite.PodcastFavoriteDaoImpl;
import com.garlano.mytuner_podcasts_android.data.local.room.dao.favorite.PodcastFavoriteOfflineActionDao;
import com.garlano.mytuner_podcasts_android.data.local.room.dao.favorite.PodcastFavoriteOfflineActionDaoImpl;
import com.garlano.mytuner_podcasts_android.data.local.room.hometab.HomeTabDao;
import com.garlano.mytuner_podcasts_android.data.local.room.hometab.HomeTabDaoImpl;
import com.garlano.mytuner_podcasts_android.data.local.room.dao.HomeTabPodcastEpisodeDao;
import com.garlano.mytuner_podcasts_android.data.local.room.dao.HomeTabPodcastEpisodeJoinDaoImpl;
import com.garlano.mytuner_podcasts_android.data.local.room.dao.PodcastEpisodeDao;
import com.garlano.mytuner_podcasts_android.data.local.room.dao.PodcastEpisodeDaoImpl;
import com.garlano.mytuner_podcasts_android.data.local.room.dao.podcast.HomeTabPodcastDao;
import com.garlano.mytuner_podcasts_android.data.local.room.dao.podcast.HomeTabPodcastDaoImpl;
import com.garlano.mytuner_podcasts_android.data.local.room.dao.podcast.PodcastDao;
import com.garlano.mytuner_podcasts_android.data.local.room.dao.podcast.PodcastDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Unchecked and deprecation warnings are silenced for the whole class, which is final and fills in
 * the abstract hooks of LocalRoomDataBase: the open helper, the invalidation tracker, table
 * clearing and one getter per DAO.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class LocalRoomDataBase_Impl extends LocalRoomDataBase {
  // Cached DAO, null until getHomeTabDao first runs. Each of these nine fields is volatile, so a
  // thread that reads it outside the lock in its getter sees a fully built object once another
  // thread has assigned it.
  private volatile HomeTabDao _homeTabDao;

  // Filled once by getHomeTabPodcastDao and read without a lock on later calls.
  private volatile HomeTabPodcastDao _homeTabPodcastDao;

  // Declared as the HomeTabPodcastEpisodeDao interface but filled with a
  // HomeTabPodcastEpisodeJoinDaoImpl by its getter.
  private volatile HomeTabPodcastEpisodeDao _homeTabPodcastEpisodeDao;

  private volatile PodcastDao _podcastDao;

  // Named after favorite podcasts but typed as PodcastFavoriteDao; getFavoritePodcastDao is its
  // only writer.
  private volatile PodcastFavoriteDao _favoritePodcastDao;

  private volatile PodcastFavoriteOfflineActionDao _favoritePodcastOfflineActionDao;

  private volatile PodcastEpisodeDao _podcastEpisodeDao;

  private volatile DownloadPodcastEpisodeDao _downloadPodcastEpisodeDao;

  // Holds an InProgressEpisodeDaoImpl once getInProgressPodcastEpisodeDao has run.
  private volatile InProgressPodcastEpisodeDao _inProgressPodcastEpisodeDao;

  // The base class calls this when the database is built, and the delegate's hooks below run only
  // when the returned helper actually opens the file.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) fixes the schema version at 1. The first string is the identity hash, the same
    // value createAllTables writes into room_master_table. On open, Room compares the stored value
    // with it and throws for a file whose hash differs. The second string is a legacy form of the
    // hash that is accepted for older files.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      // Runs only when the file has no schema yet. The statements need not follow the foreign
      // keys, because SQLite checks a FOREIGN KEY clause only when rows change: HomeTabPodcastJoin
      // is created before the Podcast table it references.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Tabs are keyed by their text key. Each CREATE TABLE here must stay in step with the
        // TableInfo built for the same table in validateMigration, or an upgraded file fails that
        // check.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `HomeTab` (`key_home_tab` TEXT NOT NULL, `name_home_tab` TEXT NOT NULL, `type_home_tab` INTEGER NOT NULL, PRIMARY KEY(`key_home_tab`))");
        // validateMigration expects exactly this index name, uniqueness flag and column list,
        // since indices take part in its comparison.
        _db.execSQL("CREATE UNIQUE INDEX `index_HomeTab_key_home_tab` ON `HomeTab` (`key_home_tab`)");
        // The composite primary key allows a podcast only once per tab, so inserting the same pair
        // twice violates the key. Both references are NO ACTION, so with foreign keys on, deleting
        // a HomeTab or Podcast row that is still linked here fails instead of cascading.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `HomeTabPodcastJoin` (`tab_key_home_tab_podcasts_join` TEXT NOT NULL, `id_podcast_home_tab_podcasts_join` INTEGER NOT NULL, `n_ord_home_tab_podcasts_join` INTEGER NOT NULL, PRIMARY KEY(`tab_key_home_tab_podcasts_join`, `id_podcast_home_tab_podcasts_join`), FOREIGN KEY(`tab_key_home_tab_podcasts_join`) REFERENCES `HomeTab`(`key_home_tab`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`id_podcast_home_tab_podcasts_join`) REFERENCES `Podcast`(`id_podcast`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        // Same pattern for episodes: the three-column key allows a given episode only once per tab
        // and podcast, and each key column references HomeTab, Podcast or PodcastEpisode.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `HomeTabPodcastEpisodeJoin` (`tab_key_home_tab_podcasts_episode_join` TEXT NOT NULL, `id_podcast_home_tab_podcasts_episode_join` INTEGER NOT NULL, `id_podcast_episode_home_tab_podcasts_episode_join` INTEGER NOT NULL, `n_ord_home_tab_podcasts_episode_join` INTEGER NOT NULL, PRIMARY KEY(`tab_key_home_tab_podcasts_episode_join`, `id_podcast_home_tab_podcasts_episode_join`, `id_podcast_episode_home_tab_podcasts_episode_join`), FOREIGN KEY(`tab_key_home_tab_podcasts_episode_join`) REFERENCES `HomeTab`(`key_home_tab`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`id_podcast_home_tab_podcasts_episode_join`) REFERENCES `Podcast`(`id_podcast`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`id_podcast_episode_home_tab_podcasts_episode_join`) REFERENCES `PodcastEpisode`(`id_episode_podcast_episode`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        // description is the only nullable column among the nine data tables, and
        // validateMigration marks it notNull false to match.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Podcast` (`id_podcast` INTEGER NOT NULL, `name_podcast` TEXT NOT NULL, `artist_name_podcast` TEXT NOT NULL, `image_url_small_podcast` TEXT NOT NULL, `image_url_large_podcast` TEXT NOT NULL, `description` TEXT, `n_subscribers_podcast` INTEGER NOT NULL, `n_episodes_podcast` INTEGER NOT NULL, PRIMARY KEY(`id_podcast`))");
        _db.execSQL("CREATE UNIQUE INDEX `index_Podcast_id_podcast` ON `Podcast` (`id_podcast`)");
        // One row per favorite podcast id; the primary key rejects a second row for the same id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PodcastFavorite` (`id_podcast_podcast_favorite` INTEGER NOT NULL, `timestamp_podcast_favorite` INTEGER NOT NULL, `n_ord_podcast_favorite` INTEGER NOT NULL, PRIMARY KEY(`id_podcast_podcast_favorite`))");
        _db.execSQL("CREATE UNIQUE INDEX `index_PodcastFavorite_id_podcast_podcast_favorite` ON `PodcastFavorite` (`id_podcast_podcast_favorite`)");
        // AUTOINCREMENT makes SQLite assign ids larger than any it used before in this table, so
        // ids of deleted rows are not handed out again and auto-assigned ids rise in insertion
        // order.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PodcastFavoriteOfflineAction` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `action_favorite_off_offline_action` TEXT NOT NULL, `id_podcast_favorite_off_offline_action` INTEGER NOT NULL, `timestamp_favorite_off_offline_action` INTEGER NOT NULL, `n_ord_favorite_off_offline_action` INTEGER NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX `index_PodcastFavoriteOfflineAction_id` ON `PodcastFavoriteOfflineAction` (`id`)");
        // Episodes belong to a podcast through id_podcast_podcast_episode, so with foreign keys
        // on, an episode can be inserted only after its Podcast row exists.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PodcastEpisode` (`id_episode_podcast_episode` INTEGER NOT NULL, `id_podcast_podcast_episode` INTEGER NOT NULL, `title_podcast_episode` TEXT NOT NULL, `media_url_podcast_episode` TEXT NOT NULL, `duration_podcast_episode` INTEGER NOT NULL, `publish_date_podcast_episode` TEXT NOT NULL, `parsed_date_timestamp_podcast_episode` INTEGER NOT NULL, `is_explicit_timestamp_podcast_episode` INTEGER NOT NULL, PRIMARY KEY(`id_episode_podcast_episode`), FOREIGN KEY(`id_podcast_podcast_episode`) REFERENCES `Podcast`(`id_podcast`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        // validateMigration lists these two columns in the same order, and that order is part of
        // the index comparison.
        _db.execSQL("CREATE UNIQUE INDEX `index_PodcastEpisode_id_episode_podcast_episode_id_podcast_podcast_episode` ON `PodcastEpisode` (`id_episode_podcast_episode`, `id_podcast_podcast_episode`)");
        // Download rows get their own auto-incremented id. The episode id sits in a plain column
        // with no foreign key, so SQLite does not require a matching PodcastEpisode row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DownloadPodcastEpisode` (`id_download_podcast_episode` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `finish_podcast_episode_download` INTEGER NOT NULL, `episode_id_download_podcast_episode` INTEGER NOT NULL, `timestamp_added_podcast_episode_download` INTEGER NOT NULL)");
        // At most one download row per episode id; a plain second insert for the same episode
        // fails on this index.
        _db.execSQL("CREATE UNIQUE INDEX `index_DownloadPodcastEpisode_episode_id_download_podcast_episode` ON `DownloadPodcastEpisode` (`episode_id_download_podcast_episode`)");
        // Progress is one REAL per episode, because episode_id alone is the primary key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `InProgressPodcastEpisode` (`episode_id` INTEGER NOT NULL, `watch_percentage` REAL NOT NULL, PRIMARY KEY(`episode_id`))");
        _db.execSQL("CREATE UNIQUE INDEX `index_InProgressPodcastEpisode_episode_id` ON `InProgressPodcastEpisode` (`episode_id`)");
        // Room's bookkeeping table; none of the table lists in this class drop, track or clear it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row under the fixed id and overwrites any older hash,
        // so running createAllTables again after dropAllTables still leaves one identity row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"81def6fb084d255b977e220b30414496\")");
      }

      // Room uses this when it falls back to recreating the schema. IF EXISTS lets it run on a
      // file where some tables are missing, and room_master_table is kept because the next
      // createAllTables rewrites its row.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `HomeTab`");
        _db.execSQL("DROP TABLE IF EXISTS `HomeTabPodcastJoin`");
        _db.execSQL("DROP TABLE IF EXISTS `HomeTabPodcastEpisodeJoin`");
        _db.execSQL("DROP TABLE IF EXISTS `Podcast`");
        _db.execSQL("DROP TABLE IF EXISTS `PodcastFavorite`");
        _db.execSQL("DROP TABLE IF EXISTS `PodcastFavoriteOfflineAction`");
        _db.execSQL("DROP TABLE IF EXISTS `PodcastEpisode`");
        _db.execSQL("DROP TABLE IF EXISTS `DownloadPodcastEpisode`");
        _db.execSQL("DROP TABLE IF EXISTS `InProgressPodcastEpisode`");
      }

      // Runs after createAllTables on a brand-new file only, not after migrations, and it only
      // forwards to the registered callbacks.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks may be null, and each listed entry then gets the new database in list order.
        // The size is read once, so entries added during the loop are not visited.
        if (LocalRoomDataBase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = LocalRoomDataBase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            LocalRoomDataBase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after creation or migration. The order matters: the connection is
      // stored first, then foreign keys are enabled, then the tracker is set up, and only then do
      // callbacks run, so a callback already sees an enforcing, tracked database.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database's own members, not this delegate's, are meant here
        LocalRoomDataBase_Impl.this.mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Prepares the invalidation tracker on this connection, so writes to the tables listed in
        // createInvalidationTracker are noticed from here on.
        LocalRoomDataBase_Impl.this.internalInitInvalidationTracker(_db);
        if (LocalRoomDataBase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = LocalRoomDataBase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            LocalRoomDataBase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Checks every table against its expected schema and fails on any mismatch
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each table goes through the same steps: build the expected columns, foreign keys and
        // indices, read the real ones with TableInfo.read, compare them with equals, and throw
        // with both descriptions on a mismatch. Room runs this after applying migrations, so an
        // upgrade that leaves any table in a different shape stops the open.
        final HashMap<String, TableInfo.Column> _columnsHomeTab = new HashMap<String, TableInfo.Column>(3);
        // The last Column argument is the column's position in the primary key, counting from 1,
        // with 0 for columns outside it; here key_home_tab alone forms the key.
        _columnsHomeTab.put("key_home_tab", new TableInfo.Column("key_home_tab", "TEXT", true, 1));
        _columnsHomeTab.put("name_home_tab", new TableInfo.Column("name_home_tab", "TEXT", true, 0));
        _columnsHomeTab.put("type_home_tab", new TableInfo.Column("type_home_tab", "INTEGER", true, 0));
        // The empty set still takes part in the comparison, so a migration that adds a foreign key
        // to HomeTab fails the check.
        final HashSet<TableInfo.ForeignKey> _foreignKeysHomeTab = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHomeTab = new HashSet<TableInfo.Index>(1);
        _indicesHomeTab.add(new TableInfo.Index("index_HomeTab_key_home_tab", true, Arrays.asList("key_home_tab")));
        final TableInfo _infoHomeTab = new TableInfo("HomeTab", _columnsHomeTab, _foreignKeysHomeTab, _indicesHomeTab);
        // Reads the live column, foreign key and index definitions of the named table on this
        // connection.
        final TableInfo _existingHomeTab = TableInfo.read(_db, "HomeTab");
        // The column map is keyed by name, so the order in which columns were put in does not
        // affect equality; types, nullability and key positions do.
        if (! _infoHomeTab.equals(_existingHomeTab)) {
          // The message names the expected entity class and prints both shapes, which shows the
          // column or key that differs.
          throw new IllegalStateException("Migration didn't properly handle HomeTab(com.garlano.mytuner_podcasts_android.data.local.room.models.persistence.home_tab.HomeTab).\n"
                  + " Expected:\n" + _infoHomeTab + "\n"
                  + " Found:\n" + _existingHomeTab);
        }
        final HashMap<String, TableInfo.Column> _columnsHomeTabPodcastJoin = new HashMap<String, TableInfo.Column>(3);
        // Positions 1 and 2 follow PRIMARY KEY(tab key, podcast id) in the CREATE TABLE. Swapping
        // them here would make a file built by createAllTables fail validation.
        _columnsHomeTabPodcastJoin.put("tab_key_home_tab_podcasts_join", new TableInfo.Column("tab_key_home_tab_podcasts_join", "TEXT", true, 1));
        _columnsHomeTabPodcastJoin.put("id_podcast_home_tab_podcasts_join", new TableInfo.Column("id_podcast_home_tab_podcasts_join", "INTEGER", true, 2));
        _columnsHomeTabPodcastJoin.put("n_ord_home_tab_podcasts_join", new TableInfo.Column("n_ord_home_tab_podcasts_join", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHomeTabPodcastJoin = new HashSet<TableInfo.ForeignKey>(2);
        // ForeignKey arguments are the parent table, the ON DELETE action, the ON UPDATE action,
        // the child columns and the parent columns.
        _foreignKeysHomeTabPodcastJoin.add(new TableInfo.ForeignKey("HomeTab", "NO ACTION", "NO ACTION", Arrays.asList("tab_key_home_tab_podcasts_join"), Arrays.asList("key_home_tab")));
        _foreignKeysHomeTabPodcastJoin.add(new TableInfo.ForeignKey("Podcast", "NO ACTION", "NO ACTION", Arrays.asList("id_podcast_home_tab_podcasts_join"), Arrays.asList("id_podcast")));
        final HashSet<TableInfo.Index> _indicesHomeTabPodcastJoin = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHomeTabPodcastJoin = new TableInfo("HomeTabPodcastJoin", _columnsHomeTabPodcastJoin, _foreignKeysHomeTabPodcastJoin, _indicesHomeTabPodcastJoin);
        final TableInfo _existingHomeTabPodcastJoin = TableInfo.read(_db, "HomeTabPodcastJoin");
        if (! _infoHomeTabPodcastJoin.equals(_existingHomeTabPodcastJoin)) {
          throw new IllegalStateException("Migration didn't properly handle HomeTabPodcastJoin(com.garlano.mytuner_podcasts_android.data.local.room.models.persistence.home_tab.Podcasts.HomeTabPodcastJoin).\n"
                  + " Expected:\n" + _infoHomeTabPodcastJoin + "\n"
                  + " Found:\n" + _existingHomeTabPodcastJoin);
        }
        final HashMap<String, TableInfo.Column> _columnsHomeTabPodcastEpisodeJoin = new HashMap<String, TableInfo.Column>(4);
        // Key positions 1, 2 and 3 repeat the PRIMARY KEY order in the CREATE TABLE: tab key,
        // podcast id, then episode id.
        _columnsHomeTabPodcastEpisodeJoin.put("tab_key_home_tab_podcasts_episode_join", new TableInfo.Column("tab_key_home_tab_podcasts_episode_join", "TEXT", true, 1));
        _columnsHomeTabPodcastEpisodeJoin.put("id_podcast_home_tab_podcasts_episode_join", new TableInfo.Column("id_podcast_home_tab_podcasts_episode_join", "INTEGER", true, 2));
        _columnsHomeTabPodcastEpisodeJoin.put("id_podcast_episode_home_tab_podcasts_episode_join", new TableInfo.Column("id_podcast_episode_home_tab_podcasts_episode_join", "INTEGER", true, 3));
        _columnsHomeTabPodcastEpisodeJoin.put("n_ord_home_tab_podcasts_episode_join", new TableInfo.Column("n_ord_home_tab_podcasts_episode_join", "INTEGER", true, 0));
        // One reference per key column, each NO ACTION both ways, as in the CREATE TABLE.
        final HashSet<TableInfo.ForeignKey> _foreignKeysHomeTabPodcastEpisodeJoin = new HashSet<TableInfo.ForeignKey>(3);
        _foreignKeysHomeTabPodcastEpisodeJoin.add(new TableInfo.ForeignKey("HomeTab", "NO ACTION", "NO ACTION", Arrays.asList("tab_key_home_tab_podcasts_episode_join"), Arrays.asList("key_home_tab")));
        _foreignKeysHomeTabPodcastEpisodeJoin.add(new TableInfo.ForeignKey("Podcast", "NO ACTION", "NO ACTION", Arrays.asList("id_podcast_home_tab_podcasts_episode_join"), Arrays.asList("id_podcast")));
        _foreignKeysHomeTabPodcastEpisodeJoin.add(new TableInfo.ForeignKey("PodcastEpisode", "NO ACTION", "NO ACTION", Arrays.asList("id_podcast_episode_home_tab_podcasts_episode_join"), Arrays.asList("id_episode_podcast_episode")));
        final HashSet<TableInfo.Index> _indicesHomeTabPodcastEpisodeJoin = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHomeTabPodcastEpisodeJoin = new TableInfo("HomeTabPodcastEpisodeJoin", _columnsHomeTabPodcastEpisodeJoin, _foreignKeysHomeTabPodcastEpisodeJoin, _indicesHomeTabPodcastEpisodeJoin);
        final TableInfo _existingHomeTabPodcastEpisodeJoin = TableInfo.read(_db, "HomeTabPodcastEpisodeJoin");
        if (! _infoHomeTabPodcastEpisodeJoin.equals(_existingHomeTabPodcastEpisodeJoin)) {
          throw new IllegalStateException("Migration didn't properly handle HomeTabPodcastEpisodeJoin(com.garlano.mytuner_podcasts_android.data.local.room.models.persistence.home_tab.Episodes.HomeTabPodcastEpisodeJoin).\n"
                  + " Expected:\n" + _infoHomeTabPodcastEpisodeJoin + "\n"
                  + " Found:\n" + _existingHomeTabPodcastEpisodeJoin);
        }
        // Eight columns, one per Podcast column in the CREATE TABLE; only id_podcast has a key
        // position.
        final HashMap<String, TableInfo.Column> _columnsPodcast = new HashMap<String, TableInfo.Column>(8);
        _columnsPodcast.put("id_podcast", new TableInfo.Column("id_podcast", "INTEGER", true, 1));
        _columnsPodcast.put("name_podcast", new TableInfo.Column("name_podcast", "TEXT", true, 0));
        _columnsPodcast.put("artist_name_podcast", new TableInfo.Column("artist_name_podcast", "TEXT", true, 0));
        _columnsPodcast.put("image_url_small_podcast", new TableInfo.Column("image_url_small_podcast", "TEXT", true, 0));
        _columnsPodcast.put("image_url_large_podcast", new TableInfo.Column("image_url_large_podcast", "TEXT", true, 0));
        // notNull is false because description is the one nullable column, so a migration that
        // makes it NOT NULL fails the check.
        _columnsPodcast.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsPodcast.put("n_subscribers_podcast", new TableInfo.Column("n_subscribers_podcast", "INTEGER", true, 0));
        _columnsPodcast.put("n_episodes_podcast", new TableInfo.Column("n_episodes_podcast", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPodcast = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPodcast = new HashSet<TableInfo.Index>(1);
        _indicesPodcast.add(new TableInfo.Index("index_Podcast_id_podcast", true, Arrays.asList("id_podcast")));
        final TableInfo _infoPodcast = new TableInfo("Podcast", _columnsPodcast, _foreignKeysPodcast, _indicesPodcast);
        final TableInfo _existingPodcast = TableInfo.read(_db, "Podcast");
        if (! _infoPodcast.equals(_existingPodcast)) {
          throw new IllegalStateException("Migration didn't properly handle Podcast(com.garlano.mytuner_podcasts_android.data.local.room.models.persistence.home_tab.Podcasts.Podcast).\n"
                  + " Expected:\n" + _infoPodcast + "\n"
                  + " Found:\n" + _existingPodcast);
        }
        final HashMap<String, TableInfo.Column> _columnsPodcastFavorite = new HashMap<String, TableInfo.Column>(3);
        _columnsPodcastFavorite.put("id_podcast_podcast_favorite", new TableInfo.Column("id_podcast_podcast_favorite", "INTEGER", true, 1));
        _columnsPodcastFavorite.put("timestamp_podcast_favorite", new TableInfo.Column("timestamp_podcast_favorite", "INTEGER", true, 0));
        _columnsPodcastFavorite.put("n_ord_podcast_favorite", new TableInfo.Column("n_ord_podcast_favorite", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPodcastFavorite = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPodcastFavorite = new HashSet<TableInfo.Index>(1);
        _indicesPodcastFavorite.add(new TableInfo.Index("index_PodcastFavorite_id_podcast_podcast_favorite", true, Arrays.asList("id_podcast_podcast_favorite")));
        final TableInfo _infoPodcastFavorite = new TableInfo("PodcastFavorite", _columnsPodcastFavorite, _foreignKeysPodcastFavorite, _indicesPodcastFavorite);
        final TableInfo _existingPodcastFavorite = TableInfo.read(_db, "PodcastFavorite");
        if (! _infoPodcastFavorite.equals(_existingPodcastFavorite)) {
          throw new IllegalStateException("Migration didn't properly handle PodcastFavorite(com.garlano.mytuner_podcasts_android.data.local.room.models.persistence.podcast.PodcastFavorite).\n"
                  + " Expected:\n" + _infoPodcastFavorite + "\n"
                  + " Found:\n" + _existingPodcastFavorite);
        }
        // The AUTOINCREMENT keyword is not part of a Column, so only id's type, nullability and
        // key position 1 are compared for it.
        final HashMap<String, TableInfo.Column> _columnsPodcastFavoriteOfflineAction = new HashMap<String, TableInfo.Column>(5);
        _columnsPodcastFavoriteOfflineAction.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsPodcastFavoriteOfflineAction.put("action_favorite_off_offline_action", new TableInfo.Column("action_favorite_off_offline_action", "TEXT", true, 0));
        _columnsPodcastFavoriteOfflineAction.put("id_podcast_favorite_off_offline_action", new TableInfo.Column("id_podcast_favorite_off_offline_action", "INTEGER", true, 0));
        _columnsPodcastFavoriteOfflineAction.put("timestamp_favorite_off_offline_action", new TableInfo.Column("timestamp_favorite_off_offline_action", "INTEGER", true, 0));
        _columnsPodcastFavoriteOfflineAction.put("n_ord_favorite_off_offline_action", new TableInfo.Column("n_ord_favorite_off_offline_action", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPodcastFavoriteOfflineAction = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPodcastFavoriteOfflineAction = new HashSet<TableInfo.Index>(1);
        _indicesPodcastFavoriteOfflineAction.add(new TableInfo.Index("index_PodcastFavoriteOfflineAction_id", true, Arrays.asList("id")));
        final TableInfo _infoPodcastFavoriteOfflineAction = new TableInfo("PodcastFavoriteOfflineAction", _columnsPodcastFavoriteOfflineAction, _foreignKeysPodcastFavoriteOfflineAction, _indicesPodcastFavoriteOfflineAction);
        final TableInfo _existingPodcastFavoriteOfflineAction = TableInfo.read(_db, "PodcastFavoriteOfflineAction");
        if (! _infoPodcastFavoriteOfflineAction.equals(_existingPodcastFavoriteOfflineAction)) {
          throw new IllegalStateException("Migration didn't properly handle PodcastFavoriteOfflineAction(com.garlano.mytuner_podcasts_android.data.local.room.models.persistence.podcast.PodcastFavoriteOfflineAction).\n"
                  + " Expected:\n" + _infoPodcastFavoriteOfflineAction + "\n"
                  + " Found:\n" + _existingPodcastFavoriteOfflineAction);
        }
        final HashMap<String, TableInfo.Column> _columnsPodcastEpisode = new HashMap<String, TableInfo.Column>(8);
        // Only the episode id is in the primary key. The podcast id is a plain column bound by the
        // foreign key and the unique index.
        _columnsPodcastEpisode.put("id_episode_podcast_episode", new TableInfo.Column("id_episode_podcast_episode", "INTEGER", true, 1));
        _columnsPodcastEpisode.put("id_podcast_podcast_episode", new TableInfo.Column("id_podcast_podcast_episode", "INTEGER", true, 0));
        _columnsPodcastEpisode.put("title_podcast_episode", new TableInfo.Column("title_podcast_episode", "TEXT", true, 0));
        _columnsPodcastEpisode.put("media_url_podcast_episode", new TableInfo.Column("media_url_podcast_episode", "TEXT", true, 0));
        _columnsPodcastEpisode.put("duration_podcast_episode", new TableInfo.Column("duration_podcast_episode", "INTEGER", true, 0));
        _columnsPodcastEpisode.put("publish_date_podcast_episode", new TableInfo.Column("publish_date_podcast_episode", "TEXT", true, 0));
        _columnsPodcastEpisode.put("parsed_date_timestamp_podcast_episode", new TableInfo.Column("parsed_date_timestamp_podcast_episode", "INTEGER", true, 0));
        _columnsPodcastEpisode.put("is_explicit_timestamp_podcast_episode", new TableInfo.Column("is_explicit_timestamp_podcast_episode", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPodcastEpisode = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysPodcastEpisode.add(new TableInfo.ForeignKey("Podcast", "NO ACTION", "NO ACTION", Arrays.asList("id_podcast_podcast_episode"), Arrays.asList("id_podcast")));
        final HashSet<TableInfo.Index> _indicesPodcastEpisode = new HashSet<TableInfo.Index>(1);
        // The column order must match the index in createAllTables: episode id first, then podcast
        // id.
        _indicesPodcastEpisode.add(new TableInfo.Index("index_PodcastEpisode_id_episode_podcast_episode_id_podcast_podcast_episode", true, Arrays.asList("id_episode_podcast_episode", "id_podcast_podcast_episode")));
        final TableInfo _infoPodcastEpisode = new TableInfo("PodcastEpisode", _columnsPodcastEpisode, _foreignKeysPodcastEpisode, _indicesPodcastEpisode);
        final TableInfo _existingPodcastEpisode = TableInfo.read(_db, "PodcastEpisode");
        if (! _infoPodcastEpisode.equals(_existingPodcastEpisode)) {
          throw new IllegalStateException("Migration didn't properly handle PodcastEpisode(com.garlano.mytuner_podcasts_android.data.local.room.models.persistence.home_tab.Episodes.PodcastEpisode).\n"
                  + " Expected:\n" + _infoPodcastEpisode + "\n"
                  + " Found:\n" + _existingPodcastEpisode);
        }
        final HashMap<String, TableInfo.Column> _columnsDownloadPodcastEpisode = new HashMap<String, TableInfo.Column>(4);
        // Key position 1 belongs to the auto-incremented id; the episode id column is tied to the
        // schema only through the unique index below.
        _columnsDownloadPodcastEpisode.put("id_download_podcast_episode", new TableInfo.Column("id_download_podcast_episode", "INTEGER", true, 1));
        _columnsDownloadPodcastEpisode.put("finish_podcast_episode_download", new TableInfo.Column("finish_podcast_episode_download", "INTEGER", true, 0));
        _columnsDownloadPodcastEpisode.put("episode_id_download_podcast_episode", new TableInfo.Column("episode_id_download_podcast_episode", "INTEGER", true, 0));
        _columnsDownloadPodcastEpisode.put("timestamp_added_podcast_episode_download", new TableInfo.Column("timestamp_added_podcast_episode_download", "INTEGER", true, 0));
        // No foreign key is expected, as in the CREATE TABLE, so adding one to this table in a
        // migration fails validation.
        final HashSet<TableInfo.ForeignKey> _foreignKeysDownloadPodcastEpisode = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDownloadPodcastEpisode = new HashSet<TableInfo.Index>(1);
        _indicesDownloadPodcastEpisode.add(new TableInfo.Index("index_DownloadPodcastEpisode_episode_id_download_podcast_episode", true, Arrays.asList("episode_id_download_podcast_episode")));
        final TableInfo _infoDownloadPodcastEpisode = new TableInfo("DownloadPodcastEpisode", _columnsDownloadPodcastEpisode, _foreignKeysDownloadPodcastEpisode, _indicesDownloadPodcastEpisode);
        final TableInfo _existingDownloadPodcastEpisode = TableInfo.read(_db, "DownloadPodcastEpisode");
        if (! _infoDownloadPodcastEpisode.equals(_existingDownloadPodcastEpisode)) {
          throw new IllegalStateException("Migration didn't properly handle DownloadPodcastEpisode(com.garlano.mytuner_podcasts_android.data.local.room.models.persistence.episode.DownloadPodcastEpisode).\n"
                  + " Expected:\n" + _infoDownloadPodcastEpisode + "\n"
                  + " Found:\n" + _existingDownloadPodcastEpisode);
        }
        final HashMap<String, TableInfo.Column> _columnsInProgressPodcastEpisode = new HashMap<String, TableInfo.Column>(2);
        _columnsInProgressPodcastEpisode.put("episode_id", new TableInfo.Column("episode_id", "INTEGER", true, 1));
        // REAL is the expected affinity for the stored percentage; a column declared INTEGER would
        // fail the comparison.
        _columnsInProgressPodcastEpisode.put("watch_percentage", new TableInfo.Column("watch_percentage", "REAL", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysInProgressPodcastEpisode = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesInProgressPodcastEpisode = new HashSet<TableInfo.Index>(1);
        _indicesInProgressPodcastEpisode.add(new TableInfo.Index("index_InProgressPodcastEpisode_episode_id", true, Arrays.asList("episode_id")));
        final TableInfo _infoInProgressPodcastEpisode = new TableInfo("InProgressPodcastEpisode", _columnsInProgressPodcastEpisode, _foreignKeysInProgressPodcastEpisode, _indicesInProgressPodcastEpisode);
        final TableInfo _existingInProgressPodcastEpisode = TableInfo.read(_db, "InProgressPodcastEpisode");
        if (! _infoInProgressPodcastEpisode.equals(_existingInProgressPodcastEpisode)) {
          throw new IllegalStateException("Migration didn't properly handle InProgressPodcastEpisode(com.garlano.mytuner_podcasts_android.data.local.room.models.persistence.episode.InProgressPodcastEpisode).\n"
                  + " Expected:\n" + _infoInProgressPodcastEpisode + "\n"
                  + " Found:\n" + _existingInProgressPodcastEpisode);
        }
      }
    }, "81def6fb084d255b977e220b30414496", "ee024c319c9fa0836399cb931b5d7734");
    // The helper configuration carries the context, the file name chosen when the database was
    // built, and the RoomOpenHelper as callback, so the platform's create, upgrade and open events
    // reach the delegate above.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfigBuilder.name(configuration.name);
    _sqliteConfigBuilder.callback(_openHelper);
    // The factory from the database configuration builds the actual helper. The delegate is
    // reached only through the callback set above.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfigBuilder.build());
    return _helper;
  }

  // The tracker belongs to this database instance, and onOpen sets it up on each new connection
  // through internalInitInvalidationTracker.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Every table created in the create method must be listed here. A table missing from this list
    // is still created but is not handed to the tracker.
    return new InvalidationTracker(this, "HomeTab","HomeTabPodcastJoin","HomeTabPodcastEpisodeJoin","Podcast","PodcastFavorite","PodcastFavoriteOfflineAction","PodcastEpisode","DownloadPodcastEpisode","InProgressPodcastEpisode");
  }

  // Empties all nine data tables in one transaction and keeps the schema and room_master_table.
  // assertNotMainThread rejects a call made on the main thread before any work starts.
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    // If the file was not open yet, getting the writable database may first run the create or
    // migration steps above.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Foreign keys are off while the tables are emptied, so the order of the deletes is free.
      _db.execSQL("PRAGMA foreign_keys = FALSE");
      super.beginTransaction();
      // The list repeats the tracker's table names, and a table left off here keeps its rows.
      for (String _table : new String[] {"HomeTab","HomeTabPodcastJoin","HomeTabPodcastEpisodeJoin","Podcast","PodcastFavorite","PodcastFavoriteOfflineAction","PodcastEpisode","DownloadPodcastEpisode","InProgressPodcastEpisode"}) {
        _db.execSQL("DELETE FROM `" + _table + "`");
      }
      // Without this mark, endTransaction rolls back every delete, so if a delete throws, all
      // tables keep their rows.
      super.setTransactionSuccessful();
    } finally {
      // The finally block ends the transaction and restores foreign key checks even when a delete
      // throws, so the connection is not left with checks off.
      super.endTransaction();
      _db.execSQL("PRAGMA foreign_keys = TRUE");
    }
  }

  // Double-checked lazy creation: after the first call the unlocked read returns the cached DAO,
  // and the second check inside synchronized(this) stops two racing threads from both building
  // one. The lock is the database object itself and is shared by all nine getters. Each DAO gets
  // this same database, so all of them run on its connection and transactions.
  @Override
  public HomeTabDao getHomeTabDao() {
    if (_homeTabDao != null) {
      return _homeTabDao;
    } else {
      synchronized(this) {
        // Checked again under the lock, because another thread may have assigned the field while
        // this one waited.
        if(_homeTabDao == null) {
          _homeTabDao = new HomeTabDaoImpl(this);
        }
        return _homeTabDao;
      }
    }
  }

  // Same lazy pattern as getHomeTabDao, building a HomeTabPodcastDaoImpl on first use.
  @Override
  public HomeTabPodcastDao getHomeTabPodcastDao() {
    if (_homeTabPodcastDao != null) {
      return _homeTabPodcastDao;
    } else {
      synchronized(this) {
        if(_homeTabPodcastDao == null) {
          _homeTabPodcastDao = new HomeTabPodcastDaoImpl(this);
        }
        return _homeTabPodcastDao;
      }
    }
  }

  // Same pattern; the HomeTabPodcastEpisodeDao interface is backed by
  // HomeTabPodcastEpisodeJoinDaoImpl.
  @Override
  public HomeTabPodcastEpisodeDao getHomeTabPodcastEpisodeDao() {
    if (_homeTabPodcastEpisodeDao != null) {
      return _homeTabPodcastEpisodeDao;
    } else {
      synchronized(this) {
        if(_homeTabPodcastEpisodeDao == null) {
          _homeTabPodcastEpisodeDao = new HomeTabPodcastEpisodeJoinDaoImpl(this);
        }
        return _homeTabPodcastEpisodeDao;
      }
    }
  }

  // Same pattern for PodcastDao; later calls return the same PodcastDaoImpl.
  @Override
  public PodcastDao getPodcastDao() {
    if (_podcastDao != null) {
      return _podcastDao;
    } else {
      synchronized(this) {
        if(_podcastDao == null) {
          _podcastDao = new PodcastDaoImpl(this);
        }
        return _podcastDao;
      }
    }
  }

  // Same pattern; the cached object is a PodcastFavoriteDaoImpl.
  @Override
  public PodcastFavoriteDao getFavoritePodcastDao() {
    if (_favoritePodcastDao != null) {
      return _favoritePodcastDao;
    } else {
      synchronized(this) {
        if(_favoritePodcastDao == null) {
          _favoritePodcastDao = new PodcastFavoriteDaoImpl(this);
        }
        return _favoritePodcastDao;
      }
    }
  }

  // Same pattern; the first call builds a PodcastFavoriteOfflineActionDaoImpl and later calls
  // return it.
  @Override
  public PodcastFavoriteOfflineActionDao getFavoritePodcastOfflineActionDao() {
    if (_favoritePodcastOfflineActionDao != null) {
      return _favoritePodcastOfflineActionDao;
    } else {
      synchronized(this) {
        if(_favoritePodcastOfflineActionDao == null) {
          _favoritePodcastOfflineActionDao = new PodcastFavoriteOfflineActionDaoImpl(this);
        }
        return _favoritePodcastOfflineActionDao;
      }
    }
  }

  // Same pattern for the episode DAO, backed by PodcastEpisodeDaoImpl.
  @Override
  public PodcastEpisodeDao getPodcastEpisodeDao() {
    if (_podcastEpisodeDao != null) {
      return _podcastEpisodeDao;
    } else {
      synchronized(this) {
        if(_podcastEpisodeDao == null) {
          _podcastEpisodeDao = new PodcastEpisodeDaoImpl(this);
        }
        return _podcastEpisodeDao;
      }
    }
  }

  // Same pattern; a DownloadPodcastEpisodeDaoImpl is built once per database instance.
  @Override
  public DownloadPodcastEpisodeDao getDownloadPodcastEpisodeDao() {
    if (_downloadPodcastEpisodeDao != null) {
      return _downloadPodcastEpisodeDao;
    } else {
      synchronized(this) {
        if(_downloadPodcastEpisodeDao == null) {
          _downloadPodcastEpisodeDao = new DownloadPodcastEpisodeDaoImpl(this);
        }
        return _downloadPodcastEpisodeDao;
      }
    }
  }

  // Same pattern; the InProgressPodcastEpisodeDao interface is backed by InProgressEpisodeDaoImpl.
  @Override
  public InProgressPodcastEpisodeDao getInProgressPodcastEpisodeDao() {
    if (_inProgressPodcastEpisodeDao != null) {
      return _inProgressPodcastEpisodeDao;
    } else {
      synchronized(this) {
        if(_inProgressPodcastEpisodeDao == null) {
          _inProgressPodcastEpisodeDao = new InProgressEpisodeDaoImpl(this);
        }
        return _inProgressPodcastEpisodeDao;
      }
    }
  }
}
