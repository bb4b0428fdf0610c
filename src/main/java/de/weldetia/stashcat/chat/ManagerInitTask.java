/*
 * Runs once on a pool thread, started from DataHolder's constructor. It assigns each manager
 * singleton to DataHolder's fields and subscribes DataHolder to the notification, chat and company
 * event buses. Touching each INSTANCE constructs that manager if it does not exist yet, so the
 * managers start their work here.
 */
package de.weldetia.stashcat.chat;

import de.weldetia.stashcat.customs.UnreadBadgeEventPublisher;

class ManagerInitTask
        implements Runnable {
    final DataHolder dataHolder;

    ManagerInitTask(DataHolder dataHolder) {
        this.dataHolder = dataHolder;
    }

    @Override
    public void run() {
        dataHolder.userDataManager = UserDataManager.INSTANCE;
        dataHolder.notificationDataManager = NotificationDataManager.INSTANCE;
        NotificationDataManager.getEventBus().register(dataHolder);

        dataHolder.messageDataManager = MessageManager.INSTANCE;
        dataHolder.chatDataManager = ChatManager.INSTANCE;
        ChatManager.getEventBus().register(dataHolder);

        // accessing INSTANCE initialises the publisher
        UnreadBadgeEventPublisher unreadBadgeEventPublisher = UnreadBadgeEventPublisher.INSTANCE;

        dataHolder.fileDataManager = FileDataManager.INSTANCE;

        dataHolder.companyDataManager = CompanyDataManager.INSTANCE;
        CompanyDataManager.getEventBus().register(dataHolder);
    }
}
