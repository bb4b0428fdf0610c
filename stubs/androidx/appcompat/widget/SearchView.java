// Stand-in for androidx.appcompat.widget.SearchView: a search icon and a query field that report typed and submitted text to an OnQueryTextListener.
package androidx.appcompat.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.CollapsibleActionView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * There is no close button, query hint, suggestion list or voice search here, unlike the library
 * view; the icon and the field only swap visibility.
 */
public class SearchView extends LinearLayout implements CollapsibleActionView {
    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    private final ImageView mSearchButton;
    private final EditText mQueryText;
    private OnQueryTextListener mListener;
    private boolean mIconified = true;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mSearchButton = new ImageView(context);
        mSearchButton.setImageResource(android.R.drawable.ic_menu_search);
        mSearchButton.setOnClickListener(v -> setIconified(false));
        addView(mSearchButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mQueryText = new EditText(context);
        mQueryText.setSingleLine(true);
        mQueryText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mQueryText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mListener != null) {
                    mListener.onQueryTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mQueryText.setOnEditorActionListener((v, actionId, event) -> {
            String query = mQueryText.getText().toString();
            // A submitted query goes only to the listener, while the library view can also start a
            // search intent when the listener does not consume it.
            if (mListener != null && mListener.onQueryTextSubmit(query)) {
                return true;
            }
            mQueryText.clearFocus();
            return false;
        });
        addView(mQueryText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        updateViews();
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        mListener = listener;
    }

    public void setIconified(boolean iconify) {
        if (iconify) {
            mQueryText.setText("");
            mQueryText.clearFocus();
        } else {
            mQueryText.requestFocus();
        }
        mIconified = iconify;
        updateViews();
    }

    public boolean isIconified() {
        return mIconified;
    }

    @Override
    public void onActionViewExpanded() {
        setIconified(false);
    }

    @Override
    public void onActionViewCollapsed() {
        setIconified(true);
    }

    private void updateViews() {
        mSearchButton.setVisibility(mIconified ? View.VISIBLE : View.GONE);
        mQueryText.setVisibility(mIconified ? View.GONE : View.VISIBLE);
    }
}
