// Stand-in for RxPermissions (com.tbruyelle.rxpermissions, RxJava 1 API, not served on Maven
// Central), over Android's own permission state. Permissions not yet granted are asked for
// through a headless fragment; the system's answer (onRequestPermissionsResult on that fragment,
// found under TAG) is emitted to the subscribers.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.subjects.PublishSubject;

public class RxPermissions {
  public static final String TAG = "RxPermissions";
  static final int REQUEST_CODE = 42;

  private final Activity activity;

  public RxPermissions(Activity activity) {
    this.activity = activity;
  }

  public boolean isGranted(String permission) {
    return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
  }

  /** One answer: true when every permission is granted. */
  public Observable<Boolean> request(final String... permissions) {
    return requestEach(permissions).toList().map(list -> {
      for (Permission p : list) {
        if (!p.granted) {
          return false;
        }
      }
      return !list.isEmpty();
    });
  }

  /** One answer per permission, in the order asked. */
  public Observable<Permission> requestEach(final String... permissions) {
    RequestFragment fragment = fragment();
    List<Observable<Permission>> answers = new ArrayList<>();
    List<String> unrequested = new ArrayList<>();
    for (String permission : permissions) {
      if (isGranted(permission)) {
        answers.add(Observable.just(new Permission(permission, true)));
        continue;
      }
      PublishSubject<Permission> subject = fragment.subjects.get(permission);
      if (subject == null) {
        subject = PublishSubject.create();
        fragment.subjects.put(permission, subject);
        unrequested.add(permission);
      }
      answers.add(subject);
    }
    if (!unrequested.isEmpty()) {
      fragment.requestPermissions(unrequested.toArray(new String[0]), REQUEST_CODE);
    }
    return Observable.concat(Observable.from(answers));
  }

  private RequestFragment fragment() {
    FragmentManager manager = activity.getFragmentManager();
    RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(TAG);
    if (fragment == null) {
      fragment = new RequestFragment();
      manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
      manager.executePendingTransactions();
    }
    return fragment;
  }

  /** The headless fragment that receives the system's answer. */
  public static class RequestFragment extends Fragment {
    final Map<String, PublishSubject<Permission>> subjects = new HashMap<>();

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      for (int i = 0; i < permissions.length; i++) {
        PublishSubject<Permission> subject = subjects.remove(permissions[i]);
        if (subject != null) {
          boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
          subject.onNext(new Permission(permissions[i], granted));
          subject.onCompleted();
        }
      }
    }
  }
}
