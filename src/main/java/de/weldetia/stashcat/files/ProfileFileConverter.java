package de.weldetia.stashcat.files;

import android.webkit.URLUtil;

import de.weldetia.stashcat_api.model.cloud.File;
import de.weldetia.stashcat_api.model.company.Company;
import de.weldetia.stashcat_api.model.enums.ScopeType;
import de.weldetia.stashcat_api.model.user.User;

import java.util.Date;

/**
 * Converts users and companies into virtual files and removes their locally cached copies
 */
public abstract class ProfileFileConverter {

    /**
     * Deletes the locally cached profile image of the given user.
     */
    public static void cacheUserProfile(User user) {
        // A null user is ignored; the cached file is found by rebuilding the same virtual file
        // that userToFile produces.
        if (user != null) {
            FileUtils.deleteFile(FileUtils.getLocalFile(userToFile(user)));
        }
    }

    /**
     * Deletes the locally cached logo of the given company.
     */
    public static void cacheCompanyLogo(Company company) {
        if (company != null) {
            FileUtils.deleteFile(FileUtils.getLocalFile(companyToFile(company)));
        }
    }

    /**
     * Takes the file name guessed from the URL and removes the prefix only when it is present; an
     * empty prefix leaves the name as it is.
     */
    private static String stripPrefix(String url, final String prefix) {
        String avatar = URLUtil.guessFileName(url, null, null);
        if (avatar.startsWith(prefix)) {
            avatar = avatar.substring(prefix.length());
        }
        return avatar;
    }

    /**
     * converts a User into a {@link File}
     *
     * @param user User
     * @return a {@link File} which represents the given {@link User}
     */
    public static File userToFile(User user) {
        String avatar = stripPrefix(user.getImage(), "profile-");

        File f = new File();
        f.setName(avatar);
        f.setId(user.getId());
        f.setType(ScopeType.PROFILE);
        f.setUploaded(user.getTimeJoined());
        f.setSize_string("-" + user.getId());
        f.setSize((int) -user.getId());
        // split always returns at least one element, so an avatar without a dot yields the whole
        // name as its extension.
        String[] split = avatar.split("\\.");
        String ext = split[split.length - 1];
        f.setExt((ext == null) ? "" : ext);
        f.setDownloadURL(user.getImage());

        return f;
    }

    /**
     * Same mapping as userToFile, but with the company id and the current time as the upload date,
     * so repeated calls differ in that field.
     */
    public static File companyToFile(Company company) {
        String logoName = stripPrefix(company.getLogoUrl(), "");

        File f = new File();
        f.setName(logoName);
        f.setId(company.getId());
        f.setType(ScopeType.COMPANY);
        f.setUploaded(new Date());
        f.setSize_string("-" + company.getId());
        f.setSize((int) -company.getId());
        String[] split = logoName.split("\\.");
        String ext = split[split.length - 1];
        f.setExt((ext == null) ? "" : ext);
        f.setDownloadURL(company.getLogoUrl());

        return f;
    }
}
