// Stand-in for the Facebook SDK's activity-result router: the stand-in's login and dialogs answer at once, so no result waits here.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // Always false, where the SDK's manager returns true for a result it handles.
                    return false;
                }
            };
        }
    }
}
