// Stand-in for AboutLibraries' LibsSupportFragment: lists the libraries defined in the app's strings (define_<id>, library_<id>_libraryName/_author/_libraryVersion/_licenseId).
package com.mikepenz.aboutlibraries.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mikepenz.aboutlibraries.LibsBuilder;
import com.mikepenz.aboutlibraries.LibsConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Without a builder in its arguments it uses a default one, whose empty field list gives no rows.
 * The listener's preOnCreateView sees the ScrollView before rows are added and postOnCreateView
 * after, and their result is shown. Rows are sorted by id and titled by the id when no name string
 * exists, with author, version and licence (the last two only when enabled) joined by " · " and
 * empty ones skipped.
 */
public class LibsSupportFragment extends Fragment {

    private static final String DEFINE_PREFIX = "define_";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LibsBuilder builder = getArguments() == null ? null
                : (LibsBuilder) getArguments().getSerializable(LibsBuilder.BUNDLE_KEY);
        if (builder == null) {
            builder = new LibsBuilder();
        }
        ScrollView scroll = new ScrollView(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);

        View view = scroll;
        LibsConfiguration.LibsUIListener uiListener = LibsConfiguration.getInstance().getUiListener();
        if (uiListener != null) {
            view = uiListener.preOnCreateView(view);
        }
        for (String id : libraryIds(builder)) {
            list.addView(row(context, id, builder));
        }
        if (uiListener != null) {
            view = uiListener.postOnCreateView(view);
        }
        return view;
    }

    private static List<String> libraryIds(LibsBuilder builder) {
        List<String> ids = new ArrayList<>();
        if (builder.isAutoDetect()) {
            for (String field : builder.getFields()) {
                if (field.startsWith(DEFINE_PREFIX)) {
                    ids.add(field.substring(DEFINE_PREFIX.length()));
                }
            }
        }
        Collections.sort(ids);
        return ids;
    }

    private static View row(Context context, String id, LibsBuilder builder) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        String name = string(context, id, "libraryName");
        TextView title = new TextView(context);
        title.setText(name != null ? name : id);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.addView(title);
        StringBuilder details = new StringBuilder();
        append(details, string(context, id, "author"));
        if (builder.isVersionShown()) {
            append(details, string(context, id, "libraryVersion"));
        }
        if (builder.isLicenseShown()) {
            append(details, string(context, id, "licenseId"));
        }
        if (details.length() > 0) {
            TextView detail = new TextView(context);
            detail.setText(details);
            row.addView(detail);
        }
        return row;
    }

    private static void append(StringBuilder details, String value) {
        if (value != null && !value.isEmpty()) {
            if (details.length() > 0) {
                details.append(" · ");
            }
            details.append(value);
        }
    }

    private static String string(Context context, String id, String key) {
        int res = context.getResources().getIdentifier("library_" + id + "_" + key, "string", context.getPackageName());
        return res == 0 ? null : context.getString(res);
    }
}
