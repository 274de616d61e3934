/*
 * Declares no members, so it defines no status codes of its own.
 */
package com.elvalio.numberverification.constants;

public class AuthenticationStatusCodes {
}
