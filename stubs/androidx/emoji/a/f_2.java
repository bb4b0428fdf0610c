// Stand-in for androidx.emoji.text.FontRequestEmojiCompatConfig under its obfuscated name "f_2": an EmojiCompat config built from a font request.
package androidx.emoji.a;

import android.content.Context;

import androidx.core.e.a_2;

public class f_2 extends b_2.Config {
    final a_2 mFontRequest;

    public f_2(Context context, a_2 fontRequest) {
        mFontRequest = fontRequest;
    }
}
