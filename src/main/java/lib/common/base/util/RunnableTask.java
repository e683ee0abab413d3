package lib.common.base.util;

/**
 * 交给 MainThreadRunner 执行的任务
 */
public abstract class RunnableTask implements Runnable {
    @Override
    public abstract void run();
}
