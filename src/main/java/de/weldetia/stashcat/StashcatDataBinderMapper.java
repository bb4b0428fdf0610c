/*
 * Resolves data-binding objects for this app's layouts. A static table turns each of 31 layout
 * resource ids into a small local code, and getDataBinder switches on that code to build the one
 * binding class tied to that layout. Before building anything, the inflated root view must carry
 * the exact tag string expected for its layout, and a missing or different tag throws. The variant
 * that takes an array of views does the same lookup and tag check but yields null.
 * collectDependencies hands back the base adapters mapper from the androidx data-binding library
 * as a further mapper.
 */
package de.weldetia.stashcat;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.weldetia.stashcat.databinding.AboutBinding;
import de.weldetia.stashcat.databinding.AutocompleteInputBinding;
import de.weldetia.stashcat.databinding.ChatDateChipBinding;
import de.weldetia.stashcat.databinding.ChatDateItemBinding;
import de.weldetia.stashcat.databinding.ChatHeaderBinding;
import de.weldetia.stashcat.databinding.ChatInfoBinding;
import de.weldetia.stashcat.databinding.ChatMessageBinding;
import de.weldetia.stashcat.databinding.ChatMessageInputBarrierBinding;
import de.weldetia.stashcat.databinding.ChatMessageInputBinding;
import de.weldetia.stashcat.databinding.LocationInputBinding;
import de.weldetia.stashcat.databinding.DeletedFileInputBinding;
import de.weldetia.stashcat.databinding.DeletedFileOutputBinding;
import de.weldetia.stashcat.databinding.ChatMessageOutputNewerBinding;
import de.weldetia.stashcat.databinding.LocationOutputBinding;
import de.weldetia.stashcat.databinding.ChatTextBinding;
import de.weldetia.stashcat.databinding.CheckBoxItemBinding;
import de.weldetia.stashcat.databinding.DateChipAltBinding;
import de.weldetia.stashcat.databinding.DateChipBinding;
import de.weldetia.stashcat.databinding.DeviceChooserBinding;
import de.weldetia.stashcat.databinding.FileIconBinding;
import de.weldetia.stashcat.databinding.FileItemBinding;
import de.weldetia.stashcat.databinding.InputFieldBinding;
import de.weldetia.stashcat.databinding.RecoveryInputFieldBinding;
import de.weldetia.stashcat.databinding.ItemImageAltBinding;
import de.weldetia.stashcat.databinding.ItemImageBinding;
import de.weldetia.stashcat.databinding.MainListChatItemBinding;
import de.weldetia.stashcat.databinding.PasswordSetupBinding;
import de.weldetia.stashcat.databinding.PinEntryBinding;
import de.weldetia.stashcat.databinding.PreviewBinding;
import de.weldetia.stashcat.databinding.RecoveryCodeBinding;
import de.weldetia.stashcat.databinding.RowBinding;

import java.util.ArrayList;
import java.util.List;

public class  StashcatDataBinderMapper extends DataBinderMapper {

    // Maps layout resource ids to the local codes used in getDataBinder.
    private static final SparseIntArray layoutCodes = new SparseIntArray ( 31 );

