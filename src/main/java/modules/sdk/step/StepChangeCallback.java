package modules.sdk.step;

/**
 * 步数变化回调。可能在非主线程调用，更新界面时自行切回主线程。
 */
public interface StepChangeCallback {
    void onStepChange(int stepCount);
}
