/*
 * Marker interface with an empty nested Builder class and no methods.
 */
package common.base.core.contract;

/**
 * 页面载荷标记；BaseFragment 实现它。
 */
public interface EventPayload {

    class Builder {
    }
}
