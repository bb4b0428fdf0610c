/*
 * Short-lived intent service that turns a tapped chat notification into an event. It reads the
 * openInfo bundle from the intent extras, builds a ChatPushClickedEvent from the chat id and
 * entity type, and posts it on the static eventBus, then stops itself.
 */
package de.weldetia.stashcat.other;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.google.common.eventbus.AsyncEventBus;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import de.weldetia.stashcat_api.model.enums.EntityType;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NotiService extends IntentService {
    private static final String logTag = "NotiService";
    public static AsyncEventBus eventBus;

    static {
        ThreadFactoryBuilder threadFactoryBuilder = new ThreadFactoryBuilder();
        threadFactoryBuilder.setNameFormat(logTag + "-event-thread-%d");
        ExecutorService executorService = Executors.newCachedThreadPool(threadFactoryBuilder.build());

        // Subscribers receive events on pool threads named NotiService-event-thread-N, not on the
        // thread that posted them.
        eventBus = new AsyncEventBus(executorService);
    }

    public NotiService() {
        super(logTag);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        Bundle bundle_info = null;
        if (extras != null) {
            bundle_info = extras.getBundle("openInfo");
        }

        if (bundle_info != null && !bundle_info.isEmpty()) {
            // getLong gives 0 when chat_id is absent from the bundle.
            long chat_id = bundle_info.getLong("chat_id");

            // The type string is lower-cased before the lookup, so any capitalisation of a key
            // matches the same EntityType.
            EntityType type = EntityType.findByKey(bundle_info.getString("type").toLowerCase());

            eventBus.post(new ChatPushClickedEvent(type, chat_id));
        }

        stopSelf();
    }

    public class ChatPushClickedEvent {
        EntityType type;
        long chatId;

        ChatPushClickedEvent(EntityType type, long chatId) {
            this.type = type;
            this.chatId = chatId;
        }

        public long getChatId() {
            return chatId;
        }

        public EntityType getType() {
            return type;
        }
    }
}
