/*
 * Builds and reads a read-only local store of posts with their images and comments. open()
 * initializes a hand-written RoomDatabase. The open helper's onCreate creates three tables and
 * seeds them from a bundled JSON asset, and onOpen records the connection so Room's isOpen and
 * close work. loadTrends() then queries the three DAO implementations and assembles TrendDetail
 * objects. Seeding assigns post ids from array position, so child rows can reference a post
 * without reading back an inserted id.
 */
package app.trend.db;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.trend.dao.CommentDao;
import app.trend.dao.CommentDaoImpl;
import app.trend.dao.TrendDaoImpl;
import app.trend.dao.TrendImageDao;
import app.trend.dao.TrendImageDaoImpl;
import app.trend.entity.Comment;
import app.trend.entity.Trend;
import app.trend.entity.TrendImage;
import app.trend.model.CommentItem;
import app.trend.model.TrendDetail;

/**
 * 动态的本地库（trend、trend_image、comment 三张表），读取用 *DaoImpl。手写的 RoomDatabase（不用注解处理器）：
 * 建库时用随应用带的 assets/trends.json 填好数据，之后只读。
 */
public class TrendDatabase extends RoomDatabase {
    public static final String NAME = "trends.db";
    public static final String SEED = "trends.json";

    /** 打开（第一次时建库并填数据）；用完 close() */
    public static TrendDatabase open(Context context) {
        TrendDatabase db = new TrendDatabase();
        // Room's init() obtains the open helper through createOpenHelper and builds the
        // invalidation tracker. The framework helper opens the file lazily, so the tables are
        // created and seeded on the first database access, not here.
        db.init(new DatabaseConfiguration(context.getApplicationContext(), NAME, new FrameworkSQLiteOpenHelperFactory(),
                new MigrationContainer(), null, false, JournalMode.TRUNCATE, Runnable::run, false, null));
        return db;
    }

    /** 每条动态连同它的图片和评论 */
    public List<TrendDetail> loadTrends() {
        // Builds one TrendDetail per post row, in the order the post DAO returns them. The nested
        // loops issue 1 + 2N queries, so 3 posts give 7 queries. A post with no images or comments
        // gets empty lists, never null.
        TrendImageDao imageDao = new TrendImageDaoImpl(this);
        CommentDao commentDao = new CommentDaoImpl(this);
        List<TrendDetail> details = new ArrayList<>();
        for (Trend trend : new TrendDaoImpl(this).getAllTrends()) {
            List<String> imageUrls = new ArrayList<>();
            for (TrendImage image : imageDao.findImagesByTrendId(trend.trendId)) {
                imageUrls.add(image.getUrl());
            }
            List<CommentItem> comments = new ArrayList<>();
            for (Comment comment : commentDao.findCommentsByTrendId(trend.trendId)) {
                comments.add(CommentItem.from(comment));
            }
            details.add(new TrendDetail(trend.getUserName(), trend.getPortrait(), trend.getContent(), imageUrls, comments));
        }
        return details;
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Schema version 1 with an empty onUpgrade means the schema is only ever created, never
        // migrated.
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(new SupportSQLiteOpenHelper.Callback(1) {
                    @Override
                    public void onCreate(SupportSQLiteDatabase db) {
                        // SQLiteOpenHelper runs onCreate inside a transaction on first open. If
                        // seeding throws (missing asset, missing field), the tables are rolled
                        // back and the next open runs creation again.
                        db.execSQL("CREATE TABLE `trend` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `portrait` TEXT, `content` TEXT, `userName` TEXT)");
                        db.execSQL("CREATE TABLE `trend_image` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `url` TEXT, `trend_id` INTEGER NOT NULL)");
                        db.execSQL("CREATE TABLE `comment` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `from` TEXT, `to` TEXT, `content` TEXT, `trend_id` INTEGER NOT NULL)");
                        seed(db, config.context);
                    }

                    @Override
                    public void onOpen(SupportSQLiteDatabase db) {
                        // RoomDatabase.isOpen()/close() look at mDatabase
                        mDatabase = db;
                    }

                    @Override
                    public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                    }
                })
                .build());
    }

    /** trends.json：[{userName, portrait, content, images: [url], comments: [{from, to, content}]}] */
    public static void seed(SupportSQLiteDatabase db, Context context) {
        JsonArray trends;
        try (Reader reader = new InputStreamReader(context.getAssets().open(SEED), StandardCharsets.UTF_8)) {
            trends = JsonParser.parseReader(reader).getAsJsonArray();
        } catch (IOException e) {
            // A missing asset is rethrown unchecked, so the first open fails instead of leaving
            // empty tables behind.
            throw new IllegalStateException("no " + SEED, e);
        }
        for (int i = 0; i < trends.size(); i++) {
            JsonObject trend = trends.get(i).getAsJsonObject();
            int trendId = i + 1;
            db.execSQL("INSERT INTO `trend` (`id`, `userName`, `portrait`, `content`) VALUES (?, ?, ?, ?)", new Object[]{
                    trendId, trend.get("userName").getAsString(), trend.get("portrait").getAsString(), trend.get("content").getAsString()});
            for (JsonElement url : trend.getAsJsonArray("images")) {
                db.execSQL("INSERT INTO `trend_image` (`url`, `trend_id`) VALUES (?, ?)", new Object[]{url.getAsString(), trendId});
            }
            for (JsonElement element : trend.getAsJsonArray("comments")) {
                JsonObject comment = element.getAsJsonObject();
                db.execSQL("INSERT INTO `comment` (`from`, `to`, `content`, `trend_id`) VALUES (?, ?, ?, ?)", new Object[]{
                        comment.get("from").getAsString(), comment.get("to").getAsString(), comment.get("content").getAsString(), trendId});
            }
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Registers the three table names with Room's change tracking.
        return new InvalidationTracker(this, "trend", "trend_image", "comment");
    }

    @Override
    public void clearAllTables() {
        // Deletes child rows before posts. Seeding happens only in onCreate, so cleared tables
        // stay empty until the database file is created again.
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        db.execSQL("DELETE FROM `comment`");
        db.execSQL("DELETE FROM `trend_image`");
        db.execSQL("DELETE FROM `trend`");
    }
}