    static {
        // Codes run from 1 to 31, matching the capacity of 31 given above, and follow the
        // alphabetical order of the layout names. They must be positive because SparseIntArray.get
        // returns 0 for an unknown key, and getDataBinder treats 0 as an unregistered layout. A
        // new layout needs a fresh code here and a case with that code in the switch below, or it
        // resolves to null.
        layoutCodes.put ( R.layout.chat_message_status_layout_input, 1 );
        layoutCodes.put ( R.layout.chat_message_status_layout_output, 2 );
        layoutCodes.put ( R.layout.dialog_export, 3 );
        layoutCodes.put ( R.layout.fragment_about, 4 );
        layoutCodes.put ( R.layout.fragment_crypto_decrypt, 5 );
        layoutCodes.put ( R.layout.fragment_crypto_device, 6 );
        layoutCodes.put ( R.layout.fragment_crypto_generate, 7 );
        layoutCodes.put ( R.layout.fragment_crypto_generate_success, 8 );
        layoutCodes.put ( R.layout.fragment_crypto_main, 9 );
        layoutCodes.put ( R.layout.fragment_crypto_recovery, 10 );
        layoutCodes.put ( R.layout.fragment_key_sync_code_input, 11 );
        layoutCodes.put ( R.layout.fragment_member_list, 12 );
        layoutCodes.put ( R.layout.row_chat, 13 );
        layoutCodes.put ( R.layout.template_row_about, 14 );
        layoutCodes.put ( R.layout.template_row_chat_info, 15 );
        layoutCodes.put ( R.layout.template_row_chat_info_two_line_text, 16 );
        layoutCodes.put ( R.layout.view_holder_chat_deleted_file_input, 17 );
        layoutCodes.put ( R.layout.view_holder_chat_deleted_file_output, 18 );
        layoutCodes.put ( R.layout.view_holder_chat_file_general, 19 );
        layoutCodes.put ( R.layout.view_holder_chat_info_encrypted, 20 );
        layoutCodes.put ( R.layout.view_holder_chat_info_new_secret_generated, 21 );
        layoutCodes.put ( R.layout.view_holder_chat_input, 22 );
        layoutCodes.put ( R.layout.view_holder_chat_key_reset, 23 );
        layoutCodes.put ( R.layout.view_holder_chat_output_newer, 24 );
        layoutCodes.put ( R.layout.view_holder_chat_text_input, 25 );
        layoutCodes.put ( R.layout.view_holder_chat_text_output, 26 );
        layoutCodes.put ( R.layout.view_holder_chat_user_joined_chat, 27 );
        layoutCodes.put ( R.layout.view_holder_chat_user_left_chat, 28 );
        layoutCodes.put ( R.layout.view_holder_chat_video_general, 29 );
        layoutCodes.put ( R.layout.view_holder_location_input, 30 );
        // 31 is the highest code, and the switch has a case for every code from 1 to 31, so each
        // registered layout reaches exactly one case.
        layoutCodes.put ( R.layout.view_holder_location_output, 31 );
    }

