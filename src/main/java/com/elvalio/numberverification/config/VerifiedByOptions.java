/*
 * An empty class that declares no fields or methods of its own.
 */
package com.elvalio.numberverification.config;

public class VerifiedByOptions {
}
