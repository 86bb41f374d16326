/*
 * Stand-in for Firebase sign-in (see PhoneAuthProvider): the result of a sign-in task. The app
 * reads nothing from it.
 */
package com.google.firebase.auth;

/**
 * Declares none of Firebase's getters, such as getUser.
 */
public interface AuthResult {
}
