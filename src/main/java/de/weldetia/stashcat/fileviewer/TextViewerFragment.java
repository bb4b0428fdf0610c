/*
 * Shows a local file as plain text, with the file name as the toolbar title and an emptied menu.
 * buildArguments nests the file in a "params" bundle next to the target class, and readArguments
 * reads it back. onCreateView binds textView, which initViews fills afterwards.
 */
package de.weldetia.stashcat.fileviewer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.fragments.ViewInitFragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class TextViewerFragment extends ViewInitFragment {

    private File file;
    private TextView textView;

    private String tag = ImageFragment.class.getSimpleName();

    public static Bundle buildArguments(final File file) {
        Bundle args = new Bundle();
        args.putSerializable("file", file);

        Bundle params = new Bundle();
        params.putSerializable("targetFragment", TextViewerFragment.class);
        params.putBundle("params", args);
        return params;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_text_viewer, container, false);
        textView = (TextView) root.findViewById(R.id.tv_file_view);

        return root;
    }

    @Override
    protected void readArguments(final Bundle arguments) {
        file = (File) arguments.getSerializable("file");
    }

    @Override
    protected void initToolbar(final AppCompatActivity activity) {
        // Enabling the options menu makes onCreateOptionsMenu run, which clears it.
        setHasOptionsMenu(true);
        ActionBar ab = activity.getSupportActionBar();
        if (ab == null) return;
        ab.setHomeAsUpIndicator(R.drawable.ic_close_white_24px);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowCustomEnabled(false);
        ab.setTitle(file.getName());
    }

    @Override
    protected void initViews(final View root, final Context context) {
        try {
            // Reads the whole file into memory using the platform default charset. readLine drops
            // \n, \r and \r\n terminators and each line gets \n back, so "a\r\nb" becomes
            // "a\nb\n", and an empty file gives empty text.
            FileInputStream is = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line;
            while((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            reader.close();

            textView.setText(sb.toString());

        } catch (FileNotFoundException e) {
            // A missing file and a read error each show their own message in place of the text.
            textView.setText(context.getResources().getString(R.string.error_file_not_found));
        } catch (IOException e) {
            textView.setText(context.getResources().getString(R.string.error_file_not_readable));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the menu so earlier items do not show on this screen.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }
}
