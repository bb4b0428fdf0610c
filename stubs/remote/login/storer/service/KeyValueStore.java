// Stand-in for the login storer app's KeyValueStore (AIDL interface of another app, not a library): reads a stored value by key.
package remote.login.storer.service;

import android.os.IInterface;
import android.os.RemoteException;

public interface KeyValueStore extends IInterface {

    String get(String key) throws RemoteException;
}
