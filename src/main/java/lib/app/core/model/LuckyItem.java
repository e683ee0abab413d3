/*
 * Value holder for one cell; the two factories fill only the fields their kind uses, so icon stays
 * null for coin cells and amount is 0 for icon cells.
 */
package lib.app.core.model;

/**
 * 刮刮卡的一个格子。type：0 灰色图标、1 中奖图标、2 金币、3 红包；icon 是 assets 里的图片路径；amount 是金币或红包数额。
 */
public class LuckyItem {
    public int type;
    public String icon;
    public int amount;

    public LuckyItem(int type, String icon, int amount) {
        this.type = type;
        this.icon = icon;
        this.amount = amount;
    }

    /**
     * 金币格
     */
    public static LuckyItem fromAmount(int amount) {
        return new LuckyItem(2, null, amount);
    }

    /**
     * 图标格（type 0 灰色或 1 中奖图标）
     */
    public static LuckyItem fromIcon(int type, String iconPath) {
        return new LuckyItem(type, iconPath, 0);
    }
}
