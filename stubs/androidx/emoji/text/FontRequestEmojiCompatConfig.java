// Stand-in for androidx.emoji.text.FontRequestEmojiCompatConfig: an EmojiCompat config built from a font request.
package androidx.emoji.text;

import android.content.Context;

import androidx.core.provider.FontRequest;

public class FontRequestEmojiCompatConfig extends EmojiCompat.Config {
    final FontRequest mFontRequest;

    /**
     * The context is ignored and no font is fetched in this stub.
     */
    public FontRequestEmojiCompatConfig(Context context, FontRequest fontRequest) {
        mFontRequest = fontRequest;
    }
}
