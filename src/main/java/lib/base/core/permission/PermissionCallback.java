/*
 * PermissionHelper calls one of these methods with the outcome of a permission request or of a
 * return from the settings screen.
 */
package lib.base.core.permission;

/**
 * 运行时权限的结果。
 */
public interface PermissionCallback {
    void onGranted();

    /**
     * @param always        用户在设置页返回后仍未授权，再问也没有用
     * @param shouldDeclare 系统弹窗还能再弹（用户只是这次拒绝了），应先向用户说明再请求；
     *                      两者都为 false 表示系统不会再弹窗，只能去设置页打开
     */
    void onDenied(boolean always, boolean shouldDeclare);
}
