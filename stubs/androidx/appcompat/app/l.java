// Stand-in for androidx.appcompat.app.AlertDialog under its obfuscated name "l"; the members live in AlertDialog.
package androidx.appcompat.app;

import android.content.Context;

public class l extends AlertDialog {
    protected l(Context context) {
        super(context);
    }

    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }

        @Override
        public l create() {
            l dialog = new l(getContext());
            apply(dialog);
            return dialog;
        }

        @Override
        public l b() {
            return create();
        }
    }
}
