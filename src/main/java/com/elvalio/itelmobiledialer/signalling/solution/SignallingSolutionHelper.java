package com.elvalio.itelmobiledialer.signalling.solution;

/**
 * Applies the service's signalling solution, the way SIP is carried on a network that needs one
 * (connection state 103). No solution exists yet, so applying one changes nothing.
 */
public final class SignallingSolutionHelper {

    /**
     * Not instantiable; only the static apply is used.
     */
    private SignallingSolutionHelper() {
    }

    /**
     * Every solution value is accepted and ignored.
     */
    public static void apply(int solution) {
    }
}
