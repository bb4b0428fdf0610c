/*
 * Background service that asks NotificationDao to mark notifications as deleted each time it is
 * started. IntentService runs onHandleIntent on a worker thread named "CleanUpService".
 */
package de.weldetia.stashcat.other;

import android.app.IntentService;
import android.content.Intent;

import de.weldetia.stashcat.database.NotificationDao;

public class CleanUpService extends IntentService
{
  public CleanUpService()
  {
    super( "CleanUpService" );
  }

  @Override
  protected void onHandleIntent( Intent intent )
  {
    new NotificationDao( getApplicationContext() ).markNotificationsAsDeleted();
  }
}
