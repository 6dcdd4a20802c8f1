package com.cyrano.speechrecognition;

/**
 * 当前会话的 VAD 状态监听者登记处: setVadState 经此通知正在运行的会话
 *
 */
final class EventListener {
    private IVadChangeListener vadChangeListener;

    interface IVadChangeListener {
        void change(boolean enabled);
    }

    final synchronized void registerVadChangeListener(IVadChangeListener listener) {
        vadChangeListener = listener;
    }

    final synchronized void unregisterVadChangeListener() {
        vadChangeListener = null;
    }

    final synchronized void notifyVadChange(boolean enabled) {
        if (vadChangeListener != null) {
            vadChangeListener.change(enabled);
        }
    }

    static final class InstanceHolder {
        static EventListener instance = new EventListener();
    }
}
