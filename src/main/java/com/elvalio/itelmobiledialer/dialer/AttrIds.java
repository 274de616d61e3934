/*
 * Holds two public static integer arrays of attribute ids, shared by every caller.
 */
package com.elvalio.itelmobiledialer.dialer;

public final class AttrIds {
    public static final int[] themeAttrs = {
            2130968620, 2130968626, 2130968680, 2130968864, 2130968930, 2130969050, 2130969600};
    public static final int[] themeAttrsExtra = {
            2130969542, 2130969554};
}
