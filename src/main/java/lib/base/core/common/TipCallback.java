/*
 * Functional interface, so a lambda with no arguments and no result can be passed for it.
 */
package lib.base.core.common;

/**
 * 无参回调：某件事发生了（按钮点击、弹窗关闭、奖励发放、加载更多…）
 */
@FunctionalInterface
public interface TipCallback {

    void onTip();
}
