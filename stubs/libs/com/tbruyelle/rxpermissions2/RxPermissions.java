/* Stand-in for RxPermissions (not served by any reachable registry): request(...) emits true once every permission
   is granted. Permissions already granted answer at once; otherwise the system is asked through a headless
   fragment added to the activity and the answer comes after the user's choice. */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class RxPermissions {

    private static final String TAG = "RxPermissionsRequest";

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> emitter) {
                if (allGranted(permissions)) {
                    emitter.onNext(true);
                    emitter.onComplete();
                    return;
                }
                // Below Android M this stub never asks and emits whether checkSelfPermission
                // reports every permission granted, so a permission that is not granted gives
                // false, while RxPermissions treats every permission as granted below M and emits
                // true without checking.
                RequestFragment fragment = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? null : attachFragment();
                if (fragment == null) {
                    // no way to ask: answer with the current state
                    emitter.onNext(false);
                    emitter.onComplete();
                    return;
                }
                fragment.ask(permissions, new RequestFragment.Answer() {
                    @Override
                    public void onAnswer() {
                        emitter.onNext(allGranted(permissions));
                        emitter.onComplete();
                    }
                });
            }
        });
    }

    private boolean allGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private RequestFragment attachFragment() {
        FragmentManager manager = activity.getFragmentManager();
        Fragment existing = manager.findFragmentByTag(TAG);
        if (existing instanceof RequestFragment) {
            return (RequestFragment) existing;
        }
        if (activity.isFinishing() || manager.isStateSaved()) {
            return null;
        }
        RequestFragment fragment = new RequestFragment();
        manager.beginTransaction().add(fragment, TAG).commitNow();
        return fragment;
    }

    /** Headless fragment that owns the system permission request and its result. */
    public static class RequestFragment extends Fragment {

        interface Answer {
            void onAnswer();
        }

        private final android.util.SparseArray<Answer> pending = new android.util.SparseArray<>();
        private int nextCode = 42;

        void ask(String[] permissions, Answer answer) {
            int code = nextCode++;
            pending.put(code, answer);
            requestPermissions(permissions, code);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            Answer answer = pending.get(requestCode);
            if (answer != null) {
                pending.remove(requestCode);
                answer.onAnswer();
            }
        }
    }
}
