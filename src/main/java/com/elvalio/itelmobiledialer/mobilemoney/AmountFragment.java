package com.elvalio.itelmobiledialer.mobilemoney;

import androidx.fragment.app.Fragment;

/**
 * A screen that shows a quote. While one is on screen, a new login makes MobileMoneyConnection ask
 * for the quote again, since the transfer needs the nonce of a quote made on the current connection.
 */
public class AmountFragment extends Fragment {
    /**
     * This flag is static, so it follows the last AmountFragment resumed or paused, not any one
     * instance.
     */
    static boolean isActive = false;

    @Override
    public void onResume() {
        super.onResume();
        isActive = true;
    }

    @Override
    public void onPause() {
        isActive = false;
        super.onPause();
    }
}
