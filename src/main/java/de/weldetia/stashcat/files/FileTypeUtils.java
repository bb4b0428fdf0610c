/*
 * Classifies files by extension into FileTypes and derives from that type an icon, a localized
 * label, whether it may be previewed and whether the auto-download setting allows it. getFileType
 * is the hub: the name-based helpers pass their string through it, and the other methods switch on
 * the resulting type. Types without a case of their own, such as ARCHIVE, FILE and NONE, fall
 * through to a generic icon and label, are not displayable unless showAll is set, and are never
 * auto-downloaded. Auto-download reads the settings and the network state anew on each call.
 */
package de.weldetia.stashcat.files;

import android.content.Context;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.other.NetworkUtils;
import de.weldetia.stashcat.settings2.MediaAutoDownloadSettings;

public abstract class FileTypeUtils {

    /**
     * showAll short-circuits the check; otherwise only IMAGE, GIF, AUDIO, VIDEO, TEXT and PDF
     * count as displayable, and the default label sits with the false cases, so any other type is
     * rejected.
     */
    static boolean isDisplayable(String name, boolean showAll) {
        if (showAll) {
            return true;
        }
        switch (getFileType(name)) {
            case ARCHIVE:
            case EXCEL:
            case POWERPOINT:
            case WORD:
            case XML:
            case FILE:
            case NONE:
            default:
                return false;
            case IMAGE:
            case GIF:
            case AUDIO:
            case VIDEO:
            case TEXT:
            case PDF:
                return true;
        }
    }

    /**
     * Passes the string unchanged to getFileType, so a string that is not one of its listed
     * extensions gets the generic file icon.
     */
    public static int getIconForName(String file) {
        return getIconRes(getFileType(file));
    }

    public static String getExtension(String name) {
        // Takes the text after the last dot, upper-cased: "report.final.pdf" gives "PDF", and a
        // name without a dot is returned whole, upper-cased; split drops trailing empty parts, so
        // "notes." gives "NOTES".
        String[] nameArray = name.split("\\.");
        return nameArray[nameArray.length - 1].toUpperCase();
    }

    // expects the bare extension, not a full file name
    public static FileTypes getFileType(String name) {
        // Upper-casing makes the match case-insensitive, so "jpeg" and "JPEG" both map to IMAGE;
        // GIF gets its own type apart from the other images.
        switch (name.toUpperCase()) {
            case "GIF": {
                return FileTypes.GIF;
            }
            case "JPG":
            case "JPEG":
            case "BMP":
            case "PNG":
            case "TIFF":
            case "TIF": {
                return FileTypes.IMAGE;
            }
            case "PDF": {
                return FileTypes.PDF;
            }
            case "TXT":
            case "LOG":
            case "INI":
            case "CSS":
            case "JS": {
                return FileTypes.TEXT;
            }
            case "DOC":
            case "DOCX":
            case "RTF":
            case "ODT": {
                return FileTypes.WORD;
            }
            case "XLS":
            case "XLSX":
            case "CSV": {
                return FileTypes.EXCEL;
            }
            case "PPT":
            case "PPTX":
            case "PPS":
            case "PPSX":
            case "ODP": {
                return FileTypes.POWERPOINT;
            }
            case "MP3":
            case "AAC":
            case "M4A":
            case "OGG":
            case "WMA":
            case "WAV":
            case "AMR": {
                return FileTypes.AUDIO;
            }
            case "MP4":
            case "AVI":
            case "WMV":
            case "MKV":
            case "WEBM":
            case "MPG":
            case "MPEG":
            case "M4V":
            case "MOV":
            case "3GP": {
                return FileTypes.VIDEO;
            }
            case "ZIP":
            case "RAR":
            case "TAR":
            case "GZ":
            case "7Z": {
                return FileTypes.ARCHIVE;
            }
            case "HTML":
            case "XHTML":
            case "XML": {
                return FileTypes.XML;
            }
        }
        // Any extension not listed above falls back to FILE; NONE is never returned here.
        return FileTypes.FILE;
    }

