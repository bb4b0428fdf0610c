/*
 * Binds the about screen's fixed layout: a root FrameLayout, three LinearLayout containers and
 * nine included template_row_about rows, each given a text, an icon and, for the address row, a
 * text color from resources. The constructor maps the inflated tree into a 17-slot array, passes
 * the rows and views to the superclass, and ends with invalidateAll. invalidateAll marks this
 * binding and every row dirty and schedules a rebind. executeBindings then fills the rows and
 * flushes each row's own pending bindings. No variables are bound, so the content is refreshed
 * only when invalidateAll runs again.
 */
package de.weldetia.stashcat.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class AboutBinding extends AbstractMenuBinding  {

    /**
     * Lists which binding-array slots are filled by included layouts, all inflated from
     * template_row_about: container slot 1 holds row slot 4, container slot 2 holds slots 5 to 7,
     * and container slot 3 holds slots 8 to 12. The size 17 must match the count passed to
     * mapBindings.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slots 13 to 16, for views that are found by id rather than by binding tag.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(17);
        sIncludes.setIncludes(3,
        new String[] {"template_row_about", "template_row_about", "template_row_about", "template_row_about", "template_row_about"},
        new int[] {8, 9, 10, 11, 12},
        new int[] {de.weldetia.stashcat.R.layout.template_row_about, de.weldetia.stashcat.R.layout.template_row_about, de.weldetia.stashcat.R.layout.template_row_about, de.weldetia.stashcat.R.layout.template_row_about, de.weldetia.stashcat.R.layout.template_row_about});
        sIncludes.setIncludes(1,
        new String[] {"template_row_about"},
        new int[] {4},
        new int[] {de.weldetia.stashcat.R.layout.template_row_about});
        sIncludes.setIncludes(2,
        new String[] {"template_row_about", "template_row_about", "template_row_about"},
        new int[] {5, 6, 7},
        new int[] {de.weldetia.stashcat.R.layout.template_row_about, de.weldetia.stashcat.R.layout.template_row_about, de.weldetia.stashcat.R.layout.template_row_about});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(de.weldetia.stashcat.R.id.iv_app_icon, 13);
        sViewsWithIds.put(de.weldetia.stashcat.R.id.titleView, 14);
        sViewsWithIds.put(de.weldetia.stashcat.R.id.tv_address_header, 15);
        sViewsWithIds.put(de.weldetia.stashcat.R.id.progress_bar, 16);
    }

    /**
     * Bit 0x100 is the only bit executeBindings tests. The starting -1 is overwritten with 0x100
     * when the constructor calls invalidateAll.
     */
    private long mDirtyFlags = -1L;
    private final FrameLayout rootLayout;
    /**
     * The address row from slot 4 is held in this class; the other eight rows, from slots 5 to 12,
     * go to the superclass constructor and are used here through inherited fields.
     */
    private final AbstractFileIconBinding rowAddress;

    public AboutBinding(DataBindingComponent bindingComponent, View root) {
        // mapBindings walks the inflated root and fills the 17 slots using the include table and
        // the id table above.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    private AboutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 8 is the local field count handed to ViewDataBinding. Each cast must match the view type
        // found in its slot, otherwise a ClassCastException is thrown here.
        super(bindingComponent, root, 8
            , (AbstractFileIconBinding) bindings[12], (android.widget.ImageView) bindings[13], (android.widget.LinearLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[3], (android.widget.LinearLayout) bindings[1], (AbstractFileIconBinding) bindings[11]
            , (AbstractFileIconBinding) bindings[10], (AbstractFileIconBinding) bindings[6], (AbstractFileIconBinding) bindings[5]
            , (AbstractFileIconBinding) bindings[9], (AbstractFileIconBinding) bindings[8], (AbstractFileIconBinding) bindings[7]
            , (android.widget.ProgressBar) bindings[16], (android.widget.TextView) bindings[14], (android.widget.TextView) bindings[15]
            );
        // Clears the tags that mapBindings used to locate these containers, since the references
        // are now held in fields.
        this.menuRowOne.setTag(null);
        this.menuRowTwo.setTag(null);
        this.menuRowThree.setTag(null);
        this.rootLayout            = (android.widget.FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.rowAddress            = (AbstractFileIconBinding) bindings[4];
        // Registers the included row as a contained binding of this one.
        setContainedBinding(this.rowAddress);
        // Associates this binding with the root view so it can later be looked up from that view.
        setRootTag(root);
        // Runs last because it touches rowAddress and the inherited rows, which are only assigned
        // by this point.
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is an assignment, not an OR, so any earlier bits are replaced by the single
                // bit that executeBindings tests.
                mDirtyFlags = 0x100L;
        }
        // Each row is invalidated too, so that its own text and icon bindings are recomputed in
        // the same rebind.
        rowAddress.invalidateAll();
        rowPhone.invalidateAll();
        rowEmail.invalidateAll();
        rowWebsite.invalidateAll();
        rowPrivacy.invalidateAll();
        rowTermsOfUse.invalidateAll();
        rowLogExport.invalidateAll();
        rowLicences.invalidateAll();
        rowServerSettings.invalidateAll();
        requestRebind();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Checks the binding's own flags first, then each row in turn. The method reports
            // pending work as soon as any one of them has it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (rowAddress.hasPendingBindings()) {
            return true;
        }
        if (rowPhone.hasPendingBindings()) {
            return true;
        }
        if (rowEmail.hasPendingBindings()) {
            return true;
        }
        if (rowWebsite.hasPendingBindings()) {
            return true;
        }
        if (rowPrivacy.hasPendingBindings()) {
            return true;
        }
        if (rowTermsOfUse.hasPendingBindings()) {
            return true;
        }
        if (rowLogExport.hasPendingBindings()) {
            return true;
        }
        if (rowLicences.hasPendingBindings()) {
            return true;
        }
        if (rowServerSettings.hasPendingBindings()) {
            return true;
        }
        return false;
    }
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variables exist for this layout. Every id is accepted, the value is ignored, and true
        // is returned.
        return true;
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock, so a change made while this rebind runs
        // sets new bits and is handled by the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    // Only invalidateAll sets 0x100. A rebind that starts with other or no bits skips these
    // resource loads and only flushes the rows below.
    if((dirtyFlags & 0x100L) != 0) {
        rowServerSettings.setText(getRoot().getResources().getString(de.weldetia.stashcat.R.string.server_settings));
        rowServerSettings.setIcon(ViewDataBinding.getDrawableFromResource(getRoot(), de.weldetia.stashcat.R.drawable.ic_language_white_24px));
        rowLicences.setText(getRoot().getResources().getString(de.weldetia.stashcat.R.string.licences));
        rowLicences.setIcon(ViewDataBinding.getDrawableFromResource(getRoot(), de.weldetia.stashcat.R.drawable.ic_info_white_24px));
        rowLogExport.setText(getRoot().getResources().getString(de.weldetia.stashcat.R.string.log_export));
        rowLogExport.setIcon(ViewDataBinding.getDrawableFromResource(getRoot(), de.weldetia.stashcat.R.drawable.ic_action_export));
        rowEmail.setText(getRoot().getResources().getString(de.weldetia.stashcat.R.string.hkm_stashcat_email));
        rowEmail.setIcon(ViewDataBinding.getDrawableFromResource(getRoot(), de.weldetia.stashcat.R.drawable.ic_email_white_24px));
        rowPhone.setText(getRoot().getResources().getString(de.weldetia.stashcat.R.string.hkm_phone));
        rowPhone.setIcon(ViewDataBinding.getDrawableFromResource(getRoot(), de.weldetia.stashcat.R.drawable.ic_phone_white_24px));
        rowTermsOfUse.setText(getRoot().getResources().getString(de.weldetia.stashcat.R.string.term_of_use));
        rowTermsOfUse.setIcon(ViewDataBinding.getDrawableFromResource(getRoot(), de.weldetia.stashcat.R.drawable.ic_group_white_24px));
        rowPrivacy.setText(getRoot().getResources().getString(de.weldetia.stashcat.R.string.privacy));
        rowPrivacy.setIcon(ViewDataBinding.getDrawableFromResource(getRoot(), de.weldetia.stashcat.R.drawable.ic_lock_white_24px));
        rowWebsite.setText(getRoot().getResources().getString(de.weldetia.stashcat.R.string.hkm_stashcat_website));
        rowWebsite.setIcon(ViewDataBinding.getDrawableFromResource(getRoot(), de.weldetia.stashcat.R.drawable.ic_home_white_24px));
        rowAddress.setText(getRoot().getResources().getString(de.weldetia.stashcat.R.string.hkm_address));
        rowAddress.setIcon(ViewDataBinding.getDrawableFromResource(getRoot(), de.weldetia.stashcat.R.drawable.ic_business_white_24px));
        // getColorFromResource returns an int color, which is boxed for setTextColor. Only the
        // address row gets a text color.
        rowAddress.setTextColor(java.lang.Integer.valueOf(ViewDataBinding.getColorFromResource(getRoot(), de.weldetia.stashcat.R.color.darkGray)));
    }
    // Each row's pending bindings run now, whatever the flag bits were, so the setText and setIcon
    // calls above take effect in this same pass.
    ViewDataBinding.executeBindingsOn(rowAddress);
    ViewDataBinding.executeBindingsOn(rowPhone);
    ViewDataBinding.executeBindingsOn(rowEmail);
    ViewDataBinding.executeBindingsOn(rowWebsite);
    ViewDataBinding.executeBindingsOn(rowPrivacy);
    ViewDataBinding.executeBindingsOn(rowTermsOfUse);
    ViewDataBinding.executeBindingsOn(rowLogExport);
    ViewDataBinding.executeBindingsOn(rowLicences);
    ViewDataBinding.executeBindingsOn(rowServerSettings);
    }
}
