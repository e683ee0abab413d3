/*
 * Both methods swap reversed bounds first and draw from one shared Random, so randomInt(5, 1)
 * behaves like randomInt(1, 5).
 */
package lib.base.core.tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * 随机数工具，区间两端都包含。
 */
public class RandomUtil {

    public static Random random = new Random();

    /**
     * min 到 max 之间（含两端）的一个随机整数
     */
    public static int randomInt(int min, int max) {
        if (max < min) {
            int t = min;
            min = max;
            max = t;
        }
        // nextInt(max - min + 1) yields 0 to max - min; for example min 3 and max 5 draw 0 to 2,
        // which gives 3 to 5.
        return min + random.nextInt(max - min + 1);
    }

    /**
     * min 到 max 之间（含两端）互不相同的 count 个随机整数，顺序随机；count 超过区间大小时取整个区间。
     */
    public static List<Integer> randomList(int min, int max, int count) {
        if (max < min) {
            int t = min;
            min = max;
            max = t;
        }
        List<Integer> all = new ArrayList<>();
        for (int i = min; i <= max; i++) {
            all.add(i);
        }
        Collections.shuffle(all, random);
        // Math.max(0, ...) turns a negative count into an empty list, and the copy separates the
        // result from the shuffled list.
        return new ArrayList<>(all.subList(0, Math.max(0, Math.min(count, all.size()))));
    }
}
