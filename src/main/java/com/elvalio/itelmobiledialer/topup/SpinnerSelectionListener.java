/*
 * Whenever an item is selected in the spinner this listens to, it passes the text of the
 * activity's operatorSpinner selection to MobileTopUpActivity.onOperatorSelected. The pos and id
 * arguments are ignored.
 */
package com.elvalio.itelmobiledialer.topup;

import android.view.View;
import android.widget.AdapterView;

class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
        final MobileTopUpActivity activity;

        SpinnerSelectionListener(MobileTopUpActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

        	MobileTopUpActivity.onOperatorSelected(activity, activity.operatorSpinner.getSelectedItem().toString());
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    }
