package com.elvalio.itelmobiledialer.topup;

import java.util.ArrayList;

/**
 * The top-up country list with the nonce that came with it. The name is a decompiler leftover that
 * collides with dialer.MorePageItemClickListenerC, an unrelated class.
 */
public class MorePageItemClickListenerC {
    public String password;
    public ArrayList<IdNamePair> countries = new ArrayList<IdNamePair>();
}
