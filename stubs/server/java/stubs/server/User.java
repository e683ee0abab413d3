/*
 * Holds one user's balances, master link, daily counters and per-day task, card and bubble state
 * as mutable fields. roll resets every daily field when the date changes and does nothing on the
 * same day. common and business create a state-0 Task the first time an id is looked up. The three
 * bubbles get ids 1 to 3 and are ready from creation.
 */
package stubs.server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/** One user's state in the backend replacement used by tests and the start command. */
public final class User {
    public final String userId;
    public final String accessKey;
    public final long createTime;
    public String deviceId;
    public String wxId;
    public String nickName;
    public int gold;
    public int totalGold;
    public long cash;
    public int rate;
    public int decCount;
    public int water;
    public int bagCount;
    public boolean redBagTaken;
    public User master;
    public long boundTime;
    public long tribute;
    public long lastSeen;
    public double lat;
    public double lon;
    /** The gps ("lat,lon") and oaid headers of the user's latest request. */
    public String gps = "";
    public String oaid = "";
    public String installedApps = "";
    public int newsCursor;
    public int luckyDraws;

    public LocalDate day;
    public int todayGold;
    public int steps;
    public int savedUpTo;
    public int rateUnits;
    public int lastDoubleable;
    public int videoCount;
    public boolean ticketExchanged;
    public final Map<Integer, Task> commonTasks = new HashMap<>();
    public final Map<Integer, Task> businessTasks = new HashMap<>();
    public final Map<Integer, Card> luckyCards = new HashMap<>();
    public final Set<String> luckyClaimed = new HashSet<>();

    public final Bubble[] bubbles = new Bubble[3];
    public final Set<LocalDate> cardDays = new TreeSet<>();
    public final List<Record> rateRecords = new ArrayList<>();
    public final List<Record> decRecords = new ArrayList<>();
    public final TreeMap<LocalDate, long[]> contributions = new TreeMap<>();

    User(String userId, String accessKey, String deviceId, long now) {
        this.userId = userId;
        this.accessKey = accessKey;
        this.deviceId = deviceId;
        this.createTime = now;
        this.nickName = "游客" + userId;
        for (int i = 0; i < bubbles.length; i++) {
            bubbles[i] = new Bubble(i + 1, now);
        }
    }

    void roll(LocalDate today) {
        if (today.equals(day)) {
            return;
        }
        day = today;
        todayGold = 0;
        steps = 0;
        savedUpTo = 0;
        rateUnits = 0;
        lastDoubleable = 0;
        videoCount = 0;
        ticketExchanged = false;
        commonTasks.clear();
        businessTasks.clear();
        luckyCards.clear();
        luckyClaimed.clear();
    }

    public Task common(int taskId) {
        return commonTasks.computeIfAbsent(taskId, k -> new Task());
    }

    public Task business(int taskId) {
        return businessTasks.computeIfAbsent(taskId, k -> new Task());
    }

    public static final class Task {
        public int state;
        public int count;
        public long readyAt;
    }

    public static final class Bubble {
        public final int id;
        public long readyAt;

        Bubble(int id, long readyAt) {
            this.id = id;
            this.readyAt = readyAt;
        }
    }

    public static final class Card {
        public final boolean lucky;
        public final int amount;

        public Card(boolean lucky, int amount) {
            this.lucky = lucky;
            this.amount = amount;
        }
    }

    public static final class Record {
        public final String description;
        public final long createTime;
        public final int amount;

        Record(String description, long createTime, int amount) {
            this.description = description;
            this.createTime = createTime;
            this.amount = amount;
        }
    }
}
