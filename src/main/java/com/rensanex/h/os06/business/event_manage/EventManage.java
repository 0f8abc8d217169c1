/*
 * Wraps the default greenrobot EventBus behind a lazily created singleton, so callers can register
 * subscribers and post EventBean events without touching the bus. Every method delegates to
 * EventBus.getDefault(), so all users share one bus.
 */
package com.rensanex.h.os06.business.event_manage;

import org.greenrobot.eventbus.EventBus;

//调用订阅及发送等api
public class EventManage {

    private static final String TAG = EventManage.class.getSimpleName();

    private static EventManage eventManage = null;

    public static EventManage getInstance() {

        // Locks on every call, not just the first, so creation happens once even when threads
        // race.
        synchronized (EventManage.class) {

            if (eventManage == null) {

                eventManage = new EventManage();
            }
        }

        return eventManage;
    }

    //事件订阅者注册
    public void register(Object subscriber) {

        // EventBus throws if the subscriber has no @Subscribe methods or is already registered.
        org.greenrobot.eventbus.EventBus.getDefault().register(subscriber);

    }

    //事件订阅者取消注册
    public void unregister(Object subscriber) {

        org.greenrobot.eventbus.EventBus.getDefault().unregister(subscriber);

    }

    //发送事件
    public void sendEvent(EventBean e) {

        org.greenrobot.eventbus.EventBus.getDefault().post(e);

    }

    public void cancelEvent(EventBean e) {

        // EventBus only allows cancelling from inside a subscriber running on the posting thread
        // while this event is being delivered; anywhere else it throws.
        org.greenrobot.eventbus.EventBus.getDefault().cancelEventDelivery(e);

    }

    //发送粘性事件，之后注册的订阅者仍能收到最后一次发送的此类型事件
    public void sendStickyEvent(EventBean e) {

        // Sticky events are stored per class, so each sticky EventBean replaces the previous one
        // whatever its event name.
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(e);

    }

    //移除指定粘性事件
    public void removeStickyEvent(EventBean cls) {

        org.greenrobot.eventbus.EventBus.getDefault().removeStickyEvent(cls);

    }

    //移除EventBean类型的粘性事件
    public void removeAllStickyEvent() {

        org.greenrobot.eventbus.EventBus.getDefault().removeStickyEvent(EventBean.class);

    }
}
