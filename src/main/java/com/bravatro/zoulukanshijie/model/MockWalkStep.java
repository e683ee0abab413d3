/*
 * Keeps a step count in Pref for when no step sensor is present, and stamps it with the day it was
 * written so that a read on any other day gives 0. There is one shared instance, and both keys are
 * written in a single edit.
 */
package com.bravatro.zoulukanshijie.model;

import com.android.base.helper.Pref;

import java.util.Calendar;

/**
 * 没有计步传感器时的步数，按天存在 Pref 里；换了一天从 0 开始。
 */
public class MockWalkStep {
    private static final String KEY_DAY = "mock_walk_step_day";
    private static final String KEY_COUNT = "mock_walk_step_count";
    private static final MockWalkStep INSTANCE = new MockWalkStep();

    public static MockWalkStep getInstance() {
        return INSTANCE;
    }

    private MockWalkStep() {
    }

    public int getStepCount() {
        // A stored day of 0, meaning nothing was ever written, never equals today, so the first
        // read gives 0.
        if (Pref.getInt(KEY_DAY, 0) != today()) {
            return 0;
        }
        return Pref.getInt(KEY_COUNT, 0);
    }

    public void setStepCount(int stepCount) {
        Pref.edit().putInt(KEY_DAY, today()).putInt(KEY_COUNT, stepCount).apply();
    }

    // yyyyMMdd，如 20240131
    private static int today() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }
}