    /**
     * Turns one inflated root view into its binding. The layout id is translated to a local code,
     * the view's tag is checked against the single tag string expected for that layout, and the
     * matching binding is constructed with the given component. Layouts not in layoutCodes get
     * null instead of an exception, while registered layouts either get a binding or throw.
     */
    @Override
    public ViewDataBinding getDataBinder (
            DataBindingComponent bindingComponent,
            View view,
            int layoutId
    ) {
        // For any id outside the 31 registered layouts, get yields 0, which skips the tag check
        // and the switch and falls through to the null return.
        int localizedLayoutId = layoutCodes.get ( layoutId );
        if ( localizedLayoutId > 0 ) {
            // The tag is read only for registered layouts. A view with no tag fails here with a
            // plain RuntimeException before any case runs, unlike a non-null but wrong tag, which
            // gets the IllegalArgumentException inside its case.
            final Object tag = view.getTag ( );
            if ( tag == null ) {
                throw new RuntimeException ( "view must have a tag" );
            }
            // Every case follows one pattern: the literal "layout/<layout name>_0" must equal the
            // view's tag, or an IllegalArgumentException names the layout and echoes the tag it
            // received. Each case has one fixed binding class, and that class name is not derived
            // from the layout name. For example, code 3 (dialog_export) yields CheckBoxItemBinding
            // and code 14 (template_row_about) yields FileIconBinding.
            switch ( localizedLayoutId ) {
                case 1: {
                    // equals is called on the literal, so a tag of any type can be compared
                    // without a cast. A non-String tag, or a string that differs by even one
                    // character, falls through to the throw.
                    if ( "layout/chat_message_status_layout_input_0".equals ( tag ) ) {
                        return new ItemImageBinding ( bindingComponent, view );
                    }
                    throw new IllegalArgumentException (
                            "The tag for chat_message_status_layout_input is invalid. Received: " + tag );
                }
                case 2: {
                    if ( "layout/chat_message_status_layout_output_0".equals ( tag ) ) {
                        return new ItemImageAltBinding ( bindingComponent, view );
                    }
                    throw new IllegalArgumentException (
                            "The tag for chat_message_status_layout_output is invalid. Received: " + tag );
                }
                // Codes 3 to 12 cover the dialog and fragment layouts. For example, the id of
                // fragment_crypto_main maps to 9, and a view tagged
                // "layout/fragment_crypto_main_0" yields DeviceChooserBinding.
                case 3: {
                    if ( "layout/dialog_export_0".equals ( tag ) ) {
                        return new CheckBoxItemBinding ( bindingComponent, view );
                    }
                    throw new IllegalArgumentException ( "The tag for dialog_export is invalid. Received: " + tag );
                }
                case 4: {
                    if ( "layout/fragment_about_0".equals ( tag ) ) {
                        return new AboutBinding ( bindingComponent, view );
                    }
                    throw new IllegalArgumentException ( "The tag for fragment_about is invalid. Received: " + tag );
                }
                case 5: {
                    if ( "layout/fragment_crypto_decrypt_0".equals ( tag ) ) {
                        return new InputFieldBinding ( bindingComponent, view );
                    }
                    throw new IllegalArgumentException ( "The tag for fragment_crypto_decrypt is invalid. Received: " + tag );
                }
                case 6: {
                    if ( "layout/fragment_crypto_device_0".equals ( tag ) ) {
                        return new AutocompleteInputBinding ( bindingComponent, view );
                    }
                    throw new IllegalArgumentException ( "The tag for fragment_crypto_device is invalid. Received: " + tag );
                }
                case 7: {
                    if ( "layout/fragment_crypto_generate_0".equals ( tag ) ) {
                        return new PasswordSetupBinding ( bindingComponent, view );
                    }
                    throw new IllegalArgumentException ( "The tag for fragment_crypto_generate is invalid. Received: " + tag );
                }
                case 8: {
                    if ( "layout/fragment_crypto_generate_success_0".equals ( tag ) ) {
                        return new RecoveryCodeBinding ( bindingComponent, view );
                    }
                    throw new IllegalArgumentException ( "The tag for fragment_crypto_generate_success is invalid. Received: " + tag );
                }
                case 9: {
                    if ( "layout/fragment_crypto_main_0".equals ( tag ) ) {
                        return new DeviceChooserBinding ( bindingComponent, view );
                    }
                    throw new IllegalArgumentException ( "The tag for fragment_crypto_main is invalid. Received: " + tag );
                }
                case 10: {
                    if ( "layout/fragment_crypto_recovery_0".equals ( tag ) ) {
                        return new RecoveryInputFieldBinding ( bindingComponent, view );
                    }
                    throw new IllegalArgumentException ( "The tag for fragment_crypto_recovery is invalid. Received: " + tag );
                }
                case 11: {
                    if ( "layout/fragment_key_sync_code_input_0".equals ( tag ) ) {
                        return new PinEntryBinding ( bindingComponent, view );
                    }
                    throw new IllegalArgumentException ( "The tag for fragment_key_sync_code_input is invalid. Received: " + tag );
                }
                case 12: {
                    if ( "layout/fragment_member_list_0".equals ( tag ) ) {
                        return new ChatInfoBinding ( bindingComponent, view );
                    }
                    throw new IllegalArgumentException ( "The tag for fragment_member_list is invalid. Received: " + tag );
                }
                // Codes 13 to 16 are the row and template row layouts. Each is checked the same
                // way as the fragments, with its own "_0" tag literal.
                case 13: {
                    if ( "layout/row_chat_0".equals ( tag ) ) {
                        return new MainListChatItemBinding ( bindingComponent, view );
                    }
                    throw new IllegalArgumentException ( "The tag for row_chat is invalid. Received: " + tag );
                }
                case 14: {
                    if ( "layout/template_row_about_0".equals ( tag ) ) {
                        return new FileIconBinding ( bindingComponent, view );
                    }
                    throw new IllegalArgumentException ( "The tag for template_row_about is invalid. Received: " + tag );
                }
                case 15: {
                    if ( "layout/template_row_chat_info_0".equals ( tag ) ) {
                        return new RowBinding ( bindingComponent, view );
                    }
                    throw new IllegalArgumentException ( "The tag for template_row_chat_info is invalid. Received: " + tag );
                }
                case 16: {
                    if ( "layout/template_row_chat_info_two_line_text_0".equals ( tag ) ) {
                        return new ChatHeaderBinding ( bindingComponent, view );
                    }
                    throw new IllegalArgumentException ( "The tag for template_row_chat_info_two_line_text is invalid. Received: " + tag );
                }
                // Codes 17 to 29 are the chat view-holder layouts, still in alphabetical order of
                // name. For example, the id of view_holder_chat_input maps to 22, its tag must be
                // "layout/view_holder_chat_input_0", and the result is ChatMessageInputBinding.
                // Any other tag on that view throws a message naming view_holder_chat_input.
                case 17: {
                    if ( "layout/view_holder_chat_deleted_file_input_0".equals ( tag ) ) {
                        return new DeletedFileInputBinding ( bindingComponent, view );
                    }
                    throw new IllegalArgumentException ( "The tag for view_holder_chat_deleted_file_input is invalid. Received: " + tag );
                }
                case 18: {
                    if ( "layout/view_holder_chat_deleted_file_output_0".equals ( tag ) ) {
                        return new DeletedFileOutputBinding ( bindingComponent, view );
                    }
                    throw new IllegalArgumentException ( "The tag for view_holder_chat_deleted_file_output is invalid. Received: " + tag );
                }
                case 19: {
                    if ( "layout/view_holder_chat_file_general_0".equals ( tag ) ) {
                        return new FileItemBinding ( bindingComponent, view );
                    }
                    throw new IllegalArgumentException ( "The tag for view_holder_chat_file_general is invalid. Received: " + tag );
                }
                case 20: {
                    if ( "layout/view_holder_chat_info_encrypted_0".equals ( tag ) ) {
                        return new ChatDateChipBinding ( bindingComponent, view );
                    }
                    throw new IllegalArgumentException ( "The tag for view_holder_chat_info_encrypted is invalid. Received: " + tag );
                }
                case 21: {
                    if ( "layout/view_holder_chat_info_new_secret_generated_0".equals ( tag ) ) {
                        return new ChatDateItemBinding ( bindingComponent, view );
                    }
                    throw new IllegalArgumentException ( "The tag for view_holder_chat_info_new_secret_generated is invalid. Received: " + tag );
                }
                case 22: {
                    if ( "layout/view_holder_chat_input_0".equals ( tag ) ) {
                        return new ChatMessageInputBinding ( bindingComponent, view );
                    }
                    throw new IllegalArgumentException ( "The tag for view_holder_chat_input is invalid. Received: " + tag );
                }
                case 23: {
                    if ( "layout/view_holder_chat_key_reset_0".equals ( tag ) ) {
                        return new DateChipAltBinding ( bindingComponent, view );
                    }
                    throw new IllegalArgumentException ( "The tag for view_holder_chat_key_reset is invalid. Received: " + tag );
                }
                case 24: {
                    if ( "layout/view_holder_chat_output_newer_0".equals ( tag ) ) {
                        return new ChatMessageOutputNewerBinding ( bindingComponent, view );
                    }
                    throw new IllegalArgumentException ( "The tag for view_holder_chat_output_newer is invalid. Received: " + tag );
                }
                case 25: {
                    if ( "layout/view_holder_chat_text_input_0".equals ( tag ) ) {
                        return new ChatMessageInputBarrierBinding ( bindingComponent, view );
                    }
                    throw new IllegalArgumentException ( "The tag for view_holder_chat_text_input is invalid. Received: " + tag );
                }
                case 26: {
                    if ( "layout/view_holder_chat_text_output_0".equals ( tag ) ) {
                        return new ChatMessageBinding ( bindingComponent, view );
                    }
                    throw new IllegalArgumentException ( "The tag for view_holder_chat_text_output is invalid. Received: " + tag );
                }
                case 27: {
                    if ( "layout/view_holder_chat_user_joined_chat_0".equals ( tag ) ) {
                        return new ChatTextBinding ( bindingComponent, view );
                    }
                    throw new IllegalArgumentException ( "The tag for view_holder_chat_user_joined_chat is invalid. Received: " + tag );
                }
                case 28: {
                    if ( "layout/view_holder_chat_user_left_chat_0".equals ( tag ) ) {
                        return new DateChipBinding ( bindingComponent, view );
                    }
                    throw new IllegalArgumentException ( "The tag for view_holder_chat_user_left_chat is invalid. Received: " + tag );
                }
                case 29: {
                    if ( "layout/view_holder_chat_video_general_0".equals ( tag ) ) {
                        return new PreviewBinding ( bindingComponent, view );
                    }
                    throw new IllegalArgumentException ( "The tag for view_holder_chat_video_general is invalid. Received: " + tag );
                }
                // Codes 30 and 31 are the two location view holders, the last entries in both
                // layoutCodes and the switch.
                case 30: {
                    if ( "layout/view_holder_location_input_0".equals ( tag ) ) {
                        return new LocationInputBinding ( bindingComponent, view );
                    }
                    throw new IllegalArgumentException ( "The tag for view_holder_location_input is invalid. Received: " + tag );
                }
                case 31: {
                    if ( "layout/view_holder_location_output_0".equals ( tag ) ) {
                        return new LocationOutputBinding ( bindingComponent, view );
                    }
                    throw new IllegalArgumentException ( "The tag for view_holder_location_output is invalid. Received: " + tag );
                }
            }
        }
        // Reached only for unregistered layouts, since every code from 1 to 31 has a case that
        // either returns or throws.
        return null;
    }