    public static int getIconRes(FileTypes fileType) {
        // GIF shares the image icon; ARCHIVE, FILE and NONE reach the default generic icon.
        switch (fileType) {
            case GIF:
            case IMAGE: {
                return R.drawable.ic_image_icon;
            }
            case VIDEO: {
                return R.drawable.ic_video_icon;
            }
            case AUDIO: {
                return R.drawable.ic_music_icon;
            }
            case TEXT: {
                return R.drawable.ic_text_icon;
            }
            case WORD: {
                return R.drawable.ic_word_icon;
            }
            case POWERPOINT: {
                return R.drawable.ic_powerpoint_icon;
            }
            case EXCEL: {
                return R.drawable.ic_excel_icon;
            }
            case PDF: {
                return R.drawable.ic_pdf_icon;
            }
            case XML: {
                return R.drawable.ic_xml_icon;
            }
            default: {
                return R.drawable.ic_file_icon;
            }
        }
    }

    public static String getTypeLabel(Context context, FileTypes fileType) {
        // Same grouping as getIconRes: GIF is labelled as an image, and ARCHIVE, FILE and NONE get
        // the default label.
        switch (fileType) {
            case PDF: {
                return context.getString(R.string.filetyp_pdf);
            }
            case IMAGE:
            case GIF: {
                return context.getString(R.string.filetyp_image);
            }
            case VIDEO: {
                return context.getString(R.string.filetyp_video);
            }
            case AUDIO: {
                return context.getString(R.string.filetyp_audio);
            }
            case TEXT: {
                return context.getString(R.string.filetyp_text);
            }
            case WORD: {
                return context.getString(R.string.filetyp_word);
            }
            case POWERPOINT: {
                return context.getString(R.string.filetyp_powerpoint);
            }
            case EXCEL: {
                return context.getString(R.string.filetyp_excel);
            }
            case XML: {
                return context.getString(R.string.filetyp_xml);
            }
            default: {
                return context.getString(R.string.filetyp_default);
            }
        }
    }

    public static boolean isEnabled(FileTypes fileType) {
        // Uses the application context, so it can be called without a Context at hand.
        return isEnabledInContext(fileType, App.getAppContext());
    }

    // auto download setting for the type, depending on unmetered wifi or not
    public static boolean isEnabledInContext(FileTypes fileType, Context context) {
        MediaAutoDownloadSettings mediaAutoDownloadSettings = App.getAppComponent().getMediaAutoDownloadSettings();
        // Only an unmetered Wi-Fi connection counts as Wi-Fi; a metered Wi-Fi connection uses the
        // cellular settings.
        boolean isWifi = NetworkUtils.isWifiConnected(context) && !NetworkUtils.isMeteredNetwork(context);
        switch (fileType) {
            case PDF: {
                if (isWifi) {
                    return mediaAutoDownloadSettings.getWifiDocuments();
                } else {
                    return mediaAutoDownloadSettings.getCellularDocuments();
                }
            }
            case IMAGE:
            case GIF: {
                if (isWifi) {
                    return mediaAutoDownloadSettings.getWifiImages();
                } else {
                    return mediaAutoDownloadSettings.getCellularImages();
                }
            }
            case VIDEO: {
                if (isWifi) {
                    return mediaAutoDownloadSettings.getWifiVideos();
                } else {
                    return mediaAutoDownloadSettings.getCellularVideos();
                }
            }
            case AUDIO: {
                if (isWifi) {
                    return mediaAutoDownloadSettings.getWifiAudio();
                } else {
                    return mediaAutoDownloadSettings.getCellularAudio();
                }
            }
            // Text, office and XML types share the documents setting with PDF.
            case TEXT:
            case WORD:
            case POWERPOINT:
            case EXCEL:
            case XML: {
                if (isWifi) {
                    return mediaAutoDownloadSettings.getWifiDocuments();
                } else {
                    return mediaAutoDownloadSettings.getCellularDocuments();
                }
            }
        }
        // Reached by ARCHIVE, FILE and NONE, which have no auto-download setting.
        return false;
    }

    public static boolean isMediaType(FileTypes fileTypes) {
        // Counts only images, GIFs and videos; AUDIO is not a media type here.
        switch (fileTypes) {
            case IMAGE:
            case GIF:
            case VIDEO:
                return true;
        }
        return false;
    }

    /**
     * Categories shared by the icon, label, preview and auto-download lookups; each of those
     * methods switches on these constants.
     */
    public enum FileTypes {
        NONE,
        AUDIO,
        VIDEO,
        IMAGE,
        GIF,
        TEXT,
        POWERPOINT,
        PDF,
        WORD,
        EXCEL,
        ARCHIVE,
        XML,
        FILE
    }
}
