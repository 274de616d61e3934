/*
 * Builds the order screen from the shared connection. The country spinner is filled from
 * countryList, and picking a country asks the activity for that country's banks. Picking a bank
 * fills the account-type spinner from the entry at the same index of bankSubTypes. The next button
 * checks the two text fields and hands the five order values to the activity, which sends the
 * quote request. The static isActive follows onResume and onPause, so the activity can refresh the
 * countries in place.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The transfer order: country, bank, account type, recipient account and amount. While it is on
 * screen, a new login counts as success and keeps the countries already shown.
 */
public class TransferFragment extends Fragment {
    static boolean isActive = false;

    private Spinner countrySpinner;
    private Spinner bankSpinner;
    private Spinner bankTypeSpinner;
    private EditText recipientInput;
    private EditText amountInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_money_transfer, container, false);
        countrySpinner = view.findViewById(R.id.money_country_spinner);
        bankSpinner = view.findViewById(R.id.money_bank_spinner);
        bankTypeSpinner = view.findViewById(R.id.money_bank_type_spinner);
        recipientInput = view.findViewById(R.id.money_recipient);
        amountInput = view.findViewById(R.id.money_amount);

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Spinner positions match countryList because showCountries builds the names from
                // it in order. Setting an adapter normally selects the first item as well, so a
                // bank list is asked for without a tap.
                moneyActivity().requestBankList(MoneyTransferActivity.connection.countryList.get(position).id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // The position indexes bankSubTypes in step with bankNames, the list showBanks put
                // into this spinner.
                bankTypeSpinner.setAdapter(adapter(MoneyTransferActivity.connection.bankList.bankSubTypes.get(position)));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        view.findViewById(R.id.money_next_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestAmount();
            }
        });
        view.findViewById(R.id.money_check_status_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moneyActivity().requestStatus();
            }
        });
        // Filled at creation from the country list that was already loaded when the fragment was
        // placed.
        showCountries();
        return view;
    }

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

    void showCountries() {
        ArrayList<String> names = new ArrayList<String>();
        for (MobileMoneyCountry country : MoneyTransferActivity.connection.countryList) {
            names.add(country.name);
        }
        // A new adapter each time, so the selection goes back to the first country.
        countrySpinner.setAdapter(adapter(names));
    }

    void showBanks() {
        bankSpinner.setAdapter(adapter(MoneyTransferActivity.connection.bankList.bankNames));
    }

    private void requestAmount() {
        String recipient = recipientInput.getText().toString().trim();
        String amount = amountInput.getText().toString().trim();
        // The checks run in order and stop at the first missing field, so at most one error shows.
        // The text is trimmed first, so spaces alone count as empty.
        if (TextUtils.isEmpty(recipient)) {
            recipientInput.setError(getString(R.string.enter_recipient));
        } else if (TextUtils.isEmpty(amount)) {
            amountInput.setError(getString(R.string.enter_amount));
        } else if (countrySpinner.getSelectedItem() != null && bankTypeSpinner.getSelectedItem() != null) {
            // The country's id, not its name, is sent, as a decimal string that SendTask parses
            // back.
            int countryId = MoneyTransferActivity.connection.countryList.get(countrySpinner.getSelectedItemPosition()).id;
            moneyActivity().requestAmount(String.valueOf(countryId), bankSpinner.getSelectedItem().toString(),
                    bankTypeSpinner.getSelectedItem().toString(), recipient, amount);
        }
    }

    private MoneyTransferActivity moneyActivity() {
        // The cast requires the host activity to be MoneyTransferActivity.
        return (MoneyTransferActivity) getActivity();
    }

    private ArrayAdapter<String> adapter(List<String> items) {
        // The given list becomes the adapter's backing list, with the standard one-line views for
        // the item and the dropdown.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }
}
