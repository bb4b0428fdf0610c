/*
 * Lets the user mute a chat for one of five fixed periods, or unmutes it right away if it is
 * already muted. showChooser fills the list titles in the arguments, copies the chat's ID, type
 * and mute state into the fragment, and shows it only when the chat is unmuted. muteFor sends the
 * push API request and, in its success handler, writes the new muted-until time into a copy of the
 * chat held by ChatManager. It then stores that copy and notifies the callback. A static flag lets
 * only one chooser be open at a time.
 */
package de.weldetia.stashcat.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.files.ApiProvider;
import de.weldetia.stashcat.chat.ChatManager;
import de.weldetia.stashcat_api.endpoints.ApiClient;
import de.weldetia.stashcat_api.params.push.MediaRequest;
import de.weldetia.stashcat_api.model.base.BaseChat;
import de.weldetia.stashcat_api.model.enums.EntityType;

import java.util.Date;
import java.util.TreeMap;

public class MuteChooserDialog extends ListDialog {
  /**
   * Set only after show and cleared in onStop, so while a chooser is open further showChooser
   * calls return null.
   */
  private static boolean dialogShown = false;
  private MuteCallback callback = null;
  private long chatId;
  private EntityType chatType;
  private boolean muted = false;

  /**
   * For a muted chat the returned instance is never shown and only sends the unmute request.
   */
  public static MuteChooserDialog showChooser(BaseChat chat, MuteCallback callback, Context context) {
    if (dialogShown) {
      return null;
    }
    boolean muted = chat.isMuted();
    MuteChooserDialog chooserDialog = new MuteChooserDialog();
    Bundle args = new Bundle();
    TreeMap<Integer, String> dialogElements = new TreeMap<>();
    // The keys 0 to 4 set the row order and must match the positions in the switch in setupViews.
    dialogElements.put(Integer.valueOf(0), context.getString(R.string.mute_1h));
    dialogElements.put(Integer.valueOf(1), context.getString(R.string.mute_8h));
    dialogElements.put(Integer.valueOf(2), context.getString(R.string.mute_1d));
    dialogElements.put(Integer.valueOf(3), context.getString(R.string.mute_1w));
    dialogElements.put(Integer.valueOf(4), context.getString(R.string.mute_1y));
    args.putSerializable(ListDialog.KEY_TITLES, dialogElements);
    chooserDialog.setArguments(args);
    chooserDialog.configure(callback, muted, chat.getId(), chat.getModelType());
    if (muted) {
      // No dialog is shown here, so dialogShown stays false.
      chooserDialog.muteFor(0);
    } else {
      chooserDialog.show(((FragmentActivity) context).getSupportFragmentManager(), "Chooser");
      dialogShown = true;
    }
    return chooserDialog;
  }

  public void configure(MuteCallback callback2, boolean muted2, long chatId2, EntityType chatType2) {
    this.callback = callback2;
    this.muted = muted2;
    this.chatId = chatId2;
    this.chatType = chatType2;
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_chooser, container, false);
    getDialog().requestWindowFeature(1);
    getDialog().setCanceledOnTouchOutside(true);
    setupViews(view, (ViewGroup) view.findViewById(R.id.contentView));
    return view;
  }

  @Override
  protected void setupViews(View rootView, ViewGroup listContainer) {
    // A muted state at view setup unmutes immediately and builds no list.
    if (this.muted) {
      muteFor(0);
      return;
    }
    super.setupViews(rootView, listContainer);
    setItemClickListener((view, position) -> {
      // Positions map to seconds: 0 is 3600 (1 hour), 1 is 28800 (8 hours), 2 is 86400 (1 day), 3
      // is 604800 (7 days) and 4 is 31536000 (365 days); any other position does nothing.
      switch (position) {
      case 0:
        MuteChooserDialog.this.muteFor(3600);
        break;
      case 1:
        MuteChooserDialog.this.muteFor(28800);
        break;
      case 2:
        MuteChooserDialog.this.muteFor(86400);
        break;
      case 3:
        MuteChooserDialog.this.muteFor(86400 * 7);
        break;
      case 4:
        MuteChooserDialog.this.muteFor(86400 * 365);
        break;
      }
    });
  }

  /** Mutes the chat for the given number of seconds; 0 unmutes it. */
  public void muteFor(int seconds) {
    ApiClient api = ApiProvider.getApi();
    if (seconds != 0) {
      // The success value is read as epoch seconds and turned into milliseconds, so 3600 becomes a
      // Date at 3 600 000 ms.
      api.getPushApi().disableNotifications(new MediaRequest(this.chatType, this.chatId, seconds), elem -> {
        BaseChat chat = ChatManager.INSTANCE.getChatCopy(MuteChooserDialog.this.chatId, MuteChooserDialog.this.chatType);
        if (chat != null) {
          chat.setMutedUntil(new Date(elem * 1000L));
          ChatManager.INSTANCE.updateChat(chat);
        }
        // The callback runs even when ChatManager has no copy of the chat, and it then receives
        // null.
        if (MuteChooserDialog.this.callback != null) {
          MuteChooserDialog.this.callback.onMuteChanged(chat);
        }
      }, null);
    } else {
      api.getPushApi().enableNotifications(new MediaRequest(this.chatType, this.chatId), elem -> {
        BaseChat chat = ChatManager.INSTANCE.getChatCopy(MuteChooserDialog.this.chatId, MuteChooserDialog.this.chatType);
        if (chat != null) {
          // The epoch time 0 marks the chat as no longer muted.
          chat.setMutedUntil(new Date(0));
          ChatManager.INSTANCE.updateChat(chat);
        }
        if (MuteChooserDialog.this.callback != null) {
          MuteChooserDialog.this.callback.onMuteChanged(chat);
        }
      }, null);
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    dialogShown = false;
  }

  public interface MuteCallback {
    void onMuteChanged(BaseChat baseChat);
  }
}
