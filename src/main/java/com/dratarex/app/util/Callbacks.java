/*
 * Groups shared callback types: a result callback that must handle success and may handle failure,
 * a validation callback with two optional hooks, and a parameterless trigger.
 */
package com.dratarex.app.util;

import com.dratarex.app.model.LoginUser;

public class Callbacks {
    public static abstract class ResultCallback {

        public abstract void onSuccess(String result);

        /**
         * Empty default, so subclasses need only implement onSuccess.
         */
        public void onFailed() {

        }
    }


    public static abstract class ValidationCallback {
        public void onNetWorkValidated(boolean isValidated, LoginUser loginUser,String message) {

        }

        public void onLocalValidated(boolean isValidated,final String userName, final String password) {

        }
    }


   public

    interface Trigger {
        void handler();
    }
}