    /**
     * Takes the views of a layout with several roots. It does the same layout lookup and, for a
     * registered layout, requires the first view to have a tag. It builds no binding from the
     * array, and any call that does not throw returns null.
     */
    @Override
    public ViewDataBinding getDataBinder (
            DataBindingComponent bindingComponent,
            View[] views,
            int layoutId
    ) {
        // Returning early on a null or empty array means views[0] is read only when at least one
        // element exists.
        if ( views == null || views.length == 0 ) {
            return null;
        }
        // As in the single-view method, an unregistered id gives 0, which skips the tag check
        // entirely.
        int localizedLayoutId = layoutCodes.get ( layoutId );
        if ( localizedLayoutId > 0 ) {
            // Only the first view's tag is inspected. The other elements are never read, and a
            // null first element would fail on getTag.
            final Object tag = views[ 0 ].getTag ( );
            if ( tag == null ) {
                throw new RuntimeException ( "view must have a tag" );
            }
        }
        // Returned for registered and unregistered layouts alike whenever no exception was thrown.
        return null;
    }

    /**
     * Lists further mappers to be consulted alongside this one. Here there is exactly one, a
     * freshly created base adapters mapper from the androidx data-binding library.
     */
    @Override
    public List <DataBinderMapper > collectDependencies ( ) {
        // The capacity of 1 matches the single mapper added below. The returned list is a new
        // mutable ArrayList on each call.
        ArrayList <DataBinderMapper > result = new ArrayList <DataBinderMapper > ( 1 );
        result.add ( new androidx.databinding.library.baseAdapters.DataBinderMapperImpl ( ) );
        return result;
    }
}
