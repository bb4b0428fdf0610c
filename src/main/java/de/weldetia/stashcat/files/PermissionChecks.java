/*
 * Answers permission and feature questions about the current company held by CompanyDataManager.
 * Each check reads a fresh permission-string set or feature set and tests it for membership. With
 * no current company both sets are empty, so every check returns FORBIDDEN or false.
 */
package de.weldetia.stashcat.files;

import android.content.Context;
import android.widget.Toast;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.chat.CompanyDataManager;
import de.weldetia.stashcat_api.model.company.Company;
import de.weldetia.stashcat_api.model.enums.ChatFeature;
import de.weldetia.stashcat_api.model.enums.Permission;

import java.util.HashSet;

public abstract class PermissionChecks {

  public enum Result {
    ALLOWED,
    FORBIDDEN,
    TEMPORARY_NOT_POSSIBLE
  }


  /**
   * An empty set stands in for a missing company, so the checks need no null handling.
   */
  private static HashSet<String> getPermissionStrings() {
    Company currentCompany = CompanyDataManager.INSTANCE.getCurrentCompany();
    return (currentCompany != null) ? currentCompany.getPermissionSet() : new HashSet<>();
  }

  private static HashSet<ChatFeature> getCompanyFeatures() {
    Company currentCompany = CompanyDataManager.INSTANCE.getCurrentCompany();
    return (currentCompany != null) ? currentCompany.getFeatureSet() : new HashSet<>();
  }


  /**
   * Either permission is enough here, so holding only the public-channel permission also allows
   * creating a channel.
   */
  public static Result canCreateChannel() {
    final HashSet<String> permissions = getPermissionStrings();
    if (permissions.contains(Permission.CREATE_CHANNELS.getPermissionString())
        || permissions.contains(Permission.CREATE_PUBLIC_CHANNELS.getPermissionString())) {
      return Result.ALLOWED;
    } else {
      return Result.FORBIDDEN;
    }
  }

  public static Result canCreatePublicChannel() {
    final HashSet<String> permissions = getPermissionStrings();
    if (permissions.contains(Permission.CREATE_PUBLIC_CHANNELS.getPermissionString())) {
      return Result.ALLOWED;
    } else {
      return Result.FORBIDDEN;
    }
  }

  public static Result canCreateConversation() {
    final HashSet<String> permissions = getPermissionStrings();
    if (permissions.contains(Permission.CREATE_CONVERSATIONS.getPermissionString())) {
      return Result.ALLOWED;
    } else {
      return Result.FORBIDDEN;
    }
  }

  public static Result canCreateUsersByLink() {
    final HashSet<String> permissions = getPermissionStrings();
    if (permissions.contains(Permission.CREATE_USERS_BY_LINK.getPermissionString())) {
      return Result.ALLOWED;
    } else {
      return Result.FORBIDDEN;
    }
  }

  /**
   * Needs the admin permission string for company channels; the other channel permissions do not
   * count.
   */
  public static Result canCreateCompanyChannel() {
    final HashSet<String> permissions = getPermissionStrings();
    if (permissions.contains(Permission.ADMIN_CREATE_COMPANY_CHANNEL.getPermissionString())) {
      return Result.ALLOWED;
    } else {
      return Result.FORBIDDEN;
    }
  }

  /**
   * Returns a plain boolean rather than a Result, and is true only when the feature set contains
   * MANAGED_CHANNELS.
   */
  public static boolean hasManagedChannels() {
    final HashSet<ChatFeature> features = getCompanyFeatures();
    return features.contains(ChatFeature.MANAGED_CHANNELS);
  }

  public static void showPermissionDenied(Context context) {
    Toast.makeText(context, R.string.permission_not_allowed, Toast.LENGTH_SHORT).show();
  }
}
