// Stand-in for AboutLibraries' LibsBuilder: collects what the libraries screen shows and builds it.
package com.mikepenz.aboutlibraries;

import android.os.Bundle;

import com.mikepenz.aboutlibraries.ui.LibsSupportFragment;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Setters chain; withFields keeps only the field names, and supportFragment stores this builder in
 * the new fragment's arguments under BUNDLE_KEY, while withUiListener writes straight to the
 * shared LibsConfiguration.
 */
public class LibsBuilder implements Serializable {

    public static final String BUNDLE_KEY = "data";

    private boolean autoDetect = true;
    private boolean licenseShown;
    private boolean versionShown;
    private final ArrayList<String> fields = new ArrayList<>();

    /** List the libraries defined in the string resources passed to withFields. */
    public LibsBuilder withAutoDetect(boolean autoDetect) {
        this.autoDetect = autoDetect;
        return this;
    }

    public LibsBuilder withLicenseShown(boolean licenseShown) {
        this.licenseShown = licenseShown;
        return this;
    }

    public LibsBuilder withVersionShown(boolean versionShown) {
        this.versionShown = versionShown;
        return this;
    }

    /** The string resource fields (R.string) in which the library definitions are looked up. */
    public LibsBuilder withFields(Field[] stringFields) {
        fields.clear();
        for (Field field : stringFields) {
            fields.add(field.getName());
        }
        return this;
    }

    public LibsBuilder withUiListener(LibsConfiguration.LibsUIListener uiListener) {
        LibsConfiguration.getInstance().setUiListener(uiListener);
        return this;
    }

    public LibsSupportFragment supportFragment() {
        Bundle arguments = new Bundle();
        arguments.putSerializable(BUNDLE_KEY, this);
        LibsSupportFragment fragment = new LibsSupportFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public boolean isAutoDetect() {
        return autoDetect;
    }

    public boolean isLicenseShown() {
        return licenseShown;
    }

    public boolean isVersionShown() {
        return versionShown;
    }

    public ArrayList<String> getFields() {
        return fields;
    }
}
